/*
 * Checks AdAdapter's reward video flow on a MiAdapter activity. MMAdRewardVideo.loadFailures
 * counts down the loads that are still due to fail. Results reach Unity as messages recorded in
 * UnityPlayer.messages.
 */
package com.melrerix.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Reward video ads on the ad-mediation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {
    private MiAdapter game;
    private AdAdapter ads;

    @Before
    public void setUp() {
        // loadFailures is static and shared by all tests, so each test sets its own count.
        MMAdRewardVideo.loadFailures = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.Permissions);
        game = Robolectric.buildActivity(MiAdapter.class).setup().get();
        // Tasks posted during launch are run before the messages are cleared, so only the
        // adapter's messages remain.
        ShadowLooper.idleMainLooper();
        UnityPlayer.messages.clear();
        ads = new AdAdapter();
    }

    @Test
    public void loadedAdShowsCompletesAndNextIsReady() {
        ads.Initialize(game);
        assertTrue(ads.IsAvailable());
        ads.Show();
        ShadowLooper.idleMainLooper();
        assertEquals("[AdSDKManager.OnAdShowComplete:1]", UnityPlayer.messages.toString());
        // After a finished show another ad has been loaded, so one is available again.
        assertTrue(ads.IsAvailable());
        ads.onAdClicked(null);
        // The click report follows the completion report as the second message.
        assertEquals("AdSDKManager.OnAdClicked:1", UnityPlayer.messages.get(1));
    }

    @Test
    public void loadErrorsRetryThreeTimesThenWaitForIsAvailable() {
        // Six failures: the four spent inside Initialize leave two for after the reset by
        // IsAvailable.
        MMAdRewardVideo.loadFailures = 6;
        ads.Initialize(game);
        // The first load and three retries fail, then loading stops.
        assertEquals(2, MMAdRewardVideo.loadFailures);
        // Show with no loaded ad sends nothing.
        ads.Show();
        ShadowLooper.idleMainLooper();
        assertTrue(UnityPlayer.messages.isEmpty());
        // IsAvailable resets the count: two more failures, then a load that succeeds.
        assertFalse(ads.IsAvailable());
        assertEquals(0, MMAdRewardVideo.loadFailures);
        assertTrue(ads.IsAvailable());
    }
}
