// Stand-in for the Unity Ads service's listener (com.unity3d.ads.IUnityAdsListener): the callbacks
// that the UnityAds stand-in makes.
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsReady(String placementId);
	void onUnityAdsStart(String placementId);
	void onUnityAdsFinish(String placementId, UnityAds.FinishState state);
	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
