// Plain stand-in for MobSDK's entry class of the MobSDK/ShareSDK sign-in SDK (not served). It only
// keeps the application context, which ShellActivity hands it before a screen runs.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    /** Called by com.mob.tools.ShellActivity before it runs a screen. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
