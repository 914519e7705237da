// Stand-in for Google Analytics' Tracker, a tracking service that is not rebuilt here.
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {}
}
