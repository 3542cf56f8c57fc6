/*
 * Loads and shows rewarded video ads through the mediation SDK for a Unity game, and reports
 * clicks and finished videos to the Unity object named in Unity_Gameobject_Name. Initialize
 * creates the shared MMAdRewardVideo and starts the first load. LoadAd fills mAd through an
 * asynchronous listener and retries when a load fails. IsAvailable also triggers a reload when no
 * ad is ready, Show plays mAd on the UI thread, and the interaction callbacks clear mAd and
 * request the next ad. The shared fields isLoading and retryCount keep to one load in flight at a
 * time and cap the retries.
 */
package com.melrerix.adadapter;

import android.app.Activity;
import android.util.Log;

import com.melrerix.miadapter.MiAdapter;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class AdAdapter implements MMRewardVideoAd.RewardVideoAdInteractionListener {
    public static String LOG_TAG = "XiaoMi";

    // UnityPlayer.UnitySendMessage回调游戏对象
    public static final String Unity_Gameobject_Name = "AdSDKManager";

    private Activity m_Activity; // 当前Activity实例
    /**
     * Used unless MiAdapter.idDebug is true, in which case Initialize substitutes the debug slot.
     */
    private String m_AdSlotId = "YOUR_AD_SLOT_ID"; // 广告Id


    MMRewardVideoAd mAd; // 广告对象
    /**
     * This field is static, so a later Initialize on any instance replaces the object that every
     * instance's LoadAd uses.
     */
    static MMAdRewardVideo mAdRewardVideo;

    /**
     * isLoading blocks a second load while one is pending; retryCount counts the failed loads
     * since the last reset.
     */
    boolean isLoading = false; // 是否正在加载广告
    int retryCount = 0;

    /**
     * 初始化广告
     *
     * @param parentContext 当前Activity实例
     */
    public void Initialize(final Activity parentContext) {
        Log.d(LOG_TAG, "Xiaomi Ad Initialize :" + MiAdapter.isAdInited);
        m_Activity = parentContext;

        String slotId = m_AdSlotId;
        if (MiAdapter.idDebug) {
            slotId = "YOUR_DEBUG_AD_SLOT_ID";
        }

        // Built from the Application rather than the Activity, and onCreate is called on it before
        // the first load.
        mAdRewardVideo = new MMAdRewardVideo(m_Activity.getApplication(), slotId);

        mAdRewardVideo.onCreate();
        // Reset so that each Initialize gets the full set of retries.
        retryCount = 0;
        LoadAd();
    }

    /**
     * 广告是否已加载完毕
     * @return 广告是否已加载完毕
     */
    public boolean IsAvailable() {
        // mAd is non-null only after a successful load and until a callback clears it, so this
        // check means an ad is ready.
        boolean isLoaded = mAdRewardVideo != null && mAd != null;
        Log.d(LOG_TAG, "Xiaomi IsAvailable, isLoaded:" + isLoaded);
        if (!isLoaded) {
            // A miss resets the retry budget and starts a load, so a caller that polls this
            // restarts loading after the retries ran out; the current call still returns false.
            retryCount = 0;
            LoadAd();
        }
        return isLoaded;
    }

    /**
     * 展示广告
     */
    public void Show() {
        Log.d(LOG_TAG, "Xiaomi Ad Show");

        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing when no ad is loaded; exceptions from showAd are printed and
                    // swallowed.
                    if (mAd != null) {
                        mAd.showAd(m_Activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载广告
     */
    private void LoadAd() {
        // retryCount > 3 allows four attempts: loads run with counts 0, 1, 2 and 3, the fourth
        // failure sets the count to 4, and loading stops. isLoading drops any call made while a
        // load is pending.
        if (mAdRewardVideo == null || isLoading || retryCount > 3){
            return;
        }
        try {
            Log.d(LOG_TAG, "LoadAd");

            // MMAdConfig中部分参数，开发者可选择性传入，增强广告个性化
            MMAdConfig adInfo = new MMAdConfig();
            adInfo.imageWidth = 1080;
            adInfo.imageHeight = 1920;
            adInfo.rewardCount = 5;
            adInfo.rewardName = "金币";
            adInfo.userId = "test1234";
            adInfo.setRewardVideoActivity(m_Activity);
            // The old ad is dropped before loading, so IsAvailable reports false until the new ad
            // arrives.
            mAd = null;
            isLoading = true;

            mAdRewardVideo.load(adInfo, new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d(LOG_TAG, " onRewardVideoAdLoaded id:" + mmRewardVideoAd.getAdId() + " video:" + mmRewardVideoAd.getDspName());
                    mAd = mmRewardVideoAd;
                    isLoading = false;
                    // Registering this adapter routes the new ad's playback callbacks to the
                    // methods below.
                    mAd.setInteractionListener(AdAdapter.this);
                }
                @Override
                public void onRewardVideoAdLoadError(MMAdError error) {
                    Log.d(LOG_TAG, "onRewardVideoAdLoadError:" + error.errorCode + ", " + error.errorMessage);
                    isLoading = false;
                    retryCount++;
                    // Retries at once, with no delay, until the guard's cap is reached.
                    LoadAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
        Log.v(LOG_TAG, "VideoPresent");
    }

    @Override
    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
        Log.v(LOG_TAG, "VideoClick");
        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnAdClicked", "1");
    }

    @Override
    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
        // Errors from an ad that is no longer held are ignored.
        if (mmRewardVideoAd != mAd) {
            return;
        }
        clearAd();
        LoadAd();
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
        // Sent before the identity check, so Unity is told of completion even for an ad that is no
        // longer held.
        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnAdShowComplete", "1");
        if (mmRewardVideoAd != mAd) {
            return;
        }
        clearAd();
        LoadAd();
    }

    @Override
    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
        if (mmRewardVideoAd != mAd) {
            return;
        }
        clearAd();
        LoadAd();
    }

    @Override
    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
        Log.v(LOG_TAG, "onAdReward MMRewardVideoAd:" + mmRewardVideoAd.getAdId() + " MMAdReward:" + mmAdReward.rewardName);
        if (mmRewardVideoAd != mAd) {
            return;
        }
        clearAd();
        LoadAd();
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
        Log.v(LOG_TAG, "onAdVideoSkipped");
        if (mmRewardVideoAd != mAd) {
            return;
        }
        clearAd();
        LoadAd();
    }

    /**
     * The callbacks above reload only for the ad still held, so one that follows another for the
     * same showing keeps the ad that the first one loaded.
     *
     * Resetting retryCount lets the following LoadAd run even after earlier failed loads.
     */
    void clearAd() {
        retryCount = 0;
        mAd = null;
    }
}
