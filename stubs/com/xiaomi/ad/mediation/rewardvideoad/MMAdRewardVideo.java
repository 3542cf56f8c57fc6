// Plain stand-in for the Xiaomi ad mediation SDK's reward video loader; the real SDK is not served.
// load answers at once with a new ad, or with an error while loadFailures is above 0 (each failed
// load uses up one).
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    /** How many of the next loads fail. */
    public static int loadFailures;

    private final String slotId;

    public MMAdRewardVideo(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (loadFailures > 0) {
            loadFailures--;
            listener.onRewardVideoAdLoadError(new MMAdError(-1, "load failure set by a caller"));
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(slotId, config.rewardName));
        }
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
