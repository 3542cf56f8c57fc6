// Plain stand-in for the Xiaomi ad mediation SDK's start-up call; the real SDK is not served.
// It answers at once: success, or onFailed(initFailure) while a caller has set initFailure.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    /** Non-zero: init fails with this code. */
    public static int initFailure;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        if (initFailure != 0) {
            listener.onFailed(initFailure);
        } else {
            listener.onSuccess();
        }
    }
}
