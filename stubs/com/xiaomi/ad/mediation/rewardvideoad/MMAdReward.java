// Plain stand-in for the Xiaomi ad mediation SDK's reward; the real SDK is not served.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    public String rewardName;

    public MMAdReward(String rewardName) {
        this.rewardName = rewardName;
    }
}
