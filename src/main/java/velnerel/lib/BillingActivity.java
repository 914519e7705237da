/*
 * Runs a consumable in-app purchase through IabHelper for an MSStoreProxy caller. runBillService
 * creates and sets up the helper on first use. bill then stores the proxy in tmpProxy, tags it
 * with a random payload and queries the inventory. An owned SKU is consumed straight away;
 * otherwise the purchase flow is launched, and its result must match the SKU and payload before it
 * is consumed. A successful consume reports to the proxy, while failures show a dialog and close
 * the proxy through releaseBillconn. killBackgroundProcess is a separate utility.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingActivity extends Activity {
	public static String AID = "";
	public static String CID = "";
	public static String PID = "";
	public static MSStoreProxy tmpProxy = null;
	public static boolean bInitChecked = false;
	
	IabHelper mHelper = null;
	/**
	 * Message for the failure dialogs. bill resets it to a generic text, and it is replaced by the
	 * detailed result only when the helper's debug log flag is set.
	 */
	static String resMsg;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Callbacks can arrive after onDestroy has disposed and cleared the helper, so they
			// stop here.
			if (mHelper == null) return;

			if (result.isFailure()) {
				// Response -1005 closes the proxy without a dialog; any other failure shows resMsg
				// first.
				if (result.getResponse() == -1005) {
					releaseBillconn();
				}
				else {
					if (mHelper.mDebugLog) resMsg = "Error purchasing: " + result;
					showDialog(resMsg);
					
					releaseBillconn();
				}
				return;
			}
			else if (tmpProxy == null) {}
			else if (!purchase.getSku().equals(tmpProxy.strPID)||!purchase.getDeveloperPayload().equals(tmpProxy.strItemName)) {
				releaseBillconn();
			} else {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) return ;

			if (result.isSuccess()) {
				// On success, bSuccess is set and onClose(true) is called, but tmpProxy stays set
				// until bill replaces it.
				if (tmpProxy != null) {
					tmpProxy.bSuccess = true;
					tmpProxy.onItemPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
					tmpProxy.onClose(true);
				}
			} else {
				if (mHelper.mDebugLog) resMsg = "Error purchasing: " + result;
				showDialog(resMsg);

				releaseBillconn();
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
	= new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Clears the helper's in-progress flag before the consume or purchase starts another
			// async operation; runBillService checks that flag through mAsyncInProgress.
			if (mHelper != null) mHelper.flagEndAsync();

			if (result.isFailure()) {
				if (mHelper.mDebugLog) resMsg = "Error purchasing: " + result;
				showDialog(resMsg);
				releaseBillconn();
			} else { 
				// A purchase of this SKU that is still in the inventory is consumed and delivered
				// instead of starting a new purchase.
				if (inventory.hasPurchase(tmpProxy.strPID)) {
					mHelper.consumeAsync(inventory.getPurchase(tmpProxy.strPID), mConsumeFinishedListener);
				} else {
					// 10001 is the request code that handleActivityResult matches when
					// onActivityResult forwards the result.
					mHelper.launchPurchaseFlow(BillingActivity.this, tmpProxy.strPID, 10001,   
							mPurchaseFinishedListener, tmpProxy.strItemName);	
				}
			}
		}
	};
	
	/**
	 * Returns true once the inventory query has started. If queryInventoryAsync throws
	 * IllegalStateException it returns false, with tmpProxy already replaced and reset.
	 */
	private boolean bill(Object proxy) {
		boolean bUseable = false;
		try {
			tmpProxy = ((MSStoreProxy)proxy);
			tmpProxy.bSuccess = false;
			// A fresh UUID per purchase becomes the developer payload that the purchase listener
			// compares on return.
			tmpProxy.strItemName = UUID.randomUUID().toString();
			
			resMsg = "In-Apps billing failed.\r\nTry again later,please.";
			mHelper.queryInventoryAsync(mGotInventoryListener);
			bUseable = true;
		} catch  (IllegalStateException e) {
			
		}
		
		return bUseable;
	}
	
	/**
	 * Reports the proxy's current bSuccess to onClose, then drops the proxy so later callbacks
	 * find none.
	 */
	private void releaseBillconn() {
		if (tmpProxy != null) {
			tmpProxy.onClose(tmpProxy.bSuccess);
			tmpProxy = null;
		}
	}
	
	/**
	 * Matches process names by case-insensitive substring. A kill match overrides a keep match,
	 * and a process matching neither list is killed, as is every process when both lists are null.
	 * Example: keep {"game"} and kill {"game.sub"} both match "velnerel.game.sub", so it is
	 * killed.
	 */
	public void killBackgroundProcess(String[] strKeepProcess, String[] strKillProcess) {
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs == null) return ;

		for (ActivityManager.RunningAppProcessInfo run : procs) {

			String upProcName = run.processName.toUpperCase(Locale.ENGLISH);

			boolean bKillIt = true;
			if (strKeepProcess != null) {
				for (String spn:strKeepProcess) {
					if (upProcName.contains(spn.toUpperCase(Locale.ENGLISH))) {
						bKillIt = false; break;
					}
				}
			}	
			if (strKillProcess != null) {
				for (String spn:strKillProcess) {
					if (upProcName.contains(spn.toUpperCase(Locale.ENGLISH))) {
						bKillIt = true; break;
					}
				}
			}

			if (bKillIt) {
				for(String pkgName : run.pkgList) {
					am.killBackgroundProcesses(pkgName);
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the helper handles the result of its purchase request, the base handler is skipped.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) 
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clearing the helper makes pending listeners return early and lets the next
		// runBillService build a new one.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/////////////////////////////////////////////////////////////////////////////////
	protected boolean runBillService(Object proxy) {
		boolean bUseable = false;
		
		if (mHelper != null) {
			if (mHelper.mAsyncInProgress) {
				bUseable = false;
			} else {
				bUseable = bill(proxy);
			}
		} else {
			// CID is static here, so it must be set before the first call.
			mHelper = new IabHelper(this, CID);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) 
				{            
					if (!result.isSuccess()) {
						resMsg = "Problem setting up in-app billing: " + result;
						showDialog(resMsg);
					}
					else bill(proxy);
				}
			});
			bUseable = true;
		}
		
		return bUseable;
	}
	
	/**
	 * Can be called from any thread; the dialog is built on the UI thread.
	 */
	protected void showDialog(final String strMsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(BillingActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getString(android.R.string.dialog_alert_title))
				.setMessage(strMsg)
				.setPositiveButton(getString(android.R.string.ok), null)
				.show();
			}});
	}
}
