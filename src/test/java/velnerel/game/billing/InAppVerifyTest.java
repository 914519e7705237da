/*
 * Checks InAppVerify against a BillingDaemon on the loopback port. A purchase signed with the
 * test's own RSA key is accepted and thanked for, and a signature of other data is rejected. A
 * missing daemon is a general failure, and an empty product id throws. Each test waits on an
 * Outcome latch for the callback, idles the main looper, and then reads the latest alert.
 */
package velnerel.game.billing;

import android.app.Activity;

import billingdaemon.BillingDaemon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import velnerel.Launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppVerifyTest {
	static final String JSON = "{\"productId\":\"wcc_2014_001\",\"developerPayload\":\"p\"}";

	BillingDaemon daemon;
	KeyPair keys;

	/**
	 * Counts down on the first callback, whether onReady or onResult, so one Outcome serves a
	 * single report.
	 */
	class Outcome implements InAppVerify.InAppProcess {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Left null when onReady came first, which is how a test tells the ready signal apart from
		 * a result.
		 */
		Boolean bSuccess;

		public void onReady() {
			done.countDown();
		}

		public void onResult(InAppVerify ver, boolean bSuccess) {
			this.bSuccess = bSuccess;
			done.countDown();
		}

		/**
		 * Waits up to 20 seconds for the callback, then idles the main looper so the work posted
		 * there has run before any assertion.
		 */
		Outcome await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
			Launch.idle();
			return this;
		}
	}

	/**
	 * Closing the server socket makes accept fail and ends the daemon's run loop, which frees the
	 * port for the next test's daemon.
	 */
	@After
	public void stopDaemon() throws Exception {
		if (daemon != null)
			daemon.close();
	}

	/**
	 * A fresh key pair is made for each test: the daemon gets only the public half, and sign uses
	 * the private half. With bDaemon false, nothing listens on the port.
	 */
	private InAppVerify verifier(boolean bDaemon) throws Exception {
		if (bDaemon) {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			daemon = new BillingDaemon(BillingDaemon.PORT, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
			new Thread(daemon).start();
		}
		Activity activity = Launch.activity();
		InAppVerify ver = new InAppVerify(NetworkResponse.GameType.CPZ, activity, true);
		ver.setParam("wcc_2014_001", "Gold", 2200);
		return ver;
	}

	private String sign(String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signedPurchaseIsVerified() throws Exception {
		InAppVerify ver = verifier(true);
		Outcome outcome = new Outcome();
		ver.requestBilling(outcome);
		// A null bSuccess shows that requestBilling answered through onReady, not with a result.
		assertNull(outcome.await().bSuccess);

		Outcome verified = new Outcome();
		// The callback is replaced through cb directly, so the purchase result opens a fresh latch
		// rather than the spent one.
		ver.cb = verified;
		ver.onItemPurchaseComplete(JSON, sign(JSON));
		assertTrue(verified.await().bSuccess);
		assertEquals("Thank you for purchasing Gold.", alertMessage());
	}

	@Test
	public void wrongSignatureFails() throws Exception {
		InAppVerify ver = verifier(true);
		Outcome outcome = new Outcome();
		ver.cb = outcome;
		// This is a valid signature, but of "{}" rather than of JSON, so the daemon's check fails.
		ver.onItemPurchaseComplete(JSON, sign("{}"));
		assertFalse(outcome.await().bSuccess);
		assertEquals(RuntimeEnvironment.getApplication().getString(velnerel.game.closing.R.string.InAppResult4), alertMessage());
	}

	@Test
	public void noDaemonIsGeneralFailure() throws Exception {
		InAppVerify ver = verifier(false);
		Outcome outcome = new Outcome();
		ver.requestBilling(outcome);
		assertFalse(outcome.await().bSuccess);
		assertEquals(RuntimeEnvironment.getApplication().getString(velnerel.game.closing.R.string.InAppResult3), alertMessage());
	}

	@Test
	public void emptyPidThrows() throws Exception {
		InAppVerify ver = verifier(false);
		// An empty product id makes requestBilling throw at once, with the message "Empty PID".
		ver.setParam("", "Gold", 2200);
		try {
			ver.requestBilling(new Outcome());
			fail();
		} catch (RuntimeException e) {
			assertEquals("Empty PID", e.getMessage());
		}
	}
}
