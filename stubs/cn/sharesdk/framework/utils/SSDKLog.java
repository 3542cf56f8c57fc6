// Plain stand-in for SSDKLog of the MobSDK/ShareSDK sign-in SDK (not served): writes to the
// platform log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
    private static final String TAG = "ShareSDK";
    private static final SSDKLog INSTANCE = new SSDKLog();

    public static SSDKLog b() {
        return INSTANCE;
    }

    public void d(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public void i(Throwable t) {
        Log.i(TAG, String.valueOf(t), t);
    }
}
