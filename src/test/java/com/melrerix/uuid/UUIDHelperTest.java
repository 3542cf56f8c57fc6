/*
 * Checks the order GetUUID uses: the TelephonyManager device id when one is set, else ANDROID_ID,
 * else a generated hex value. It returns an empty string once UnityPlayer.currentActivity is null.
 * The game is built first with all of MainActivity.Permissions granted, and each later change to
 * the shadows is seen by the next call, so the values are read again on every call.
 */
package com.melrerix.uuid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device id Unity reads once the game has started. */
@RunWith(RobolectricTestRunner.class)
public class UUIDHelperTest {

    @Test
    public void deviceIdElseAndroidIdElseMacOrRandom() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.Permissions);
        MiAdapter game = Robolectric.buildActivity(MiAdapter.class).setup().get();
        var phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        var resolver = game.getContentResolver();
        UUIDHelper helper = UUIDHelper.getInstance();
        String imei = "860000000000001";

        phone.setDeviceId(imei);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The device id wins even though ANDROID_ID is also set.
        assertEquals(imei, helper.GetUUID());
        phone.setDeviceId(null);
        assertEquals("a1b2c3d4", helper.GetUUID());
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "");
        // Case-insensitive: either 12 hex digits, or 36 characters of hex digits and dashes as in
        // a UUID string.
        assertTrue(helper.GetUUID().matches("(?i)[0-9a-f]{12}|[0-9a-f-]{36}"));

        // With no current activity there is nothing to read from, and the result is an empty
        // string, not null.
        UnityPlayer.currentActivity = null;
        assertEquals("", helper.GetUUID());
    }
}
