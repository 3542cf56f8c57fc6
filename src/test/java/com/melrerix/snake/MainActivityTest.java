/*
 * Drives MiAdapter the way Unity does: JSON commands through UnitySendCmd, direct calls such as
 * CheckAndGrantPermission, and activity lifecycle events. The results are read from
 * UnityPlayer.messages and mUnityPlayer.calls. Permission requests go through a fragment tagged
 * "AndroidSDKAdapter44" with request code 44, and the tests answer them by calling that fragment's
 * onRequestPermissionsResult themselves. setUp clears the shared message list and grants
 * everything in MainActivity.Permissions, so each test denies only what it needs.
 */
package com.melrerix.snake;

import static android.Manifest.permission.*;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.util.ResourceUtil;
import com.melrerix.snake.view.PermissionActivity;
import com.melrerix.snake.view.PrivatePolicyActivity;
import com.melrerix.uuid.UUIDHelper;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The Unity bridge, as Unity drives it, through MiAdapter as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of every permission answer; in these tests the digit after it is 0 when granted, 1
     * when the result arrays are empty and 2 when denied.
     */
    static final String ANSWER = "AndroidSDKAdapter.OnAndroidGrantPermissionCallBack:";
    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication perms = shadowOf(app);

    @Before
    public void setUp() {
        // The message list is static and outlives each test in the JVM, so it must be emptied
        // first.
        UnityPlayer.messages.clear();
        perms.grantPermissions(MainActivity.Permissions);
    }

    MiAdapter launch() {
        return Robolectric.buildActivity(MiAdapter.class).setup().get();
    }

    void idle(long ms) {
        // idleFor moves the looper clock forward and runs posts that fall due within ms; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void cmd(MiAdapter a, String json) {
        // Work the command posts to the main thread is run before the caller asserts.
        a.UnitySendCmd(json);
        idle(0);
    }

    static String ask(String desc, String... names) {
        // desc is inserted as raw JSON; for example, ask("[]", "A", "B") gives
        // {"eventCode":3,"data":{"permissions":["A","B"],"permissionDesc":[],"combineDesc":true}}.
        return "{\"eventCode\":3,\"data\":{\"permissions\":[\"" + String.join("\",\"", names) + "\"],\"permissionDesc\":" + desc + ",\"combineDesc\":true}}";
    }

    int secure(MiAdapter a) {
        return a.getWindow().getAttributes().flags & FLAG_SECURE;
    }

    Fragment asked(MiAdapter a) {
        // Null until a permission request has added the fragment, which lets tests prove that no
        // request was made.
        return a.getFragmentManager().findFragmentByTag("AndroidSDKAdapter44");
    }

    /** Answers the request PermissionProvider registered, as the platform would. */
    void answer(MiAdapter a, String[] names, int... results) {
        // Results use the platform constants: 0 is granted and -1 is denied. Empty arrays stand
        // for an interrupted request.
        asked(a).onRequestPermissionsResult(44, names, results);
        idle(0);
    }

    @Test
    public void gameScreenHostsAndFeedsThePlayerAndWarnsOfRoot() throws Exception {
        // This test relies on the test-keys build tag to bring up the warning toast that mentions
        // super permission.
        ShadowBuild.setTags("test-keys");
        // The implementation is cleared before the game starts, and at the end GetUUID must still
        // return a non-empty value.
        UUIDHelper.getInstance().setImpl(null);
        // The activity is only created here, so the loading layer can be seen at alpha 0 before
        // start; it must reach alpha 1 within 1000 ms of looper time.
        var c = Robolectric.buildActivity(MiAdapter.class).create();
        MiAdapter a = c.get();
        View layer = a.findViewById(ResourceUtil.getId(a, "loading"));
        assertEquals(0f, layer.getAlpha(), 0f);
        c.start().postCreate(null).resume().visible();
        // Waits up to 100 rounds of 10 ms, idling the looper each round, because the warning can
        // arrive later than the start calls.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++, idle(0)) Thread.sleep(10);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("超级权限"));
        assertSame(a.mUnityPlayer, ((FrameLayout) a.findViewById(ResourceUtil.getId(a, "player"))).getChildAt(0));
        idle(1000);
        assertEquals(1f, layer.getAlpha(), 0f);
        a.hideLoading();
        idle(500);
        assertEquals(View.GONE, layer.getVisibility());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        c.windowFocusChanged(true);
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity unless its manifest entry handles the change, so
        // getting the same instance back shows that it is handled in place.
        assertSame(a, c.configurationChange(turned).get());
        assertFalse(UUIDHelper.getInstance().GetUUID().isEmpty());
        c.pause().stop().destroy();
        // Each forwarded callback appears once and in order; key and touch events both arrive as
        // injectEvent, and destroy ends in quit.
        assertEquals(List.of("start", "resume", "injectEvent:KeyEvent", "injectEvent:MotionEvent",
                "windowFocusChanged:true", "configurationChanged", "pause", "stop", "quit"), a.mUnityPlayer.calls);
    }

    @Test
    public void commandsOpenPolicyPageAndSetSecureFlag() {
        MiAdapter a = launch();
        cmd(a, "{\"eventCode\":1,\"data\":{\"title\":\"隐私\",\"url\":\"http://h/p\"}}");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivatePolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私", page.getStringExtra("title"));
        assertEquals("http://h/p", page.getStringExtra("url"));

        // Code 4 sets FLAG_SECURE when data.flag is true and clears it when false.
        cmd(a, "{\"eventCode\":4,\"data\":{\"flag\":true}}");
        assertEquals(FLAG_SECURE, secure(a));
        cmd(a, "{\"eventCode\":4,\"data\":{\"flag\":false}}");
        assertEquals(0, secure(a));
    }

    @Test
    public void badJsonAndUnknownCodesDoNothing() {
        MiAdapter a = launch();
        perms.denyPermissions(READ_PHONE_STATE);
        // The payload carries the fields for codes 1, 3 and 4 together, so any of them being
        // handled would leave a visible effect.
        String data = ask("[]", READ_PHONE_STATE).replace("{\"p", "{\"flag\":true,\"title\":\"t\",\"url\":\"u\",\"p");
        // Replacing 3 with 2 changes only the event code, since the permission name holds no 3,
        // which gives a code with no handler.
        cmd(a, data.replace("3", "2"));
        // Cut at 40 characters the JSON ends inside the "title" key, so parsing fails; the four
        // asserts then show no page, no flag, no request and no message.
        cmd(a, data.replace("3", "4").substring(0, 40));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, secure(a));
        assertNull(asked(a));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void permissionCommandExplainsThenRequestsAndAnswers0() {
        MiAdapter a = launch();
        perms.denyPermissions(READ_PHONE_STATE);
        // With combineDesc left out and a single permission, the explanation dialog shows only the
        // first description.
        String cmd = ask("[\"需要设备信息\",\"其他\"]", READ_PHONE_STATE).replace(",\"combineDesc\":true", "");
        cmd(a, cmd);
        var dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要设备信息", shadowOf(dialog).getMessage().toString());
        // No request is made while the dialog is open; it starts only after the positive button is
        // pressed.
        assertNull(asked(a));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The permission is granted in the shadow as well as answered 0, so later permission
        // checks agree with the answer.
        perms.grantPermissions(READ_PHONE_STATE);
        answer(a, new String[]{READ_PHONE_STATE}, 0);
        assertEquals(List.of(ANSWER + "0"), UnityPlayer.messages);

        // Sent again with the permission granted, it answers 0 at once with no fragment and no new
        // dialog.
        cmd(a, cmd);
        assertEquals(List.of(ANSWER + "0", ANSWER + "0"), UnityPlayer.messages);
        assertNull(asked(a));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answers1WhenInterrupted2WhenDeniedListingEachDescriptionOnce() {
        MiAdapter a = launch();
        perms.denyPermissions(MainActivity.Permissions);
        String cmd = ask("[]", MainActivity.Permissions);
        cmd(a, cmd);
        // With an empty description list no explanation dialog is shown, and the request goes
        // straight out.
        assertNull(ShadowAlertDialog.getLatestDialog());
        answer(a, new String[0]);
        assertEquals(List.of(ANSWER + "1"), UnityPlayer.messages);

        cmd(a, cmd.replace("\"permissionDesc\":[],", ""));
        answer(a, MainActivity.Permissions, -1, -1, -1);
        assertEquals(List.of(ANSWER + "1", ANSWER + "2"), UnityPlayer.messages);
        // Three permissions are denied but the toast has two lines, so a description shared by
        // several permissions is listed once.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(":\n获取设备信息\nSD卡读写\n请到"));
    }

    @Test
    public void checkAndGrantFromUnitysThreadRequestsEachAnswers0AndSettingsOpenLater() throws Exception {
        MiAdapter a = launch();
        perms.denyPermissions(READ_PHONE_STATE);
        String[] names = {READ_PHONE_STATE, RECORD_AUDIO};
        // The call is made from a thread other than the main one, as Unity does; after join, idle
        // runs what it posted to the main looper.
        Thread unity = new Thread(() -> a.CheckAndGrantPermission(names[0] + "|" + names[1]));
        unity.start();
        unity.join();
        idle(0);
        Intent request = shadowOf(a).getNextStartedActivity();
        // Robolectric records requestPermissions as a started activity with this extra; both names
        // are requested even though only READ_PHONE_STATE was denied.
        assertArrayEquals(names, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        perms.grantPermissions(names);
        answer(a, names, 0, 0);
        assertEquals(List.of(ANSWER + "0"), UnityPlayer.messages);

        a.OpenPermissionSetting("");
        // The settings screen opens on a 10 ms delay: nothing has started at 9 ms and it is there
        // at 10 ms, after which the game activity is finishing.
        idle(9);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(1);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.melrerix.snake.mi", settings.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void policyViewedIs1AfterConsentAndCancelClearsIt() {
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ((CheckBox) gate.findViewById(ResourceUtil.getId(gate, "checkBox"))).setChecked(true);
        gate.findViewById(ResourceUtil.getId(gate, "startBtn")).performClick();
        // The game is built from the intent the consent screen started, which leads to a viewed
        // value of 1.
        MiAdapter a = Robolectric.buildActivity(MiAdapter.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        assertEquals(1, a.getPrivatePolicyViewed());
        a.cancelPrivacyAgreement();
        assertEquals(0, a.getPrivatePolicyViewed());
        // The default of true means that a missing key would fail, so cancelPrivacyAgreement must
        // store false.
        assertFalse(app.getSharedPreferences("share", 0).getBoolean("isReaded", true));
    }

    @Test
    public void channelFromManifestAndMemoryReportInSixFields() {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 1500L << 20 is 1500 MiB in bytes. It is set before launch and changed to 1000 MiB
        // afterwards, so the report holds the value read at launch, then the value at report time,
        // then SDK level, model and brand, all joined by underscores.
        mem.availMem = 1500L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        MiAdapter a = launch();
        mem.availMem = 1000L << 20;
        assertEquals("mi", a.getChannelName());
        a.gemReportMemInfo();
        String report = "mi_1500_1000_" + Build.VERSION.SDK_INT + "_" + Build.MODEL + "_" + Build.BRAND;
        assertEquals(List.of("AndroidSDKAdapter.OnAndroidReportMemInfoCallBack:" + report), UnityPlayer.messages);
    }
}
