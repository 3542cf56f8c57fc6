/*
 * Points the permission screen at MiAdapter and initialises the game-center SDK with a fixed app
 * id and key, but only in the app's main process. getProcessName finds the current process name by
 * matching the pid among the running app processes. Both SDK init callbacks are empty.
 */
package com.melrerix.miadapter;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.melrerix.snake.BaseApplication;
import com.melrerix.snake.view.PermissionActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class MiAppApplication extends BaseApplication {
    public static final String appId = "YOUR_APP_ID";
    public static final String appKey = "YOUR_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so it applies in every process of the app.
        PermissionActivity.targetClass = MiAdapter.class;
        // 当前进程名
        String currentProcessName = getProcessName(this, android.os.Process.myPid());
        // 包名
        String packageName = this.getPackageName();
        // 只在主进程初始化小米SDK
        if (!packageName.equals(currentProcessName)) {

        } else {
            // Application onCreate runs before any activity, so this Init comes before MiAdapter
            // calls onUserAgreed and miLogin.
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
                @Override
                public void finishInitProcess(List<String> arrayLst, int code) {
                }

                @Override
                public void onMiSplashEnd() {

                }
            });

            Log.v("XiaoMi", "MiAppApplication");

        }
    }

    /**
     * 获取进程名
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Returns null for a missing or empty list or when no pid matches; a null name never
        // equals the package name, so SDK init is then skipped.
        if (runningApps == null || runningApps.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == pid) {
                return proInfo.processName;
            }
        }
        return null;
    }
    @Override
    public void initApplicationSdk() {


        super.initApplicationSdk();
        Log.d("MyApplication", "initApplicationSdk");

    }
}
