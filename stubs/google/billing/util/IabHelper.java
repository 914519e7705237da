// Stand-in for Google Play's in-app billing (google.billing.util.IabHelper), a billing service that
// is not rebuilt here. It answers unpaid: setup succeeds, the inventory holds no purchase and a
// purchase flow fails. Only a test's own call to setPaidForTest makes a SKU paid: then a purchase
// flow for it succeeds with the flow's developer payload, and the purchase is owned, listed in the
// inventory, until it is consumed. Callbacks come on the main looper; mAsyncInProgress is true
// from the start of an async call until flagEndAsync.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Google Play's codes for an error and for consuming what is not owned
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Set<String> sPaid = new HashSet<String>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	public boolean mDebugLog = false;
	public boolean mAsyncInProgress = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The key is ignored; the real helper uses it to check purchase signatures, and this stub
	 * checks none.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {}

	public static synchronized void setPaidForTest(String sku) {
		sPaid.add(sku);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("queryInventory");
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(sOwned);
		}
		finishAsync(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * act and requestCode are ignored and no screen opens; the real helper starts Google Play's
	 * purchase screen.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		final Purchase purchase;
		synchronized (IabHelper.class) {
			purchase = sPaid.contains(sku) ? new Purchase(sku, extraData) : null;
			if (purchase != null)
				sOwned.put(sku, purchase);
		}
		finishAsync(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(purchase != null ? new IabResult(0, "Success")
						: new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase failed: not paid"), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		final boolean bOwned;
		synchronized (IabHelper.class) {
			bOwned = sOwned.remove(purchase.getSku()) != null;
			if (bOwned)
				sPaid.remove(purchase.getSku());
		}
		finishAsync(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, bOwned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	// No purchase screen is started here, so no activity result is this helper's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	private void flagStartAsync(String operation) {
		if (mAsyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another is in progress.");
		mAsyncInProgress = true;
	}

	private void finishAsync(final Runnable callback) {
		mHandler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				callback.run();
			}
		});
	}
}
