// Stand-in for Google Mobile Ads' InterstitialAd, an ad service that is not rebuilt here: loadAd
// makes it loaded at once, and show() closes it at once, leaves it not loaded and tells the
// listener onAdClosed. Each load and show writes a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Always false, since loadAd here completes at once; the real one reports an ongoing load.
	 */
	public boolean isLoading() {
		return false;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial loadAd " + adUnitId);
		loaded = true;
	}

	public void show() {
		if (!loaded)
			return;
		Log.i("Ads", "interstitial show " + adUnitId);
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
