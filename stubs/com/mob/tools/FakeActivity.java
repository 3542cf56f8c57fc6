// Plain stand-in for the FakeActivity of the MobSDK/ShareSDK sign-in SDK (not served): a screen
// that is no Activity itself. show() starts a ShellActivity, which runs it in the field activity
// and passes on key presses and permission answers.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import java.util.HashMap;

public class FakeActivity {
    /** The shell activity running this screen, set before onCreate(). */
    public Activity activity;
    private FakeActivity resultReceiver;
    private HashMap<String, Object> result;

    /** Builds the screen; activity is set. */
    public void onCreate() {
    }

    public void requestPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public Context getContext() {
        return activity;
    }

    /** The answer comes back to onRequestPermissionsResult. */
    public void requestPermissions(String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Returns true when the key was handled here. */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** What a screen shown through showForResult hands its receiver when it finishes. */
    public void setResult(HashMap<String, Object> result) {
        this.result = result;
    }

    /** Gets the result of a screen this one showed through showForResult. */
    public void onResult(HashMap<String, Object> data) {
    }

    public void show(Context context, Intent intent) {
        ShellActivity.start(context, intent, this);
    }

    public void showForResult(Context context, Intent intent, FakeActivity receiver) {
        resultReceiver = receiver;
        show(context, intent);
    }

    /** Called by the shell when it finishes: hands the result over, once. */
    void finished() {
        FakeActivity receiver = resultReceiver;
        resultReceiver = null;
        if (receiver != null) {
            receiver.onResult(result);
        }
    }
}
