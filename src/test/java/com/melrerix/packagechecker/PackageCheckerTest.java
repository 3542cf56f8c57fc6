/*
 * Checks that PackageChecker.Initialize compares four expected values with the installed app:
 * package name, signing MD5, targetSdk and launch mode. It leaves the process running when all
 * four match, and otherwise shows one toast and kills the process. setUp gives PKG a fixed
 * signature in Robolectric's package manager, computes that signature's MD5 in the text form the
 * check is given, and starts the game activity. killedAfter runs the check and then polls, because
 * the kill need not happen before Initialize returns.
 */
package com.melrerix.packagechecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Process;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.snake.MainActivity;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Package self-check (name, signing MD5, targetSdk, launch mode). */
@RunWith(RobolectricTestRunner.class)
public class PackageCheckerTest {
    /**
     * Name under which setUp installs the signing info; the passing case gives it as the expected
     * name.
     */
    static final String PKG = "com.melrerix.snake.mi";
    MiAdapter game;
    String md5;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Signature sig = new Signature("300aff07");
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info).setSignatures(new Signature[]{sig});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).signingInfo = info;
        // The digest is taken over the same Signature object installed above, so the passing
        // case's md5 always matches the installed certificate.
        byte[] digest = MessageDigest.getInstance("MD5").digest(sig.toByteArray());
        // Uppercase hex pairs joined by colons, for example bytes 0x0A, 0xFF become "0A:FF"; the
        // mismatch case drops the first "XX:" and appends ":00", keeping the same length and
        // format with a different value.
        md5 = HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest);
        shadowOf(app).grantPermissions(MainActivity.Permissions);
        game = Robolectric.buildActivity(MiAdapter.class).setup().get();
    }

    boolean killedAfter(String... v) throws Exception {
        new PackageChecker().Initialize(game, v[0], v[1], v[2], v[3]);
        // Polls at most 25 times 100 ms, which is 2.5 s, and stops as soon as a kill is recorded;
        // the looper is then idled so that a toast posted to the main thread exists before the
        // asserts.
        for (int i = 0; i < 25 && !ShadowProcess.wasKilled(Process.myPid()); i++) Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void installedValuesPass() throws Exception {
        // In the passing case "34" and "2" are treated as matching the installed targetSdk and
        // launch mode, and no toast may appear.
        assertFalse(killedAfter(PKG, md5, "34", "2"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMismatchShowsItsToastAndKills() throws Exception {
        // Each row changes exactly one of the four passing values and ends with the toast expected
        // for that mismatch.
        String[][] cases = {{"com.melrerix.snake", md5, "34", "2", "包名错误"},
                {PKG, md5.substring(3) + ":00", "34", "2", "签名错误"},
                {PKG, md5, "35", "2", "targetSdkVersion低于当前版本"},
                {PKG, md5, "34", "0", "启动模式设置错误"}};
        for (String[] c : cases) {
            // The kill record is cleared before each row; otherwise wasKilled would stay true from
            // the first row and later rows would pass whether or not they kill.
            ShadowProcess.reset();
            assertTrue(c[4], killedAfter(c));
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
    }
}
