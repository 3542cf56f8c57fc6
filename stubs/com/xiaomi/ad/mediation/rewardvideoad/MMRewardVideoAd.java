// Plain stand-in for the Xiaomi ad mediation SDK's loaded reward video; the real SDK is not served.
// showAd plays nothing: it tells the listener shown, video complete, reward and closed, in order.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    private final String adId;
    private final String rewardName;
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd(String adId, String rewardName) {
        this.adId = adId;
        this.rewardName = rewardName;
    }

    public String getAdId() {
        return adId;
    }

    public String getDspName() {
        return "stand-in";
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * All four callbacks run before this returns, on the caller's thread, whereas a real ad
     * reports them as its video plays.
     */
    public void showAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShown(this);
        listener.onAdVideoComplete(this);
        listener.onAdReward(this, new MMAdReward(rewardName));
        listener.onAdClosed(this);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
