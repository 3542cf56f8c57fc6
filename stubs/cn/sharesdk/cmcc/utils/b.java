// Plain stand-in for the SIM helper of the MobSDK/ShareSDK sign-in SDK (not served): reads the
// SIM state and operator from the platform's TelephonyManager.
package cn.sharesdk.cmcc.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.tools.ShellActivity;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** The number of SIM cards that are ready. */
    public int n() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int ready = 0;
            int slots = tm.getPhoneCount();
            for (int slot = 0; slot < slots; slot++) {
                if (tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                    ready++;
                }
            }
            return ready;
        }
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }

    /** The SIM's carrier by its operator code: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other. */
    public int m() {
        TelephonyManager tm = telephony();
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return 0;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return 1;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return 2;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 3;
        }
        return 0;
    }

    /** Whether the rationale for that permission should be shown, asked of the running screen. */
    public static boolean b(String permission) {
        Activity activity = ShellActivity.current();
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }

    private static TelephonyManager telephony() {
        Context context = MobSDK.getContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
