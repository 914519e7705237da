/*
 * Shared helpers for the Robolectric tests. They launch the manifest's launcher activity, collect
 * what the app sent to Unity from the log, and run pending main-looper work before a test asserts.
 */
package velnerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does: the launcher activity that the manifest names, from its intent. */
public class Launch {
	public static <T extends Activity> ActivityController<T> controller() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is looked up by the name in the launch intent's component, so no test has to
		// name an activity class; the cast to T is unchecked.
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(main.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, main).setup();
	}

	public static <T extends Activity> T activity() throws ClassNotFoundException {
		return Launch.<T>controller().get();
	}

	/** What the game was sent, as the Unity stand-in logs it: "object method message". */
	public static List<String> unityMessages() {
		List<String> sent = new ArrayList<String>();
		// Every line under the "Unity" tag is taken to start with "UnitySendMessage ", and that
		// prefix is cut off.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			sent.add(item.msg.substring("UnitySendMessage ".length()));
		return sent;
	}

	/**
	 * Posts to a Handler only take effect in these tests once this runs the tasks due on the main
	 * looper.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
