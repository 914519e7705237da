package velnerel.lib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.Launch;

import static org.junit.Assert.*;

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
		assertFalse(ArmActivity.isAdExpired("CB", 0, true));
		ArmActivity.blockAds("CB", false);
		assertTrue(ArmActivity.isAdExpired("CB", 0, true));
	}

	@Test
	public void dueAdIsStampedOnlyWithUpdate() {
		assertTrue(ArmActivity.isAdExpired("Vungle", 30, false));
		assertTrue(ArmActivity.isAdExpired("Vungle", 30, true));
		assertFalse(ArmActivity.isAdExpired("Vungle", 30, false));
		assertTrue(ArmActivity.isAdExpired("Vungle", 0, false));
	}

	@Test
	public void negativeMinutesPostpone() {
		assertFalse(ArmActivity.isAdExpired("Ex", -30, true));
		assertFalse(ArmActivity.isAdExpired("Ex", 0, false));
		assertTrue(ArmActivity.isAdExpired("CB", 0, false));
	}

	@Test
	public void expiryChecksCbThenEx() {
		assertTrue(ArmActivity.isAdExpired(5));
		assertFalse(ArmActivity.isAdExpired("CB", 5, false));
		assertTrue(ArmActivity.isAdExpired("Ex", 5, false));
		assertTrue(ArmActivity.isAdExpired(5));
		assertFalse(ArmActivity.isAdExpired(5));
	}

	@Test
	public void firstInstallDelaysOnce() {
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
		assertTrue(ArmActivity.isTodayExpired("Daily", false));
		assertTrue(ArmActivity.isTodayExpired("Daily", true));
		assertFalse(ArmActivity.isTodayExpired("Daily", true));
	}
}
