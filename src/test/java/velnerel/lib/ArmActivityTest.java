/*
 * Tests ArmActivity's services on the launched activity. These cover the ad-expiry bookkeeping
 * kept per network name ("CB", "Ex", "Vungle"), the once-a-day check, and the web popup. They also
 * cover gallery and camera results delivered to an MSUriReciever, dialing, the handler-driven
 * wait, toast and alert dialogs, device and package facts, and killing background processes. The
 * expiry tests are sequences: isAdExpired with update true records a stamp, and later calls
 * measure the minutes from it, so the order of calls within each test matters.
 */
package velnerel.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import velnerel.Launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArmActivityTest {
	ArmActivity activity;

	@Before
	public void launch() throws Exception {
		activity = Launch.activity();
	}

	@Test
	public void blockedAdIsNeverExpired() {
		assertFalse(ArmActivity.isAdBlocked("CB"));
		ArmActivity.blockAds("CB", true);
		assertTrue(ArmActivity.isAdBlocked("CB"));
		// While blocked, even a zero-minute check answers not expired; unblocking restores the
		// normal answer.
		assertFalse(ArmActivity.isAdExpired("CB", 0, true));
		ArmActivity.blockAds("CB", false);
		assertTrue(ArmActivity.isAdExpired("CB", 0, true));
	}

	@Test
	public void dueAdIsStampedOnlyWithUpdate() {
		// Unstamped, Vungle is due; checking with update answers due and stamps it. Within 30
		// minutes of the stamp it is not due, and a zero-minute window makes it due at once.
		assertTrue(ArmActivity.isAdExpired("Vungle", 30, false));
		assertTrue(ArmActivity.isAdExpired("Vungle", 30, true));
		assertFalse(ArmActivity.isAdExpired("Vungle", 30, false));
		assertTrue(ArmActivity.isAdExpired("Vungle", 0, false));
	}

	@Test
	public void negativeMinutesPostpone() {
		// After -30 with update, "Ex" is not due even for a zero window, while "CB", never
		// stamped, is.
		assertFalse(ArmActivity.isAdExpired("Ex", -30, true));
		assertFalse(ArmActivity.isAdExpired("Ex", 0, false));
		assertTrue(ArmActivity.isAdExpired("CB", 0, false));
	}

	@Test
	public void expiryChecksCbThenEx() {
		// The one-argument form checks CB, then Ex. The first call finds CB due and stamps only
		// CB, leaving Ex due. The second finds CB fresh, so it falls through to Ex and stamps it.
		// The third finds both fresh.
		assertTrue(ArmActivity.isAdExpired(5));
		assertFalse(ArmActivity.isAdExpired("CB", 5, false));
		assertTrue(ArmActivity.isAdExpired("Ex", 5, false));
		assertTrue(ArmActivity.isAdExpired(5));
		assertFalse(ArmActivity.isAdExpired(5));
	}

	@Test
	public void firstInstallDelaysOnce() {
		// The delay takes effect on a network that has no stamp yet ("CB" here). For "Ex", stamped
		// just before, it changes nothing.
		ArmActivity.DelayExpireIfFirstInstall("CB", 10);
		assertFalse(ArmActivity.isAdExpired("CB", 0, false));
		ArmActivity.isAdExpired("Ex", 0, true);
		ArmActivity.DelayExpireIfFirstInstall("Ex", 10);
		assertTrue(ArmActivity.isAdExpired("Ex", 0, false));
	}

	@Test
	public void todayExpiresOncePerDay() {
		// android.text.format.Time reads Robolectric's clock, which starts at 1970
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// An unstamped day is due; with update it is still due and gets stamped. A second check
		// the same day is not due.
		assertTrue(ArmActivity.isTodayExpired("Daily", false));
		assertTrue(ArmActivity.isTodayExpired("Daily", true));
		assertFalse(ArmActivity.isTodayExpired("Daily", true));
	}

	@Test
	public void webWindowOpensSizedAndCloses() {
		activity.OpenWebWindow("https://example.com/event", 10, 20, 300, 200);
		Launch.idle();
		Dialog popup = activity.popupWebView;
		assertTrue(popup.isShowing());
		// The popup window takes the given width and height. Its content layout holds the WebView
		// first and a ProgressBar second.
		assertEquals(300, popup.getWindow().getAttributes().width);
		assertEquals(200, popup.getWindow().getAttributes().height);
		ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) layout.getChildAt(0);
		assertTrue(layout.getChildAt(1) instanceof ProgressBar);
		assertEquals("https://example.com/event", shadowOf(web).getLastLoadedUrl());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:abc"));
		assertEquals("http://www.youtube.com/v/abc", shadowOf(activity).getNextStartedActivity().getDataString());

		// An empty URL closes the open popup instead of opening one.
		activity.OpenWebWindow("", 0, 0, 0, 0);
		assertFalse(popup.isShowing());
	}

	/** The media store's scan, which Android runs for a file:// capture target of an app that targets SDK 22. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
			return out;
		}

		/**
		 * The other operations are inert: no rows, no type, nothing written.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void photosComeBackToTheReceiver() {
		// Registers MediaScan under the media store authority, so calls to that authority reach
		// it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		final List<Uri> received = new ArrayList<Uri>();
		MSUriReciever receiver = new MSUriReciever() {
			public void onReceive(Uri uri) {
				received.add(uri);
			}
		};
		ArmActivity.openGallery(receiver);
		Launch.idle();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick asks for any image type. The Uri in the result's data goes to the receiver
		// unchanged.
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(activity).receiveResult(pick, ArmActivity.RESULT_OK, new Intent().setData(picked));

		// The camera runs twice. RESULT_OK delivers the fixed capture file, named after the
		// package with "_tmp.jpg", in the public DCIM folder. RESULT_CANCELED delivers null. The
		// result data is null both times, so the capture Uri does not come from the returned
		// intent.
		for (int resultCode : new int[] { ArmActivity.RESULT_OK, ArmActivity.RESULT_CANCELED }) {
			ArmActivity.takePicture(receiver);
			Launch.idle();
			Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			shadowOf(activity).receiveResult(capture, resultCode, null);
		}
		// Receiver calls arrive in request order: the pick, the capture, then the cancelled
		// capture.
		assertEquals(picked, received.get(0));
		assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"velnerel.game.wcc.Google_tmp.jpg")), received.get(1));
		assertNull(received.get(2));
	}

	@Test
	public void callPhoneDials() {
		ArmActivity.callPhone("0212345678");
		Launch.idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// ACTION_CALL places the call directly with the tel: number, rather than opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
	}

	@Test
	public void uiMessagesShowAndHide() {
		ArmActivity.showWait(true);
		Launch.idle();
		Dialog spinner = activity.dlgProgress;
		assertTrue(spinner.isShowing());
		// Hiding dismisses the spinner and also sets dlgProgress to null.
		ArmActivity.showWait(false);
		Launch.idle();
		assertFalse(spinner.isShowing());
		assertNull(activity.dlgProgress);

		// SHOW_SIMPLEDIALOG shows obj as a toast, and SHOW_DIALOG shows it as an alert message.
		ArmActivity.mHandler.sendMessage(Message.obtain(ArmActivity.mHandler, ArmActivity.SHOW_SIMPLEDIALOG, "Saved"));
		ArmActivity.mHandler.sendMessage(Message.obtain(ArmActivity.mHandler, ArmActivity.SHOW_DIALOG, "New event"));
		Launch.idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("New event", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// With arg1 set to 1 and an empty obj, SHOW_WAITDIALOG shows a progress dialog with the
		// loading text from resources.
		Message wait = Message.obtain(ArmActivity.mHandler, ArmActivity.SHOW_WAITDIALOG, "");
		wait.arg1 = 1;
		ArmActivity.mHandler.sendMessage(wait);
		Launch.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(velnerel.game.wcc.Google.R.string.ms_msg_Loading), shadowOf(progress).getMessage().toString());
		// Robolectric's removeDialog forgets the dialog without dismissing it; a new show builds another
		ArmActivity.mHandler.sendMessage(Message.obtain(ArmActivity.mHandler, ArmActivity.SHOW_WAITDIALOG, ""));
		// A non-empty obj replaces the default loading text.
		Message again = Message.obtain(ArmActivity.mHandler, ArmActivity.SHOW_WAITDIALOG, "Saving");
		again.arg1 = 1;
		ArmActivity.mHandler.sendMessage(again);
		Launch.idle();
		ProgressDialog fresh = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertNotSame(progress, fresh);
		assertEquals("Saving", shadowOf(fresh).getMessage().toString());
	}

	@Test
	public void deviceAndAppFacts() {
		// getCountry reads the network country ISO that is set here on the telephony service.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		assertEquals("kr", ArmActivity.getCountry());
		assertEquals(Locale.getDefault().toString(), ArmActivity.getLocale());
		assertEquals("1", activity.getVersionCode());
		assertEquals("1.0", activity.getVersionName());
		assertEquals(4, activity.getMarket());
		assertTrue(ArmActivity.isInstalledPackage("velnerel.game.wcc.Google"));
		assertFalse(ArmActivity.isInstalledPackage("velnerel.game.none"));
		// True for the app's own launch intent, which resolves, and false for an action that
		// nothing handles.
		assertTrue(ArmActivity.isIntentAvailable(activity, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())));
		assertFalse(ArmActivity.isIntentAvailable(activity, new Intent("velnerel.NO_SUCH_ACTION")));
		ArmActivity.doVibration(150);
		assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		MSApplication app = (MSApplication) activity.getApplication();
		// The application hands back the same tracker on every call.
		assertSame(app.getDefaultTracker(), app.getDefaultTracker());
	}

	@Test
	public void killListOverridesKeepList() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Each row holds a keep entry, a kill entry and the package expected to be killed, where
		// null means no list or no kill. A keep match spares the process. When the kill entry
		// "Kept" is also given, it still catches "com.kept.app" despite the differing case. With
		// neither list, the process is killed.
		String[][] keepKillExpected = { { "kept", null, null }, { "kept", "Kept", "com.kept.app" }, { null, null, "com.kept.app" } };
		for (String[] row : keepKillExpected) {
			// Killing with null first clears the package that the previous row recorded.
			am.killBackgroundProcesses(null);
			ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.kept.app", 1, new String[] { "com.kept.app" });
			List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
			procs.add(proc);
			shadowOf(am).setProcesses(procs);
			activity.killBackgroundProcess(row[0] == null ? null : new String[] { row[0] }, row[1] == null ? null : new String[] { row[1] });
			assertEquals(row[2], shadowOf(am).getBackgroundPackage());
		}
	}
}
