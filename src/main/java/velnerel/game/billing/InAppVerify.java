/*
 * Runs one in-app purchase through a two-step server check built on NetworkResponse.
 * requestBilling waits for a "ready" reply and then calls InAppProcess.onReady, after which the
 * caller makes the purchase and passes the signed data to onItemPurchaseComplete for verification,
 * with the outcome reported through onResult. Replies arrive on the network thread, so the spinner
 * and dialogs are posted to the UI thread of the shared static context, which must be an Activity.
 */
package velnerel.game.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.UUID;

import velnerel.game.closing.R;

public class InAppVerify {
	public static interface InAppProcess {
		void onReady();
		void onResult(InAppVerify ver, boolean bSuccess);
	}
	private int nPrice;
	/**
	 * Static, so the most recently built instance decides which Activity every instance and
	 * showWait uses.
	 */
	private static Context context;

	private String strItemName = "";
	public String strPID;
	public String strPayload = "";
	private boolean bShowThanks = false;
	private NetworkResponse.GameType target;
	InAppProcess cb;
	
	public InAppVerify(NetworkResponse.GameType target, Context context, boolean bShowThanks)
	{
		this.target = target;
		InAppVerify.context = context;
		this.bShowThanks = bShowThanks;
	}
	public void setParam(String strPID, String strName, int nPrice)
	{
		this.strPID = strPID;
		this.strItemName = strName;
		this.nPrice = nPrice;
		strPayload = UUID.randomUUID().toString();
	}

	/**
	 * One spinner is shared: showing it again reuses it, and hiding it dismisses and clears it so
	 * the next show builds a new one.
	 */
	static TransparentProgressDialog dlgProgress;
	static public void showWait(final boolean bShow)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( bShow )
				{
					if ( dlgProgress == null )
					{
						dlgProgress = TransparentProgressDialog.show(context);
					}
					else
						dlgProgress.show();
				}
				else
				{
					if ( dlgProgress != null )
					{
						dlgProgress.dismiss();
						dlgProgress = null;
					}
				}
			}});
	}
	/**
	 * RID 0 means a thanks message built from InAppResult0 and the item name, with the app icon
	 * and label; any other id is shown as a plain alert.
	 */
	protected void showErrorDialog(final int RID)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
				.setMessage(RID==0? context.getString(R.string.InAppResult0, strItemName):context.getString(RID))
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(RID==0?context.getApplicationInfo().icon:android.R.drawable.ic_dialog_alert)
				.setTitle(RID==0?context.getApplicationInfo().labelRes:android.R.string.dialog_alert_title)
				.setCancelable(false)
				.show();
			}});
	}
	public void requestBilling(InAppProcess cb)
	{
		if ( strPID == null || strPID.length() == 0 )
			throw new RuntimeException("Empty PID");
		if ( cb == null )
			throw new RuntimeException("No CallBack");
		this.cb = cb;
		showWait(true);
		// Each anonymous NetworkResponse overrides only the hook it needs, and an error reaches
		// both hooks, so a failure is reported once.
		new NetworkResponse() {
			@Override
			public void onReady(int NR) {
				if ( NR == NetworkResponse.NOERROR )
				{
					cb.onReady();
				}
				else onError(NR);
			};
		};
	}
	public void onError(int nResponse)
	{
		showWait(false);
		// Codes 1 to 4 pick the string resource that many ids after InAppResult0, so TIMEOUT (1)
		// shows InAppResult0+1; other codes show no dialog but still report failure.
		if ( nResponse > NetworkResponse.NOERROR && nResponse <= NetworkResponse.VERIFY_FAILURE )
			showErrorDialog(R.string.InAppResult0+nResponse);
		if ( cb != null )
			cb.onResult(this, false);
	}
	public void onItemPurchaseComplete(String signData, String sign) {
		showWait(true);
		new NetworkResponse(target, nPrice, signData, sign) {
			@Override
			public void onVerified(int NR) {
				showWait(false);
				if ( NR == NetworkResponse.NOERROR )
				{
					if ( bShowThanks )
						showErrorDialog(0);
					if ( cb != null )
						cb.onResult(InAppVerify.this, true);
				}
				else onError(NR);
			};
		};
	}
	
	static class TransparentProgressDialog extends Dialog {


		public TransparentProgressDialog(Context context) {
			super(context, R.style.TransparentDialog);
		}
		
	    /**
	     * Not cancelable, so Back cannot hide the spinner while a request runs.
	     */
	    public static TransparentProgressDialog show(Context context) {
	        TransparentProgressDialog dialog = new TransparentProgressDialog(context);
	        ProgressBar pb=new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	        dialog.addContentView(pb,
	        		new RelativeLayout.LayoutParams(
	        				RelativeLayout.LayoutParams.WRAP_CONTENT,
	        				RelativeLayout.LayoutParams.WRAP_CONTENT));
	        dialog.setCancelable(false);
	        dialog.show();
	        return dialog;
	    }
	
	}
}
