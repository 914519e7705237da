/*
 * Runs MakeMoney purchases on the launched MainActivity against the billing helper and reads each
 * outcome from the messages sent to Script:Game. An unpaid product ends in an alert and a -1 code.
 * A paid product is consumed and reported as the purchase JSON, the MakeMoney argument and a third
 * field, joined by backspace characters. An owned purchase is consumed with its earlier payload,
 * and a purchase of another product or payload is refused. IabHelper.setPaidForTest marks the
 * products the helper treats as paid.
 */
package velnerel.lib;

import android.app.AlertDialog;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import velnerel.Launch;
import velnerel.game.wcc.Google.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
	@Test
	public void unpaidPurchaseFailsWithAlert() throws Exception {
		MainActivity activity = Launch.activity();
		activity.MakeMoney(0);
		Launch.idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("In-Apps billing failed."));
		assertEquals(List.of("Script:Game dighehsqjfdjTek -1"), Launch.unityMessages());
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() throws Exception {
		MainActivity activity = Launch.activity();
		IabHelper.setPaidForTest("wcc_2014_002");
		// MakeMoney(1) buys wcc_2014_002, which has been marked paid just above.
		activity.MakeMoney(1);
		Launch.idle();

		List<String> sent = Launch.unityMessages();
		assertEquals(1, sent.size());
		// Split on "\b", the backspace character, into the JSON, the MakeMoney argument and a
		// non-empty third field.
		String[] parts = sent.get(0).substring("Script:Game GoogleInAppResult ".length()).split("\b");
		assertTrue(parts[0].contains("\"productId\":\"wcc_2014_002\""));
		assertTrue(parts[0].contains("\"developerPayload\":\"" + BillingActivity.tmpProxy.strItemName + "\""));
		assertEquals("1", parts[1]);
		assertFalse(parts[2].isEmpty());
		// Consumption removes the purchase from the inventory.
		assertFalse(inventory(activity).hasPurchase("wcc_2014_002"));
	}

	@Test
	public void ownedPurchaseIsConsumedWithoutNewFlow() throws Exception {
		MainActivity activity = Launch.activity();
		IabHelper.setPaidForTest("wcc_adsfree");
		// An earlier flow on a separate helper leaves wcc_adsfree owned, with its own payload,
		// before MakeMoney runs.
		new IabHelper(activity, "").launchPurchaseFlow(activity, "wcc_adsfree", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {}
		}, "earlier payload");
		Launch.idle();

		activity.MakeMoney(4);
		Launch.idle();

		List<String> sent = Launch.unityMessages();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).contains("\"developerPayload\":\"earlier payload\""));
		// The owned purchase is reported with its earlier payload and argument 4, rather than
		// being bought again.
		assertTrue(sent.get(0).contains("\b4\b"));
		assertFalse(inventory(activity).hasPurchase("wcc_adsfree"));
	}

	@Test
	public void purchaseOfOtherSkuOrPayloadIsNotBought() throws Exception {
		MainActivity activity = Launch.activity();
		activity.MakeMoney(0);
		Launch.idle();

		// Each purchase differs from the proxy in one way: another product, or the same product
		// with another payload.
		for (Purchase other : new Purchase[] { new Purchase("wcc_2014_002", "p"), new Purchase("wcc_2014_001", "other") }) {
			MSStoreProxy proxy = new MSStoreProxy();
			proxy.strPID = "wcc_2014_001";
			proxy.strItemName = "p";
			BillingActivity.tmpProxy = proxy;
			((BillingActivity) activity).mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), other);
			Launch.idle();
			assertNull(BillingActivity.tmpProxy);
		}
		List<String> sent = Launch.unityMessages();
		// One -1 comes from the unpaid MakeMoney(0), and one from each refused purchase.
		assertEquals(List.of("Script:Game dighehsqjfdjTek -1", "Script:Game dighehsqjfdjTek -1", "Script:Game dighehsqjfdjTek -1"), sent);
	}

	/**
	 * Queries through a new helper. The result is read after idling, so the query must finish on
	 * the main looper, or found[0] stays null.
	 */
	private static Inventory inventory(MainActivity activity) {
		final Inventory[] found = new Inventory[1];
		new IabHelper(activity, "").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				found[0] = inv;
			}
		});
		Launch.idle();
		return found[0];
	}
}
