// Stand-in for Google Analytics (GoogleAnalytics), a tracking service that is not rebuilt here: one
// instance per process; reports write a log line and are sent nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The tracking ID is ignored, and the tracker sends nothing, unlike the real one.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		Log.i("Analytics", "start " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i("Analytics", "stop " + activity.getLocalClassName());
	}
}
