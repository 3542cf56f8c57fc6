// Plain stand-in for the Xiaomi game-centre SDK's MiCommplatform; the real SDK is not served.
// It keeps what it is given and answers each call at once with the code a caller set beforehand.
// A login, pay or exit code is used by the next call only, then goes back to its default.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final int LOGIN_CANCELLED = -12;
    private static final int PAY_CANCELLED = -18004;
    private static final int EXIT_CONFIRMED = 10001;

    /** Answer of the next miLogin; cancelled unless set. */
    public static int loginCode = LOGIN_CANCELLED;
    /** Account passed with the next miLogin answer. */
    public static MiAccountInfo loginAccount;
    /** Answer of the next miUniPay; unpaid unless set. */
    public static int payCode = PAY_CANCELLED;
    /** Answer of the next miAppExit; exit confirmed unless set. */
    public static int exitCode = EXIT_CONFIRMED;

    /** What the calls were given. */
    public static MiAppInfo appInfo;
    public static boolean userAgreed;
    public static MiBuyInfo buyInfo;

    private static final MiCommplatform instance = new MiCommplatform();

    /**
     * The listener is never called here, while the real SDK reports the end of its setup through
     * it.
     */
    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        appInfo = info;
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /**
     * No login screen appears; the listener gets its answer before this returns.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = loginCode;
        MiAccountInfo account = loginAccount;
        loginCode = LOGIN_CANCELLED;
        loginAccount = null;
        listener.finishLoginProcess(code, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        buyInfo = info;
        int code = payCode;
        payCode = PAY_CANCELLED;
        listener.finishPayProcess(code);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        int code = exitCode;
        exitCode = EXIT_CONFIRMED;
        listener.onExit(code);
    }
}
