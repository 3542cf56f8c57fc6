/*
 * Base activity that forwards lifecycle, memory, configuration, focus and input events to the
 * UnityPlayer in mUnityPlayer. The player is not created here; a subclass sets the field. Each
 * forward checks it for null, so events that arrive earlier are ignored or, for input, consumed.
 */
package com.melrerix.snake;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Set by a subclass; MainActivity does this in onCreate after calling super.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口没有标题
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Keep the most recent intent available through getIntent().
		setIntent(intent);
	}

    // Quit Unity
    @Override
    protected void onDestroy()
    {
		// The player quits before the activity's own teardown in super.onDestroy.
		if (mUnityPlayer != null)
		{
			mUnityPlayer.quit();
		}
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause()
    {
        super.onPause();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.pause();
		}
    }

    // Resume Unity
    @Override
    protected void onResume()
    {
        super.onResume();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.resume();
		}
    }

    @Override
    protected void onStart()
    {
        super.onStart();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.start();
		}
    }

    @Override
    protected void onStop()
    {
        super.onStop();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.stop();
		}
    }

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the running-critical trim level reaches Unity, as a low-memory call; other levels
		// are ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
		{
			mUnityPlayer.lowMemory();
		}
	}

	// Notify Unity of the configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null)
		{
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null)
		{
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to Unity here; all others take the normal
		// dispatch path, which reaches onKeyDown and onKeyUp below.
		if (mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        // With no player these handlers return true, so key and touch events are consumed instead
        // of getting the default activity behaviour.
        if (mUnityPlayer == null)
        {
            return true;
        }
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        if (mUnityPlayer == null)
        {
            return true;
        }
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        if (mUnityPlayer == null)
        {
            return true;
        }
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
        if (mUnityPlayer == null)
        {
            return true;
        }
		return mUnityPlayer.injectEvent(event);
	}
}
