/*
 * Shows a b screen with fixed credentials and a callback that writes each outcome into reports.
 * The test then drives the ShellActivity that showing starts. Each test first puts a JSON answer
 * into a_2.json. It then checks three things: whether the activity finishes, what the callback
 * reported, and what a_2.requests recorded.
 */
package cn.sharesdk.cmcc.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.sharesdk.cmcc.b.e;
import cn.sharesdk.cmcc.core.a_2;
import cn.sharesdk.cmcc.utils.CmccCallback;

import com.mob.tools.ShellActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTest {
    private Application app;
    private b screen;
    private final List<String> reports = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The a_2 fields are static and outlive a single test, so they are cleared first;
        // otherwise requests from an earlier test would appear in later assertions.
        a_2.json = null;
        a_2.error = null;
        a_2.requests.clear();
        // With READ_PHONE_STATE granted in every test, the no-SIM test differs from the others
        // only in SIM state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private ShellActivity show() {
        screen = new b();
        screen.setCredentials("appId", "appKey");
        screen.setCallback(new CmccCallback<String>() {
            @Override
            public void complete(String result) {
                reports.add("complete " + result);
            }

            @Override
            public void error(Throwable t) {
                reports.add("error " + t.getMessage());
            }

            @Override
            public void cancel() {
                reports.add("cancel");
            }
        });
        screen.show(app, null);
        // show only starts an activity on the Application; the test takes that intent and runs the
        // ShellActivity through create, start and resume itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ShellActivity.class, started).setup().get();
    }

    @Test
    public void tokenAnswerClosesAndCompletesOnce() {
        String json = "{\"token\":\"tk-1\",\"securityPhone\":\"138****0000\"}";
        a_2.json = json;

        ShellActivity activity = show();

        assertTrue(activity.isFinishing());
        // The JSON string comes back unchanged in exactly one complete report, with no error or
        // cancel.
        assertEquals(Arrays.asList("complete " + json), reports);
        // Exactly one request, "3", is expected for a single answer carrying a token.
        assertEquals(Arrays.asList("3"), a_2.requests);
    }

    @Test
    public void noSimReportsErrorAndCloses() {
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        a_2.json = "{\"token\":\"tk-1\"}";

        ShellActivity activity = show();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("error SIM card is not installed on the phone"), reports);
        assertTrue(a_2.requests.isEmpty());
    }

    @Test
    public void answerWithoutTokenShowsManualViewAndTapAsksAgain() {
        a_2.json = "{\"securityPhone\":\"138****0000\"}";

        ShellActivity activity = show();
        // verifyLayout is private, so it is read by reflection.
        e layout = ReflectionHelpers.getField(screen, "verifyLayout");

        assertFalse(activity.isFinishing());
        assertEquals("138****0000", layout.e.getText().toString());
        assertTrue(layout.g_4.isShown());
        assertEquals(View.GONE, layout.h.getVisibility());

        // The tap is expected to add "5" to the requests and make h visible, while the screen
        // stays open and nothing is reported.
        layout.g_4.performClick();

        assertEquals(View.VISIBLE, layout.h.getVisibility());
        assertEquals(Arrays.asList("3", "5"), a_2.requests);
        assertFalse(activity.isFinishing());
        assertTrue(reports.isEmpty());
    }
}
