/*
 * Exercises the Google-build MainActivity launched from the manifest. It first checks the start-up
 * wiring: the application class, the Unity player as the first content view, the static context
 * and handler in ArmActivity, and an analytics log line. It then covers the game-facing calls for
 * banner and interstitial ads, reward video, store links, sharing and the +1 button. Ad work is
 * observed through lines under the "Ads" log tag and through views added to the content frame.
 * Every call that posts work is followed by Launch.idle before asserting.
 */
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

import android.content.Intent;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.List;

import velnerel.Launch;
import velnerel.lib.ArmActivity;
import velnerel.lib.MSApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchFromManifest() throws Exception {
		MainActivity activity = Launch.activity();

		assertTrue(activity.getApplication() instanceof MSApplication);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// The static calls of ArmActivity reach this activity and its handler through these
		// fields.
		assertSame(activity, ArmActivity.mContext);
		assertSame(activity.handler, ArmActivity.mHandler);
		assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
	}

	/**
	 * Matches on a prefix, so "banner loadAd" alone counts loads of any unit id.
	 */
	private static int logged(String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			if (item.msg.startsWith(prefix))
				n++;
		return n;
	}

	/**
	 * Only direct children of the content frame are searched.
	 */
	private static <T extends View> List<T> added(MainActivity activity, Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i)))
				found.add(type.cast(content.getChildAt(i)));
		return found;
	}

	@Test
	public void bannerShowsHidesAndShowsAgain() throws Exception {
		MainActivity activity = Launch.activity();
		activity.ShowBanner(true);
		Launch.idle();
		List<AdView> shown = added(activity, AdView.class);
		assertEquals(1, shown.size());
		AdView banner = shown.get(0);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Exactly one load, using the banner unit id from def.
		assertEquals(1, logged("banner loadAd " + def.Admob_BannerUnitID));

		activity.ShowBanner(false);
		Launch.idle();
		assertEquals(View.GONE, banner.getVisibility());

		// Showing again reuses the hidden AdView: no second view is added and no second load is
		// made.
		activity.ShowBanner(true);
		Launch.idle();
		assertEquals(List.of(banner), added(activity, AdView.class));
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
		// Neither the show nor the prepare made before initializeBlockableAds, nor anything that
		// initialization posts, logs an interstitial line.
		assertEquals(0, logged("interstitial"));

		// The prepare made after initialization loads once, with the full-screen unit id from def.
		activity.PrepareNextInterstitial();
		Launch.idle();
		assertEquals(1, logged("interstitial loadAd " + def.Admob_FullScreenUnitID));

		// Showing logs one show and loads the next interstitial, bringing the loads to two.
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
		// Blocking "Ex" stops the prepared interstitial from showing.
		ArmActivity.blockAds("Ex", true);
		activity.ShowFullScreen();
		Launch.idle();
		assertEquals(0, logged("interstitial show"));

		// A second activity, launched while "Ex" is still blocked, loads nothing; the single load
		// counted came from the first activity.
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
		// No reward video is available before makeupVideoAds.
		assertFalse(activity.IsRewardVideoAvailable(false));
		activity.makeupVideoAds();
		Launch.idle();
		assertTrue(activity.IsRewardVideoAvailable(true));

		// After the Vungle expiry is postponed, the check with true fails while the check with
		// false still passes, so only the true form consults that expiry.
		ArmActivity.DelayExpireIfFirstInstall("Vungle", 10);
		assertFalse(activity.IsRewardVideoAvailable(true));
		assertTrue(activity.IsRewardVideoAvailable(false));

		activity.ShowRewardVideo(true);
		Launch.idle();
		// ShowRewardVideo sends exactly one message: EarnReward to Script:Game, with an empty
		// argument.
		assertEquals(List.of("Script:Game EarnReward "), Launch.unityMessages());
	}

	@Test
	public void storeLinksOpenGooglePlay() throws Exception {
		MainActivity activity = Launch.activity();
		// UpdateGame is an instance call, while goSearch and goURL are static and start their
		// intents through the activity that ArmActivity holds.
		activity.UpdateGame();
		ArmActivity.goSearch();
		ArmActivity.goURL("https://example.com/news");
		Launch.idle();
		// the latest start comes first
		String[] expected = { "https://example.com/news", "market://search?q=pub:EXAMPLESTUDIO", "market://details?id=velnerel.game.wcc.Google" };
		for (String uri : expected) {
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(uri, started.getDataString());
		}
	}

	@Test
	public void shareSendsNameAndStoreLink() throws Exception {
		MainActivity activity = Launch.activity();
		activity.Share();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=velnerel.game.wcc.Google", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void plusButtonShowsAtItsPlaceAndHides() throws Exception {
		MainActivity activity = Launch.activity();
		// Two shows before idling leave one button at the first position (10, 20). The later
		// position is not applied.
		activity.ShowPlusButton(true, 10, 20);
		activity.ShowPlusButton(true, 50, 60);
		Launch.idle();
		List<PlusOneButton> buttons = added(activity, PlusOneButton.class);
		assertEquals(1, buttons.size());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttons.get(0).getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(20, lp.topMargin);
		assertEquals(View.VISIBLE, buttons.get(0).getVisibility());
		activity.ShowPlusButton(false, 0, 0);
		Launch.idle();
		assertEquals(View.GONE, buttons.get(0).getVisibility());
	}
}
