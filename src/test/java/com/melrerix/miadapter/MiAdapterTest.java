/*
 * Covers MiAdapter, MiActivity and MiAppApplication against the static fields of MiCommplatform
 * and MiMoNewSdk. Each test sets these fields to choose a result code and reads the same fields
 * back to see what was passed in. Unity messages are read through sent(), which first runs posted
 * tasks. Toasts are checked through ShadowToast.
 */
package com.melrerix.miadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.RadioButton;

import com.melrerix.snake.MainActivity;
import com.melrerix.snake.util.ResourceUtil;
import com.melrerix.snake.view.PermissionActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Xiaomi channel through MiAdapter, MiActivity and MiAppApplication. */
@RunWith(RobolectricTestRunner.class)
public class MiAdapterTest {
    private Application app;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // These fields are static and survive between tests, so every test starts from the same
        // codes and from nothing recorded.
        MiCommplatform.loginCode = -12;
        MiCommplatform.loginAccount = null;
        MiCommplatform.payCode = -18004;
        MiCommplatform.exitCode = 10001;
        MiCommplatform.userAgreed = false;
        MiCommplatform.buyInfo = null;
        MiMoNewSdk.initFailure = 0;
        MiAdapter.isAdInited = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.Permissions);
    }

    private MiAdapter start() {
        MiAdapter a = Robolectric.buildActivity(MiAdapter.class).setup().get();
        // Runs the work that launching posts to the main looper, such as SDK initialisation.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private String sent() {
        // Messages can come from posted tasks, so the looper is run before reading; the list is
        // not cleared here.
        ShadowLooper.idleMainLooper();
        return UnityPlayer.messages.toString();
    }

    @Test
    public void startWithPermissionsInitsSdks() {
        start();
        // With every permission granted no dialog appears and both SDKs are initialised at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MiCommplatform.userAgreed);
        assertTrue(MiAdapter.isAdInited);
    }

    @Test
    public void adInitFailureLeavesAdsUninited() {
        MiMoNewSdk.initFailure = -1;
        start();
        assertTrue(MiCommplatform.userAgreed);
        // A failed ad init leaves isAdInited false without blocking the user-agreement step.
        assertFalse(MiAdapter.isAdInited);
    }

    @Test
    public void deniedStartPermissionInitsAnywayAndNamesIt() {
        // A denied start permission makes start show a dialog with the first description and hold
        // off initialisation.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MiAdapter a = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MiAdapter.startPermissionDescs[0], shadowOf(dialog).getMessage().toString());
        assertFalse(MiCommplatform.userAgreed);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // PermissionProvider's fragment is tagged with the game object and the request code.
        a.getFragmentManager().findFragmentByTag("AndroidSDKAdapter45")
                .onRequestPermissionsResult(45, MainActivity.Permissions, new int[]{-1, 0, 0});
        ShadowLooper.idleMainLooper();
        assertTrue(MiCommplatform.userAgreed && MiAdapter.isAdInited);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names only the DesMap description of the refused permission, and none of the
        // storage one.
        assertTrue(toast, toast.startsWith("未能申请权限") && toast.contains("获取设备信息"));
        assertFalse(toast, toast.contains("SD卡"));
    }

    @Test
    public void applicationInitsSdkInMainProcessOnly() {
        assertSame(MiAdapter.class, PermissionActivity.targetClass);
        // The Application Robolectric created has already run onCreate, which passed
        // MiAppApplication's ids to MiCommplatform.
        assertEquals(MiAppApplication.appId, MiCommplatform.appInfo.getAppId());
        assertEquals(MiAppApplication.appKey, MiCommplatform.appInfo.getAppKey());

        MiCommplatform.appInfo = null;
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // The only process listed for this pid has a ":remote" name, so onCreate sees itself
        // outside the main process and leaves appInfo null.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", Process.myPid(), null)));
        app.onCreate();
        assertNull(MiCommplatform.appInfo);
    }

    @Test
    public void initializeStoresIdsAndLogsIn() {
        MiAdapter a = start();
        MiCommplatform.loginCode = 0;
        MiCommplatform.loginAccount = new MiAccountInfo("42", "s1");
        a.Initialize(a, "id", "key");
        // A login code of 0 sends the code and the two account values joined with '&'.
        assertEquals("[AndroidSDKAdapter.OnLogin:0&42&s1]", sent());
        assertTrue(ShadowToast.showedToast("登陆成功"));
        assertEquals("id", MiAdapter.APP_ID);
        assertEquals("key", MiAdapter.APP_KEY);
    }

    @Test
    public void failedLoginsToastAndSendNothing() {
        MiAdapter a = start();
        // Each failing code is paired with the toast it must show; none of them sends a message.
        int[] codes = {-12, -102, -5};
        String[] toasts = {"取消登录", "登陆失败", "登陆失败 : -5"};
        for (int i = 0; i < codes.length; i++) {
            MiCommplatform.loginCode = codes[i];
            a.Login();
            assertEquals("[]", sent());
            assertTrue(toasts[i], ShadowToast.showedToast(toasts[i]));
        }
    }

    @Test
    public void paidPaymentSendsZeroWithMappedBuyInfo() {
        MiAdapter a = start();
        MiCommplatform.payCode = 0;
        a.Payment("order", "acct", 600, "bal", "role", "rid", "srv");
        assertEquals("[AndroidSDKAdapter.OnPayment:0]", sent());
        String info = MiCommplatform.buyInfo.toString();
        // The trailing comma keeps "amount=600," from passing: 600 must become amount=60, and 9
        // below is refused with 0, both fitting a division by ten with the remainder dropped.
        for (String s : new String[]{"cpOrderId=order", "cpUserInfo=acct", "amount=60,", "balance=bal",
                "roleName=role", "roleId=rid", "serverName=srv"}) {
            assertTrue(info, info.contains(s));
        }
    }

    @Test
    public void unpaidSendsOneAndAmountBelowOneIsRefused() {
        MiAdapter a = start();
        a.Payment("order", "acct", 600, "bal", "role", "rid", "srv");
        // The default payCode of -18004 sends 1.
        assertEquals("[AndroidSDKAdapter.OnPayment:1]", sent());
        UnityPlayer.messages.clear();
        MiCommplatform.buyInfo = null;
        a.Payment("order", "acct", 9, "bal", "role", "rid", "srv");
        assertEquals("[]", sent());
        // A refused amount never reaches MiCommplatform, so buyInfo stays null.
        assertNull(MiCommplatform.buyInfo);
        assertTrue(ShadowToast.showedToast("非法购买金额:0"));
    }

    @Test
    public void payTypeScreenStoresChoiceOrKeepsItOnBack() {
        // PayType is static, so it is set to 0 here, which shows radiobutton_xiaomi checked.
        MiAdapter.PayType = 0;
        MiAdapter a = start();
        a.SwitchPayType();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MiActivity.class.getName(), intent.getComponent().getClassName());
        MiActivity pay = Robolectric.buildActivity(MiActivity.class, intent).setup().get();
        assertTrue(((RadioButton) pay.findViewById(ResourceUtil.getId(pay, "radiobutton_xiaomi"))).isChecked());
        pay.findViewById(ResourceUtil.getId(pay, "snake_weixin_payment_btn")).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(1, MiAdapter.PayType);
        assertEquals("[AndroidSDKAdapter.OnSwitchPayType:1]", sent());

        // A new screen reflects the stored choice; going back leaves PayType at 1 and sends no
        // second message.
        MiActivity back = Robolectric.buildActivity(MiActivity.class, intent).setup().get();
        assertTrue(((RadioButton) back.findViewById(ResourceUtil.getId(back, "radiobutton_weixin"))).isChecked());
        back.findViewById(ResourceUtil.getId(back, "btn_back")).performClick();
        assertTrue(back.isFinishing());
        assertEquals(1, MiAdapter.PayType);
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void exitSendsOnExitOnlyWhenConfirmed() {
        MiAdapter a = start();
        // The default exitCode of 10001 sends OnExit, while 10002 below sends nothing.
        a.Exit();
        assertEquals("[AndroidSDKAdapter.OnExit:]", sent());
        MiCommplatform.exitCode = 10002;
        a.Exit();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void busyErrorMakesExitImmediate() {
        MiAdapter a = start();
        MiCommplatform.loginCode = -18006;
        a.Login();
        assertEquals("[]", sent());
        assertTrue(ShadowToast.showedToast("操作繁忙,请退出游戏重试。"));
        // After the -18006 login error, an exit code of 0 is also expected to send OnExit.
        MiCommplatform.exitCode = 0;
        a.Exit();
        assertEquals("[AndroidSDKAdapter.OnExit:]", sent());
    }
}
