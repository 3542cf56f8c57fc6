/*
 * Tests PermissionActivity as the consent gate and PrivatePolicyActivity as the policy viewer. A
 * LocalServer is routed for https, so the activities' fixed https policy URLs are answered
 * locally. Consent is stored in the "share" preferences as isReaded and the last policy time as
 * RecordModifyTime, and the tests set or read those keys directly. Work done off the main thread
 * is awaited by polling the server's hit count or the WebView's last load.
 */
package com.melrerix.snake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.LocalServer;
import com.melrerix.snake.util.ResourceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMU3DCommonSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Consent gate, policy links, policy-change check, policy page, analytics and background toast. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    LocalServer server;
    SharedPreferences share;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server; routeHttps updates the port property so the factory
        // installed first sends traffic to this server.
        server = new LocalServer().routeHttps();
        share = RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Stopping frees the port and stops the handler thread before the next test starts its
        // server.
        server.stop();
    }

    PermissionActivity launch() {
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    void click(PermissionActivity gate, String id) {
        gate.findViewById(ResourceUtil.getId(gate, id)).performClick();
    }

    @Test
    public void startNeedsTheTickThenStoresConsentAndOpensTheGame() {
        PermissionActivity gate = launch();
        click(gate, "startBtn");
        // Without the tick, pressing start only shows a toast: no screen opens and no consent is
        // stored.
        assertEquals("请先勾选同意相关协议，即可进入游戏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(share.getBoolean("isReaded", false));

        ((CheckBox) gate.findViewById(ResourceUtil.getId(gate, "checkBox"))).setChecked(true);
        click(gate, "startBtn");
        assertTrue(share.getBoolean("isReaded", false));
        // Consent also sets the analytics channel and the page mode, checked through the static
        // fields those classes expose.
        assertEquals("mi", UMU3DCommonSDK.channel);
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.pageMode);
        assertEquals(MiAdapter.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void storedConsentGoesStraightToTheGame() {
        // commit writes synchronously, so the value is stored before the launched activity reads
        // it.
        share.edit().putBoolean("isReaded", true).commit();
        PermissionActivity gate = launch();
        // With consent already stored, the gate shows no start button and goes straight to the
        // game.
        assertNull(gate.findViewById(ResourceUtil.getId(gate, "startBtn")));
        assertEquals(MiAdapter.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectAsksFirstAndExitKillsTheProcess() {
        PermissionActivity gate = launch();
        click(gate, "rejectBtn");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button only closes the dialog and the process stays alive; idling runs the
        // posted dismissal before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        click(gate, "rejectBtn");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void eachLinkOpensItsPolicy() {
        PermissionActivity gate = launch();
        TextView text = gate.findViewById(ResourceUtil.getId(gate, "serviceBtn"));
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The spans are expected in the same order as these URLs, and all of them open with the
        // same title.
        String[] urls = {PermissionActivity.agreement, PermissionActivity.protocol, PermissionActivity.childrenProtocol};
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            spans[i].onClick(text);
            Intent intent = shadowOf(gate).getNextStartedActivity();
            assertEquals(PrivatePolicyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("隐私协议", intent.getStringExtra("title"));
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
    }

    /** Launches with consent stored, so next() runs checkPolicyTime, and waits for its request. */
    void checkWith(int status, String lastModified) throws Exception {
        share.edit().putBoolean("isReaded", true).commit();
        server.status = status;
        server.lastModified = lastModified;
        int before = server.hits.get();
        launch();
        // Waits up to 250 times 20 ms, which is 5 s, for a new hit, then 300 ms more so the app
        // can finish handling the answer and writing its preferences.
        for (int i = 0; i < 250 && server.hits.get() == before; i++) Thread.sleep(20);
        Thread.sleep(300);
    }

    @Test
    public void policyChangeClearsConsentOnlyForANewTime() throws Exception {
        // A first 200 answer with Last-Modified stores a positive time and keeps consent.
        checkWith(200, "Tue, 01 Dec 2026 08:00:00 GMT");
        long first = share.getLong("RecordModifyTime", 0);
        assertTrue(first > 0);
        assertTrue(share.getBoolean("isReaded", false));

        checkWith(200, null);
        // Neither a 200 without the header nor a 304, even one carrying a later time, changes the
        // stored time or consent.
        checkWith(304, "Wed, 02 Dec 2026 08:00:00 GMT");
        assertEquals(first, share.getLong("RecordModifyTime", 0));
        assertTrue(share.getBoolean("isReaded", false));

        // A 200 with a later time than the one stored replaces it and clears consent, so the gate
        // will ask again.
        checkWith(200, "Wed, 02 Dec 2026 08:00:00 GMT");
        assertTrue(share.getLong("RecordModifyTime", 0) > first);
        assertFalse(share.getBoolean("isReaded", true));
    }

    @Test
    public void policyPageShowsThePatchedPageAndCloses() throws Exception {
        // The padding style in this body is expected to be replaced by font-size:2em, with a
        // trailing newline added when the page is loaded.
        server.body = "<div style=\"padding: 4em 15em 10em;\">条款</div>".getBytes("UTF-8");
        String url = server.url("/protocol.html");
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "隐私协议");
        PrivatePolicyActivity page = Robolectric.buildActivity(PrivatePolicyActivity.class, intent).setup().get();
        assertEquals("隐私协议", ((TextView) page.findViewById(ResourceUtil.getId(page, "title"))).getText().toString());
        android.webkit.WebView web = page.findViewById(ResourceUtil.getId(page, "webview"));
        // The page is fetched off the main thread and loaded through it, so each round sleeps and
        // then idles the main looper, for up to 5 s.
        for (int i = 0; i < 250 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request URL is used as the base URL, so relative links in the page resolve against
        // it.
        assertEquals(url, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<div style=\"font-size:2em;\">条款</div>\n", shadowOf(web).getLastLoadDataWithBaseURL().data);
        page.findViewById(ResourceUtil.getId(page, "close")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void policyPageWithoutUrlSaysSoAndCloses() {
        // With no url extra, the page shows the parameter-error toast and finishes at once.
        PrivatePolicyActivity page = Robolectric.buildActivity(PrivatePolicyActivity.class, new Intent()).setup().get();
        assertEquals("参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void lastActivityStoppingWarnsOfTheBackground() {
        // Stopping the only started activity is enough to bring up the background warning.
        Robolectric.buildActivity(PermissionActivity.class).setup().stop();
        assertEquals("蛇蛇争霸正在进入后台， 请注意保护个人信息安全。", ShadowToast.getTextOfLatestToast());
    }
}
