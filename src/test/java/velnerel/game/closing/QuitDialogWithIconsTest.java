/*
 * Tests the quit dialog that the back key opens. Its body is scaled to the screen at a fixed
 * 360:300 aspect, and nine distinct other-app icons and both buttons fit inside it. Cancel only
 * dismisses, while OK finishes the activity. An icon opens the installed app, or else its market
 * page, and finishes the activity in both cases.
 */
package velnerel.game.closing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import velnerel.Launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuitDialogWithIconsTest {
	Activity activity;
	QuitDialogWithIcons dialog;

	/**
	 * Runs before each test, so every test starts with the dialog showing. The idle call runs
	 * whatever the key press posted.
	 */
	@Before
	public void pressBack() throws Exception {
		activity = Launch.activity();
		activity.onBackPressed();
		Launch.idle();
		dialog = (QuitDialogWithIcons) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void bodyScalesAndNineOtherAppsShow() {
		ViewGroup body = (ViewGroup) dialog.findViewById(R.id.body);
		ViewGroup.LayoutParams lp = body.getLayoutParams();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float ratio = 360f / 300f;
		// Height is 75% of screen height, at least 240, but capped so the width stays within 75%
		// of screen width. On a 480×800 screen, 600 is capped at 480×0.75/1.2 = 300, giving 300
		// high and 360 wide.
		assertEquals((int) Math.min(Math.max(dm.heightPixels * 0.75f, 240), dm.widthPixels * 0.75f / ratio), lp.height);
		assertEquals((int) (lp.height * ratio), lp.width);

		Set<String> apps = new HashSet<String>();
		// Walks the ids numerically, which assumes app1 to app9 are consecutive. The Set makes a
		// repeated tag drop the count below 9.
		for (int id = R.id.app1; id <= R.id.app9; ++id)
			apps.add((String) dialog.findViewById(id).getTag());
		assertEquals(9, apps.size());
		assertFalse(apps.contains("velnerel.game.wcc.Google"));

		// Laid out, every icon and both buttons lie inside the scaled body.
		Rect inBody = new Rect(0, 0, body.getWidth(), body.getHeight());
		assertEquals(lp.height, inBody.height());
		int[] ids = { R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6, R.id.app7,
				R.id.app8, R.id.app9, R.id.OK, R.id.Cancel };
		for (int id : ids) {
			View v = body.findViewById(id);
			Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
			// Maps the child's bounds into body coordinates, since a child may sit inside a nested
			// layout.
			body.offsetDescendantRectToMyCoords(v, r);
			String where = v.getResources().getResourceEntryName(id) + " at " + r + " in " + inBody;
			// Rect.contains accepts an empty rectangle that lies inside, so a collapsed view is
			// caught here first.
			assertFalse(where, r.isEmpty());
			assertTrue(where, inBody.contains(r));
		}
	}

	@Test
	public void okFinishesAndCancelDismisses() {
		// Cancel comes first because OK finishes the activity.
		dialog.findViewById(R.id.Cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.OK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void iconOpensMarketPage() {
		String app = (String) dialog.findViewById(R.id.app1).getTag();
		// With no launcher registered for the tagged package, the click opens its market details
		// page.
		dialog.findViewById(R.id.app1).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + app, market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void iconOpensInstalledApp() {
		String app = (String) dialog.findViewById(R.id.app2).getTag();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = app;
		// Registers a launcher activity for the package, so the click resolves to it and starts
		// the app instead of the market page.
		info.activityInfo.name = app + ".Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app), info);
		dialog.findViewById(R.id.app2).performClick();
		assertEquals(app + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
