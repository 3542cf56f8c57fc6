// Stand-in for Umeng's MobclickAgent (com.umeng.analytics.MobclickAgent): the analytics service is
// not rebuilt here; it only keeps the page collection mode the app chose.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
