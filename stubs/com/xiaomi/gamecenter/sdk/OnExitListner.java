// Plain stand-in for the Xiaomi game-centre SDK's exit listener (its own spelling); the real SDK
// is not served.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
