// Stand-in for Google Mobile Ads' banner view (AdView), an ad service that is not rebuilt here: an
// empty view; loading it writes a log line, so that a run shows the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {}

	/**
	 * Unlike the real AdView, nothing is fetched or drawn.
	 */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner loadAd " + adUnitId);
	}

	public void resume() {}

	public void pause() {}

	public void destroy() {}
}
