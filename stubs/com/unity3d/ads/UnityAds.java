// Stand-in for the Unity Ads service (com.unity3d.ads.UnityAds), an ad network that is not rebuilt
// here: it is ready once initialized, and show plays no video but tells the listener that the ad
// started and was watched to the end.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError {}

	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	/**
	 * True once initialize ran; the real service waits until an ad is fetched.
	 */
	public static boolean isReady() {
		return listener != null;
	}

	public static void show(Activity activity, String placementId) {
		if (listener == null)
			return;
		listener.onUnityAdsStart(placementId);
		listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
