/*
 * Reads one system property through the hidden SystemProperties.get and reports whether it holds
 * any value.
 */
package com.CALRIDOR.BDemo;

import android.text.TextUtils;

/**
 * MIUI tells itself by a non-empty system property ro.miui.ui.version.name.
 */
public class MIUIUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        try {
            // android.os.SystemProperties is hidden from apps, so it is reached by reflection.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class).invoke(null, KEY_MIUI_VERSION_NAME);
            // TextUtils.isEmpty is true for both null and "", so a missing value and an empty one
            // both count as no match.
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            // Any reflection failure, such as the class or the get method being absent, is treated
            // as no match.
            return false;
        }
    }
}
