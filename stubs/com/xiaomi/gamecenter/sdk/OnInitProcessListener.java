// Plain stand-in for the Xiaomi game-centre SDK's init listener; the real SDK is not served.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
