/*
 * Follows the start path using only what the app itself produces. The launcher intent from the
 * package manager opens the consent screen, and ticking the box and pressing start makes that
 * screen start MiAdapter. MiAdapter then hosts UnityPlayer as the first child of its "player"
 * layout. Each step's intent is passed unchanged into the next buildActivity, so the test depends
 * on the manifest entries and extras and not on hand-built intents.
 */
package com.melrerix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.miadapter.MiAppApplication;
import com.melrerix.snake.util.ResourceUtil;
import com.melrerix.snake.view.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as the README runs it: manifest -> application -> consent screen -> game. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void consentScreenLeadsIntoTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The application object comes from the manifest, so this checks which Application class
        // is declared.
        assertTrue(app instanceof MiAppApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());

        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class, launch).setup().get();
        TextView agreement = gate.findViewById(ResourceUtil.getId(gate, "serviceBtn"));
        // Only the start of the consent text is compared, so the text after it can change without
        // failing this test.
        assertTrue(agreement.getText().toString().startsWith("我已详细阅读并同意《使用许可及服务协议》"));
        ((CheckBox) gate.findViewById(ResourceUtil.getId(gate, "checkBox"))).setChecked(true);
        gate.findViewById(ResourceUtil.getId(gate, "startBtn")).performClick();

        // The intent the consent screen actually started, including any extras it set, is the one
        // used to build the game.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MiAdapter.class.getName(), next.getComponent().getClassName());
        MiAdapter game = Robolectric.buildActivity(MiAdapter.class, next).setup().get();
        FrameLayout player = game.findViewById(ResourceUtil.getId(game, "player"));
        // The first child must be the player itself, so any view added before it would fail this
        // check.
        assertTrue(player.getChildAt(0) instanceof UnityPlayer);
    }
}
