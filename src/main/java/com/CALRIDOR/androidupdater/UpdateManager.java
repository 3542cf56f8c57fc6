/*
 * Works in one of two ways, chosen by noConfirm. It can download at once, or it can show a
 * confirmation dialog on the UI thread whose positive button starts the same download. download
 * streams the URL to one fixed file on a new thread and builds a view intent from that file. If
 * the download fails, it builds a view intent for openUrl instead. Either intent is then posted
 * back to the UI thread to start, and the Activity passed in is shared by every step.
 */
package com.CALRIDOR.androidupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK into external storage and asks the system to install it, through
 * MyFileProvider when AndroidUpdater.m_IsNeedAdaptive is set. When the download fails, openUrl (if
 * any) is opened in the browser instead.
 */
public class UpdateManager
{
    static final String TAG = "UpdateManager";
    static final String APK_TYPE = "application/vnd.android.package-archive";
    private Activity mActivity;

    public UpdateManager(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * run may be called off the UI thread: the dialog is posted through runOnUiThread, and
     * download starts its own thread.
     */
    public void run(final String url, final String openUrl, boolean noConfirm)
    {
        if (noConfirm)
        {
            download(url, openUrl);
            return;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(mActivity)
                        .setMessage("发现新版本，是否更新？")
                        .setPositiveButton("更新", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                download(url, openUrl);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * The download runs on its own thread; starting an activity goes back to the UI thread.
     */
    void download(final String url, final String openUrl)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent;
                try
                {
                    // The file name is fixed to the package name plus ".apk" in the external
                    // Download folder, so each download overwrites the last one; for package
                    // com.melrerix.snake.mi that is Download/com.melrerix.snake.mi.apk.
                    File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
                    File apk = new File(dir, mActivity.getPackageName() + ".apk");
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the FileOutputStream throws IOException and the openUrl path runs.
                    dir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Only connecting is bounded, to 5 s; no read timeout is set.
                    conn.setConnectTimeout(5000);
                    // For an HTTP error status such as 404, HttpURLConnection.getInputStream
                    // throws an IOException (FileNotFoundException), so a missing file on the
                    // server also falls into the catch below.
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at end of stream, which ends the loop; with a non-empty
                    // buffer it never returns 0.
                    while ((length = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    Uri uri = AndroidUpdater.m_IsNeedAdaptive ? FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, APK_TYPE);
                    // The read grant lets the installer open the content URI; NEW_TASK starts it
                    // outside this activity's task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                catch (IOException e)
                {
                    Log.e(TAG, "download failed: " + e);
                    // With no fallback URL, a failed download ends here and only leaves the log
                    // line.
                    if (TextUtils.isEmpty(openUrl))
                    {
                        return;
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                }
                // intent is assigned in two branches, so it is copied to a final local for the
                // anonymous Runnable to capture.
                final Intent start = intent;
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mActivity.startActivity(start);
                    }
                });
            }
        }).start();
    }
}
