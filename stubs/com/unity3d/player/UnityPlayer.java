// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which this project's host
// program provides: a plain view that fills the activity and takes the activity's events. It runs
// no game; UnitySendMessage writes one log line, so that a run shows what the game was sent.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(ContextWrapper context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}

	/**
	 * Reports every event handled yet drops it; the real player feeds it to the engine.
	 */
	public boolean injectEvent(InputEvent event) {
		return true;
	}

	public void pause() {}

	public void resume() {}

	public void quit() {}

	public void windowFocusChanged(boolean hasFocus) {}

	public void configurationChanged(Configuration newConfig) {}
}
