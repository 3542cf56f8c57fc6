// Plain stand-in for DeviceHelper of the MobSDK/ShareSDK sign-in SDK (not served): only the
// permission check, which is the platform's own.
package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    public boolean checkPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
