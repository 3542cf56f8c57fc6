// Plain stand-in for the Xiaomi ad mediation SDK's init listener; the real SDK is not served.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
