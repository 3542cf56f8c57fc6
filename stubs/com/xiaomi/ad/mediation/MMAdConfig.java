// Plain stand-in for the Xiaomi ad mediation SDK's ad request settings; the real SDK is not served.
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;
    /** Ignored: this stand-in plays no video. */
    public void setRewardVideoActivity(Activity activity) {
    }
}
