/*
 * Runs AndroidUpdater.run against a LocalServer on a MiAdapter activity. The download and the
 * dialog come from worker threads and reach the UI thread through posted tasks. Because of this,
 * the tests poll the main looper until the dialog or a started activity appears. The downloaded
 * bytes are read back through the ContentResolver and compared with what the server sent.
 */
package com.CALRIDOR.androidupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.LocalServer;
import com.melrerix.snake.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** AndroidUpdater.run -> UpdateManager download and install through MyFileProvider. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpdaterTest {

    MiAdapter game(String... granted) {
        // Permissions are granted before the activity is built, since launching it already reacts
        // to what is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MiAdapter.class).setup().get();
    }

    /** Runs the UI thread until the activity starts something (the worker threads post to it). */
    Intent waitForStart(MiAdapter activity) throws InterruptedException {
        Intent started = null;
        // Up to 250 rounds of 20 ms, about 5 s, then null; each round runs whatever the worker
        // thread has posted.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    byte[] read(MiAdapter activity, Uri uri) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        return bytes.toByteArray();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledAfterConfirmingAdaptiveOrNot() throws Exception {
        LocalServer server = new LocalServer();
        server.body = "apk bytes".getBytes("UTF-8");
        MiAdapter activity = game(MainActivity.Permissions);
        AndroidUpdater updater = new AndroidUpdater();
        // The two calls differ only in the number; only the second is expected to start an update.
        assertFalse(updater.run(activity, 740000, server.url("/snake.apk"), "", false, true));
        assertTrue(updater.run(activity, 740001, server.url("/snake.apk"), "", false, true));

        AlertDialog dialog = null;
        // The dialog is posted from a worker thread, so it is polled like the started activity.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = waitForStart(activity);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The provider authority is the package name com.melrerix.snake.mi plus ".fileprovider",
        // as UpdateManager builds it.
        assertEquals("com.melrerix.snake.mi.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(server.body, read(activity, install.getData()));

        server.body = "other apk".getBytes("UTF-8");
        // With the last two arguments swapped, no dialog is awaited and the install data is a
        // plain file URI; the same file is overwritten with the new body.
        assertTrue(updater.run(activity, 740001, server.url("/snake.apk"), "", true, false));
        Intent file = waitForStart(activity);
        // The server is stopped only after the install intent appears, which is after the whole
        // body was written.
        server.stop();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/com.melrerix.snake.mi.apk");
        assertEquals(Uri.fromFile(apk), file.getData());
        assertArrayEquals(server.body, read(activity, file.getData()));
    }

    @Test
    public void withoutStoragePermissionItSendsThePlayerToSettings() {
        MiAdapter activity = game(Manifest.permission.READ_PHONE_STATE);
        // Drops whatever the activity started while launching, so the next start read is the
        // settings screen.
        shadowOf(activity).getNextStartedActivity();
        // Without storage permission, run answers false and instead shows the toast, opens this
        // app's details settings and finishes the activity.
        assertFalse(new AndroidUpdater().run(activity, 740001, "http://127.0.0.1:1/a.apk", "", true, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("蛇蛇争霸更新需要存储读写权限"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.melrerix.snake.mi", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadOpensTheDownloadPage() throws Exception {
        LocalServer server = new LocalServer();
        // A 404 makes HttpURLConnection.getInputStream throw, so UpdateManager opens the openUrl
        // page instead of installing.
        server.status = 404;
        MiAdapter activity = game(MainActivity.Permissions);
        assertTrue(new AndroidUpdater().run(activity, 740001, server.url("/missing.apk"), "https://docs.example/snake", true, false));
        Intent open = waitForStart(activity);
        server.stop();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://docs.example/snake", open.getDataString());
        // Only the page is opened; no install intent follows it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
