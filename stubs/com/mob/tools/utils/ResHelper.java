// Plain stand-in for ResHelper of the MobSDK/ShareSDK sign-in SDK (not served): a string
// resource's id by its name, through the app's own ResourceUtil.
package com.mob.tools.utils;

import android.content.Context;

import com.melrerix.snake.util.ResourceUtil;

public class ResHelper {
    /** The id of the app's string resource with that name, or 0 if there is none. */
    public static int getStringRes(Context context, String name) {
        return ResourceUtil.getStringId(context, name);
    }
}
