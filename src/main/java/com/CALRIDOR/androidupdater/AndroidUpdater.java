/*
 * Starts an app update when a supplied version code is higher than the installed one. run first
 * requires storage write permission on API 23 and later. It then copies its arguments into static
 * fields and starts a worker thread. That thread's Runnable reads the fields to build an
 * UpdateManager, so the fields must be set before the thread starts.
 */
package com.CALRIDOR.androidupdater;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class AndroidUpdater
{
    /**
     * The static fields carry run's arguments to runUpdateManager on the worker thread; each call
     * that starts an update overwrites them.
     */
    static Activity m_Activity;
    static boolean m_NoConfirm;
    static boolean m_IsNeedAdaptive;
    static String m_URL;
    static String m_OpenUrl;

    /**
     * 更新程序
     * @param activity
     * @param newVerCode 新版本号，大于当前版本号时启动更新
     * @param _URL
     * @return 是否启动了更新
     */
    public boolean run(final Activity activity, int newVerCode, String _URL, String _OpenUrl, boolean _NoConfirm, boolean _IsNeedAdaptive)
    {
        // On API 23 and later the storage permission is checked at runtime; without it the user is
        // sent to this app's details screen and no update starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                // The toast, the settings launch and finish are posted to the UI thread so run can
                // be called from any thread; finish closes the calling activity once settings has
                // been opened.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "蛇蛇争霸更新需要存储读写权限，\u0020请到\n设置-\u003E\u0020应用管理\u0020\u002D\u003E蛇蛇争霸\u0020，打开权限。", Toast.LENGTH_LONG).show();
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(localIntent);
                        activity.finish();
                    }
                });
                // Returns before the posted work runs, so false only means that no update was
                // started.
                return false;
            }
        }
        int oldVerCode = this.getVersionCode(activity);
        // If getVersionCode failed it returned 0, so any newVerCode above 0 starts an update;
        // equal codes, for example 12 and 12, do not.
        if (newVerCode > oldVerCode)
        {
            m_Activity = activity;
            m_URL = _URL;
            m_OpenUrl = _OpenUrl;
            m_NoConfirm = _NoConfirm;
            m_IsNeedAdaptive = _IsNeedAdaptive;

            // The fields are assigned before start, so the worker sees the values from this call.
            Thread thread = new Thread(runUpdateManager);
            thread.start();
            return true;
        }else{
            return false;
        }
    }

    /**
     * 检测程序是否更新
     * */
    Runnable runUpdateManager = new Runnable()
    {
        public void run()
        {
            // A Handler needs a Looper on its thread, so this worker prepares one. UpdateManager
            // then runs on this background thread, and loop() keeps the thread alive until
            // the handler has run it and quits.
            Looper.prepare();
            new Handler()
            {
                public void handleMessage(Message msg)
                {
                    new UpdateManager(m_Activity).run(m_URL, m_OpenUrl, m_NoConfirm);
                    Looper.myLooper().quit();
                }
            }.sendMessage(new Message());
            Looper.loop();
        }
    };

    /**
     * 获取软件版本号
     * @param context
     */
    public int getVersionCode(Activity context)
    {
        // Stays 0 when the lookup throws, which run treats as older than any positive code.
        int versionCode = 0;
        try
        {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            String packageName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(packageName,
                    0).versionCode;
        }
        catch (Exception e)
        {
            Log.e("AndroidUpdater", e.getMessage());
        }
        return versionCode;
    }
}
