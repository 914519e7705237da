/*
 * Gives the Unity game entry points for monetisation and sharing: a bottom banner, an
 * interstitial, a rewarded video, a +1 button, a share sheet and purchases through
 * showPurchaseDialog. Most methods that touch views or ad objects post their work with
 * runOnUiThread, so the game may call them from another thread. The interstitial runs in a cycle:
 * initializeBlockableAds creates it, PrepareNextInterstitial loads it, ShowFullScreen shows it
 * once loaded, and closing it starts the next load. The lifecycle methods forward pause, resume
 * and destroy to the banner and the video helper.
 */
package velnerel.game.wcc.Google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

import velnerel.lib.ArmActivity;
import velnerel.lib.MSStoreProxy;
import velnerel.lib.VideoInterstitials;

import ru.lenovo.banner_2;

public class MainActivity extends ArmActivity {
    
	private PlusOneButton mPlusButton;
	private VideoInterstitials myVI;
	private AdView mAdView;
	
	private InterstitialAd interstitialAdmob;
	/**
	 * One request, built when the activity is constructed, is reused for every banner and
	 * interstitial load.
	 */
	AdRequest myRequest = new AdRequest.Builder().build();
	int iAdsTerm = 0;
	
	/**
	 * Static, so one value serves every instance; 1 selects the AsiaDigi product codes in
	 * MakeMoney, and any other value selects the default codes.
	 */
	public static int retailMode = 0;

	/**
	 * With bCheckExpired false the interval check is skipped; otherwise isAdExpired for the Vungle
	 * key and def.VungleInterval must also pass. The video helper must exist and report an ad
	 * available; the null test short-circuits before isAvailable.
	 */
	public boolean IsRewardVideoAvailable(boolean bCheckExpired)
	{
		return (!bCheckExpired || isAdExpired("Vungle", def.VungleInterval, false))
				&& myVI != null && myVI.isAvailable();
	}

	@Override
	public void MakeMoney(int nType)
	{
		// nType indexes both the price table and the product code table in def, so it must be a
		// valid index into each.
		MSStoreProxy proxy = new MSStoreProxy();
		proxy.nType = nType;
		proxy.nPrice = def.nPriceCashItem[nType];
		if (retailMode == 1)
			proxy.strPID = def.strCodeCashItem4AsiaDigi[nType];
		else
			proxy.strPID = def.strCodeCashItem[nType];
		showPurchaseDialog(proxy);
	}

	public void PrepareNextInterstitial()
	{
		// These checks run on the calling thread; the load itself is posted to the UI thread.
		if (isAdBlocked("Ex") || interstitialAdmob == null || myRequest == null)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// Skipping the load while an ad is loaded or already loading keeps repeated
					// calls from restarting it.
					if (!interstitialAdmob.isLoaded() && !interstitialAdmob.isLoading())
						interstitialAdmob.loadAd(myRequest);
				}
				catch (Throwable ex)
				{
					Log.d("interstitialAdmob", "Loading error" + ex.toString());
				}
			}
		});
	}

	@SuppressLint("RtlHardcoded") 
	public void ShowPlusButton(final boolean bShow, final int x, final int y) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				if (bShow) {
					// The button is created and added only on the first show; later calls
					// re-initialize and show it, so a new x and y has no effect after that.
					if (mPlusButton == null) {
						mPlusButton = new PlusOneButton(MainActivity.this);
						mPlusButton.setAnnotation(PlusOneButton.ANNOTATION_INLINE);
						mPlusButton.setSize(PlusOneButton.SIZE_STANDARD); 		
						Display display = getWindowManager().getDefaultDisplay();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// Margins are x on the left, y on the top, a quarter of the display width
						// on the right and 1 pixel below, with the button anchored top-left.
						params.setMargins(x, y, (int) (display.getWidth() * 0.25), 1);

						params.gravity = Gravity.TOP | Gravity.LEFT;

						addContentView(mPlusButton, params);
					}				
					mPlusButton.initialize("http://market.android.com/details?id="	+ PID, 0);
					mPlusButton.setVisibility(View.VISIBLE);
				
				} else if (mPlusButton != null) {
					mPlusButton.setVisibility(View.GONE);
				}
				
			}
		});
	}	
	
	public void ShowAdActivity()
	{
	}
	
	public void ShowBanner(final boolean bShow) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (bShow)
				{
					// The banner is built and loaded only on the first show, full width at the
					// bottom; later shows just make it visible and resume it, while hiding sets it
					// GONE and pauses it.
					if (mAdView == null)
					{
						mAdView = new AdView(MainActivity.this);
					    mAdView.setBackgroundColor(Color.TRANSPARENT);					    
						mAdView.setAdUnitId(def.Admob_BannerUnitID);						
						mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
						mAdView.loadAd(myRequest);
						
						FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						bp.gravity = Gravity.BOTTOM;						
						
						addContentView(mAdView, bp);						
					}
					
					mAdView.setVisibility(View.VISIBLE);
					mAdView.resume();				
				}
				else
				{
					if (mAdView != null)
					{
						mAdView.setVisibility(View.GONE);
						mAdView.pause();
					}
				}				
			}
		});		
	}	
	
	public void Share()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				"https://play.google.com/store/apps/details?id=velnerel.game.wcc.Google");
		startActivity(Intent.createChooser(sharingIntent, "Share via"));		
	}
	
	public void ShowFullScreen()
	{
		if (isAdBlocked("Ex"))
			return;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the interstitial only once a load has finished; otherwise nothing happens
				// and no load is started here.
				if (interstitialAdmob != null && interstitialAdmob.isLoaded())
				{
					interstitialAdmob.show();
				}
			}
		});
	}

	public void ShowRewardVideo(final boolean bResetCoolTime)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myVI != null)
					myVI.show(bResetCoolTime);
			}
		});
	}

	@Override
	public void UpdateGame()
	{
		goDownload(PID);
	}

	public void initializeBlockableAds() {
		
		
		if (isAdBlocked("Ex"))
			return;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{					
					// Only the ad object and its listener are created here, and loading waits for
					// PrepareNextInterstitial. If construction throws, the field stays null and
					// the show and prepare methods then do nothing.
					if (interstitialAdmob == null)
					{
						interstitialAdmob = new InterstitialAd(MainActivity.this);
						interstitialAdmob.setAdUnitId(def.Admob_FullScreenUnitID);
						interstitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();
								// Reloading on close keeps the next interstitial ready for
								// ShowFullScreen.
								PrepareNextInterstitial();
							}							
						});						
					}		
				}
				catch(Exception ex)
				{;}									
			}
		});
	}
	
	/**
	 * Touches SDK objects directly, so callers off the UI thread should use makeupVideoAds; the
	 * helper is created once, but initUnityAds runs on every call.
	 */
	public void _makeupVideoAds()
	{
		if (myVI == null)
		{
			myVI = new VideoInterstitials(this) {
				@Override
				public void onCompleted(boolean completed) {
					// Only a completed view rewards the player, through an EarnReward message to
					// the Unity object named Script:Game.
					if (completed)						
						UnityPlayer.UnitySendMessage("Script:Game", "EarnReward", "");					
				};
			};
		}
		
		if (myVI != null)
		{
			try
			{
				myVI.initUnityAds(def.UnityAdsID, "rewardedVideoZone");
			}
			catch (Exception ex)
			{
				;
			}
		}
	}

	public void makeupVideoAds()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_makeupVideoAds();
			}
		});
	}
	
	@Override
	public int getMarket()
	{
		return def.TargetMarket;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
		public void onCreate(Bundle savedInstanceState) {

			banner_2.lenovo(this);
			// Authentication is on only in release builds, where BuildConfig.DEBUG is false.
			bDoArmAuthentication = !BuildConfig.DEBUG;
			
			AID = "";
			PID = "velnerel.game.wcc.Google";
			CID = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
			
			super.onCreate(savedInstanceState);
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				 // The thread policy is replaced with one that permits all operations, including
				 // network access on the main thread.
				 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				 StrictMode.setThreadPolicy(policy);				
			}	

		}
				
		  @Override
		protected void onResume() {
			super.onResume();
							
			if (myVI != null)						
				myVI.onResume();
			
			// A banner that the game has hidden stays paused.
			if (mAdView != null && mAdView.getVisibility() == View.VISIBLE)
				mAdView.resume();
			
			if (mPlusButton != null)
				mPlusButton.initialize("https://market.android.com/details?id=" + PID, 0);
		  }		
		
		@Override
		protected void onPause() {
			super.onPause();
			
			// The banner is paused whether or not it is visible; onResume resumes it only when it
			// is visible.
			if (mAdView != null)
				mAdView.pause();
			
			if (myVI != null)						
				myVI.onPause();
			
		}
	
		@Override
		protected void onDestroy() {
			super.onDestroy();		
						
			if (mAdView != null)
				mAdView.destroy();			
			
			if (myVI != null)						
				myVI.onDestroy();
				
			
		}
			

		@Override
		public void onBackPressed() {
			super.onBackPressed();		
		}
		
}
