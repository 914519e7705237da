package velnerel.game.wcc.Google;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.view.ViewGroup;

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
}
