/*
 * Application subclass that lazily creates a single Google Analytics tracker for
 * def.Google_Analytics_ID, and forces the AsyncTask class to load before startup continues.
 */
package velnerel.lib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import velnerel.game.wcc.Google.def;

public class MSApplication extends Application {
	
	private Tracker mTracker;
	public MSApplication() {}
	
	/**
	 * Synchronized so that concurrent first calls build only one tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this)
				.newTracker(def.Google_Analytics_ID);
		}
		return mTracker;
	}
	
	@Override
	public void onCreate() {
		try { Class.forName("android.os.AsyncTask"); } catch(Throwable nsme) {}
		super.onCreate();
	}
}
