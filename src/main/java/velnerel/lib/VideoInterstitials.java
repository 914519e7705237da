/*
 * Picks a ready video-ad network by cycling indexAD through MAX_ADS slots, shows it, and reports
 * the outcome through the subclass's onCompleted. Only the Unity Ads slot can report ready or be
 * shown; every other slot reports unavailable. isAvailable leaves indexAD on the ready slot and
 * show uses that same index, so isAvailable has to be called first.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public abstract class VideoInterstitials {
	static final int MAX_ADS = 5;
	static final int typeVungle = 0;
	static final int typeUnityAd = 1;
	static final int typeAdColony = 2;
	static final int typeChartBoost = 3;
	static final int typeInMobi = 4;
	
	private String strUnityZoneID;
	
	public boolean bResetCoolTime = true;
	private boolean bUnityAds = false;
	private boolean bInMobi = false;
	private Context mContext;
	int indexAD = 0;
	
	public VideoInterstitials(Context context) {
		mContext = context;
	}
	
	/**
	 * Runs only once; later calls return early. A finished ad calls onCompleted with true only for
	 * the COMPLETED state.
	 */
	public void initUnityAds(String strUnityID, String strUnityZoneID) {
		if (bUnityAds) return;
		
		bUnityAds = true;
		this.strUnityZoneID = strUnityZoneID;
		
		UnityAds.initialize((Activity)mContext, strUnityID, new IUnityAdsListener() {
			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) { onCompleted(state==UnityAds.FinishState.COMPLETED); }
			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {}
			@Override
			public void onUnityAdsReady(String placementId) {}
			@Override
			public void onUnityAdsStart(String placementId) {}});
	}

	private boolean isAvailable(int id) {
		switch(id) {
		case typeUnityAd: return bUnityAds&&UnityAds.isReady();
		case typeVungle: return false;
		case typeAdColony: return (false);
		case typeChartBoost : return (false);
		case typeInMobi: return false;
		}
		return false;
	}
	
	public void onPause() {};
	public void onResume() {};
	public void onDestroy() {};
	
	public boolean isAvailable() {
		for (int i=0;i<MAX_ADS;i++) {
			// Increments before testing, so the search starts at the slot after the current one.
			// For example, with indexAD at 0 the first slot tested is 1, the Unity Ads slot.
			if (isAvailable((++indexAD) % MAX_ADS)) return true;
		}
		
		return false;
	}

	/**
	 * Only stores the flag for the subclass to read, then shows the slot that indexAD points at.
	 */
	public void show(boolean bResetCoolTime) {
		this.bResetCoolTime = bResetCoolTime;
		
		switch((indexAD) % MAX_ADS) {
		case typeUnityAd: showUnityAds(); break;
		case typeVungle: {} break;
		case typeAdColony: {} break;
		case typeChartBoost : {} break;
		case typeInMobi: break;
		}
	}
	
	private void showUnityAds() {
		UnityAds.show((Activity)mContext, strUnityZoneID);
	}
	
	public abstract void onCompleted(boolean bSuccess);
}
