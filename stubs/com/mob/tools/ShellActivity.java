// Plain stand-in for the shell activity of the MobSDK/ShareSDK sign-in SDK (not served): the real
// activity a FakeActivity runs in. The manifest declares it as com.mob.tools.ShellActivity.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mob.MobSDK;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShellActivity extends Activity {
    private static final String EXTRA_ID = "com.mob.tools.FakeActivity.id";
    /** Screens handed over by show(), by the id in the intent, until their shell is created. */
    private static final HashMap<String, FakeActivity> SCREENS = new HashMap<String, FakeActivity>();
    private static int lastId;
    private static WeakReference<ShellActivity> current;

    private FakeActivity screen;
    private boolean finished;

    static void start(Context context, Intent intent, FakeActivity screen) {
        Intent shell = intent == null ? new Intent() : new Intent(intent);
        shell.setClass(context, ShellActivity.class);
        String id;
        synchronized (SCREENS) {
            id = String.valueOf(++lastId);
            SCREENS.put(id, screen);
        }
        shell.putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) {
            shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(shell);
    }

    /** The shell most recently created or resumed that has not finished, or null. */
    public static Activity current() {
        WeakReference<ShellActivity> ref = current;
        ShellActivity shell = ref == null ? null : ref.get();
        return shell == null || shell.finished ? null : shell;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobSDK.init(getApplicationContext());
        synchronized (SCREENS) {
            screen = SCREENS.remove(getIntent().getStringExtra(EXTRA_ID));
        }
        if (screen == null) {
            // Recreated, or started without show(): nothing to run.
            finish();
            return;
        }
        current = new WeakReference<ShellActivity>(this);
        screen.activity = this;
        screen.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            current = new WeakReference<ShellActivity>(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (screen != null && screen.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (screen != null) {
            screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Back that the screen did not take closes it, also when this shell is a task's root. */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        closed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            closed();
        }
    }

    private void closed() {
        if (finished) {
            return;
        }
        finished = true;
        if (screen != null) {
            screen.finished();
        }
    }
}
