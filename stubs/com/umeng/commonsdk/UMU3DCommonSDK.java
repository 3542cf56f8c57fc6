// Stand-in for Umeng's Unity common SDK (com.umeng.commonsdk.UMU3DCommonSDK): the analytics service
// is not rebuilt here; init only keeps the channel the app gave it.
package com.umeng.commonsdk;

import android.content.Context;

public class UMU3DCommonSDK {
    public static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMU3DCommonSDK.channel = channel;
    }
}
