package velnerel.game.wcc.Google;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import velnerel.Launch;
import velnerel.lib.ArmActivity;
import velnerel.lib.MSApplication;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchFromManifest() throws Exception {
		MainActivity activity = Launch.activity();

		assertTrue(activity.getApplication() instanceof MSApplication);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertSame(activity, ArmActivity.mContext);
		assertSame(activity.handler, ArmActivity.mHandler);
		assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
	}

	private static int logged(String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			if (item.msg.startsWith(prefix))
				n++;
		return n;
	}

	private static List<AdView> banners(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<AdView> found = new ArrayList<AdView>();
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView)
				found.add((AdView) content.getChildAt(i));
		return found;
	}

	@Test
	public void bannerShowsHidesAndShowsAgain() throws Exception {
		MainActivity activity = Launch.activity();
		activity.ShowBanner(true);
		Launch.idle();
		List<AdView> shown = banners(activity);
		assertEquals(1, shown.size());
		AdView banner = shown.get(0);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, logged("banner loadAd " + def.Admob_BannerUnitID));

		activity.ShowBanner(false);
		Launch.idle();
		assertEquals(View.GONE, banner.getVisibility());

		activity.ShowBanner(true);
		Launch.idle();
		assertEquals(List.of(banner), banners(activity));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, logged("banner loadAd"));
	}

	@Test
	public void interstitialLoadsShowsAndLoadsNext() throws Exception {
		MainActivity activity = Launch.activity();
		activity.ShowFullScreen();
		activity.PrepareNextInterstitial();
		activity.initializeBlockableAds();
		Launch.idle();
		assertEquals(0, logged("interstitial"));

		activity.PrepareNextInterstitial();
		Launch.idle();
		assertEquals(1, logged("interstitial loadAd " + def.Admob_FullScreenUnitID));

		activity.ShowFullScreen();
		Launch.idle();
		assertEquals(1, logged("interstitial show"));
		assertEquals(2, logged("interstitial loadAd"));
	}

	@Test
	public void blockedInterstitialDoesNothing() throws Exception {
		MainActivity activity = Launch.activity();
		activity.initializeBlockableAds();
		activity.PrepareNextInterstitial();
		Launch.idle();
		ArmActivity.blockAds("Ex", true);
		activity.ShowFullScreen();
		Launch.idle();
		assertEquals(0, logged("interstitial show"));

		MainActivity blocked = Launch.activity();
		blocked.initializeBlockableAds();
		blocked.PrepareNextInterstitial();
		blocked.ShowFullScreen();
		Launch.idle();
		assertEquals(1, logged("interstitial loadAd"));
	}

	@Test
	public void rewardVideoPlaysAndEarnsReward() throws Exception {
		MainActivity activity = Launch.activity();
		assertFalse(activity.IsRewardVideoAvailable(false));
		activity.makeupVideoAds();
		Launch.idle();
		assertTrue(activity.IsRewardVideoAvailable(true));

		ArmActivity.DelayExpireIfFirstInstall("Vungle", 10);
		assertFalse(activity.IsRewardVideoAvailable(true));
		assertTrue(activity.IsRewardVideoAvailable(false));

		activity.ShowRewardVideo(true);
		Launch.idle();
		assertEquals(List.of("Script:Game EarnReward "), Launch.unityMessages());
	}
}
