/*
 * Looks up resource ids by name at runtime, each method asking the Context's Resources for one
 * resource type in the app's own package. getIdentifier returns 0 when no resource has that name,
 * and these methods pass that 0 straight back.
 */
package com.melrerix.snake.util;

import android.content.Context;

public class ResourceUtil {
    /**
     * Example: getLayoutId(context, "permission_activity_layout") returns the same value that
     * R.layout.permission_activity_layout holds in that package.
     */
    public static int getLayoutId(final Context context, final String layoutName) {

        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(final Context context, final String stringName) {

        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(final Context context, final String drawableName) {

        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(final Context context, final String styleName) {

        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(final Context context, final String idName) {

        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getColorId(final Context context, final String idName) {

        return context.getResources().getIdentifier(idName, "color", context.getPackageName());
    }
}
