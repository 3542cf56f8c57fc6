// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer); the engine is not
// rebuilt here. It is a plain FrameLayout that keeps what the activity forwards to it, and keeps
// every UnitySendMessage so that a test or a run can read what the game was told.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message as "gameObject.method:message", oldest first. */
    public static final List<String> messages = new ArrayList<>();
    /** What the activity forwarded, by call name, oldest first. */
    public final List<String> calls = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Reaches no GameObject: unlike Unity, which calls the named method on that object in the
     * scene, this only logs and records the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ":" + message);
        messages.add(gameObject + "." + method + ":" + message);
    }

    public void quit() { calls.add("quit"); }

    public void pause() { calls.add("pause"); }

    public void resume() { calls.add("resume"); }

    public void start() { calls.add("start"); }

    public void stop() { calls.add("stop"); }

    public void lowMemory() { calls.add("lowMemory"); }

    public void configurationChanged(Configuration config) { calls.add("configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { calls.add("windowFocusChanged:" + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent:" + event.getClass().getSimpleName());
        return true;
    }
}
