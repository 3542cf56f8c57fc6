// Plain stand-in for the Xiaomi game-centre SDK's payment listener; the real SDK is not served.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
