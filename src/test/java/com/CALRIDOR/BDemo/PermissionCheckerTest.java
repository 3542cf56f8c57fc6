/*
 * Each check sends its result to Unity, and UnityPlayer.messages records these messages; setUp
 * clears the list before every test, and the tests compare the list as text. Permission grants and
 * denials go through the Application shadow and add up within a test. Property overrides and audio
 * sources go through Robolectric shadows.
 */
package com.CALRIDOR.BDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioRecord;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Microphone, targetSdk and dangerous-permission checks. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    static final String SENT = "PermissionListener.OnRequestPermissionResult:";
    Activity activity;
    PermissionChecker checker = new PermissionChecker();

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // Robolectric's 44100 Hz stereo min buffer (22050) is no whole frame: AudioRecord throws.
        PermissionChecker.sampleRateInHz = 48000;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void microphoneTargetSdkAndPermissions() throws Exception {
        checker.CheckAudioPermission(activity);
        // On a plain device where the recorder opens, the check sends 1.
        assertEquals("[" + SENT + "1]", UnityPlayer.messages.toString());
        // 34 is the targetSdk of the test build.
        assertEquals(34, checker.TargetVersion(activity));

        Application app = activity.getApplication();
        // Grants every permission the manifest requests, then denies RECORD_AUDIO; a true result
        // shows RECORD_AUDIO is not among the permissions CheckDangerousPermissions insists on.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(checker.CheckDangerousPermissions(activity));
        // Denials add to the earlier grants, so now SEND_SMS alone is missing, which makes the
        // check fail and show its toast.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        assertFalse(checker.CheckDangerousPermissions(activity));
        assertEquals("应用缺少运行必须的权限，请在应用设置中给予所需的权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onMiuiASilentReadMeansNoAccess() {
        // From here on MIUIUtils.isMIUI sees a value, so the checks below take the path that reads
        // audio.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        // Robolectric's default source yields only zeros; the expected 0 shows such a read counts
        // as no access.
        checker.CheckAudioPermission(activity);
        // One non-zero byte in the read is enough for the expected 1.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                data[offset] = 9;
                return size;
            }
        });
        checker.CheckAudioPermission(activity);
        AudioRecord[] held = new AudioRecord[1];
        // Every new record fails to read; held keeps the record so its state can be checked
        // afterwards.
        ShadowAudioRecord.setSourceProvider(record -> {
            held[0] = record;
            throw new IllegalStateException("read failed");
        });
        checker.CheckAudioPermission(activity);
        assertEquals("[" + SENT + "0, " + SENT + "1, " + SENT + "0]", UnityPlayer.messages.toString());
        // STATE_UNINITIALIZED is what AudioRecord reports after release, so the record must not be
        // left open when the read throws.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, held[0].getState());
    }
}
