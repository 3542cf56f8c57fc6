/*
 * Application subclass that installs MultiDex and registers a lifecycle counter in
 * attachBaseContext, and initializes the Umeng analytics SDK through initApplicationSdk. The
 * counter shows a warning toast whenever the last started activity stops. The analytics channel
 * comes from the UMENG_CHANNEL manifest meta-data, falling back to the package name.
 */
package com.melrerix.snake;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.melrerix.snake.interfaces.ISdkInitInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMU3DCommonSDK;

public class BaseApplication extends Application implements ISdkInitInterface {

    public static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Registered before onCreate, so the counter sees every activity start from the beginning.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        boolean isForeground;
        // Number of started but not yet stopped activities; moving from one activity to another
        // within the app starts the new one before the old one stops, so the count goes 1, 2, 1
        // and no toast appears.
        int activityCount;

        @Override
        public void onActivityStarted(Activity activity) {
            if (activityCount == 0) {
                isForeground = true;
            }
            activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Reaching zero means no activity is visible, which sets isForeground false and shows
            // the background warning.
            if (activityCount == 0) {
                isForeground = false;
                Toast.makeText(BaseApplication.this, "蛇蛇争霸正在进入后台， 请注意保护个人信息安全。", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void initApplicationSdk() {
        UMU3DCommonSDK.init(this, "YOUR_UMENG_APPKEY", GetChannel(), 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        Log.v("UmengSDK", "initUmengSDK");
    }

    /**
     * Meta-data wins when present; with no UMENG_CHANNEL key the package name is used, and an
     * empty string if even that lookup fails.
     */
    protected String GetChannel() {
        String channel = getApplicationMetaData("UMENG_CHANNEL");
        if (channel == null) {
            PackageInfo pi = getPackageInfoOfAPP(PackageManager.GET_SIGNATURES);
            channel = pi == null ? "" : pi.packageName;
        }
        return channel;
    }

    private PackageInfo getPackageInfoOfAPP(int flag) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("Umeng", "PackageInfo err: " + e.getMessage());
        }
        return packageInfo;
    }

    /**
     * A manifest without meta-data leaves metaData null, so getString throws; the catch turns that
     * into null, which GetChannel treats as a missing key.
     */
    private String getApplicationMetaData(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(key);
        } catch (Exception e) {
            Log.v("Umeng", "metaData err: " + e.getMessage());
        }
        return null;
    }
}
