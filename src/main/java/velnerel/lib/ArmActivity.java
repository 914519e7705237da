/*
 * Hosts a Unity player as the activity's only view, forwards input and lifecycle events to it, and
 * gives game code static helpers for platform features. Most helpers post a Message to mHandler,
 * and handler performs the dialog, intent or web popup on the UI thread. Ad-timing helpers keep
 * per-type state in shared preferences named package + "." + type + ".AdInfo", using a "Last
 * Shown" timestamp and a "Do not Show" flag. Gallery and camera requests park a receiver in
 * imgReceiver until onActivityResult hands it the result. onCreate sets the static mContext and
 * mHandler, which most helpers use without a null check, so it must run first.
 */
package velnerel.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;
import java.util.Locale;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.game.wcc.Google.R;
import velnerel.game.wcc.Google.def;

public abstract class ArmActivity extends BillingActivity {

	
	// UI 스레드에서 처리할 요청들을 받는 핸들러
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Dispatches on msg.what. The meaning of msg.obj depends on the code: a string for text,
		// URLs and phone numbers, a receiver for image requests, or an opaque proxy for purchases.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ArmActivity.SHOW_DIALOG:
				// resMsg is kept in a field rather than passed along because showDialog reuses a
				// cached dialog, and onPrepareDialog reads resMsg to refresh the text on each
				// show.
				resMsg = (String)msg.obj;
				showDialog(MSDLG_onEvent);
				break;
				
			case ArmActivity.SHOW_SIMPLEDIALOG: {
				String strMsg = (String) msg.obj;
				// A message containing a line break stays up longer: "Saved" gets LENGTH_SHORT,
				// while "Saved\nRestart" gets LENGTH_LONG.
				Toast toast = Toast.makeText(getApplicationContext(), strMsg, strMsg.indexOf('\n')==-1?Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				break;
			}
			
			case ArmActivity.SHOW_PURCHASEDIALOG:				
				runBillService(msg.obj);
				break;

			case ArmActivity.GO_SEARCH:
				searchMarket();
				break;

			case ArmActivity.GO_DOWNLOAD:
				linkApps((String) msg.obj);
				break;
				
			case ArmActivity.SHOW_WAITDIALOG: {
				resMsg = (String) msg.obj;
				// A null text selects the borderless TransparentProgressDialog. showWait always
				// sends null, so it takes this branch. Non-null text selects the managed
				// MSDLG_onWAIT ProgressDialog, whose message onPrepareDialog fills in. In both
				// cases arg1 == 1 shows and any other value hides.
				if (resMsg == null) {
					if (msg.arg1==1) {
						// The null check stops repeated show requests from stacking several
						// spinners, and clearing the field on hide lets the next show create a new
						// one.
						if (dlgProgress==null) dlgProgress = TransparentProgressDialog.show(mContext);
					} else {
						if (dlgProgress!=null) { dlgProgress.dismiss(); dlgProgress = null; }
					}
				} else {
					if (msg.arg1==1) {
						ArmActivity.this.showDialog(ArmActivity.MSDLG_onWAIT);
					} else {
						ArmActivity.this.removeDialog(ArmActivity.MSDLG_onWAIT);
					}
				}
				
				break;
			} 
			
			case ArmActivity.OPEN_GALLERY: {
				// The receiver waits in imgReceiver until onActivityResult. Reusing OPEN_GALLERY
				// as the request code is how that method tells this flow apart from TAKE_PICTURE.
				imgReceiver = (MSUriReciever)msg.obj;
				Intent newPhoto = new Intent();
				newPhoto.setType("image/*");
				newPhoto.setAction(Intent.ACTION_GET_CONTENT);
				ArmActivity.this.startActivityForResult(newPhoto, OPEN_GALLERY);
				break;
			}
			
			case ArmActivity.CALL:			
				try {
					// The number is appended unvalidated to a "tel:" URI, and ACTION_CALL dials it
					// directly. Any failure, such as a missing call permission or no dialer, is
					// turned into a toast.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + msg.obj));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "전화를 걸 수 없습니다.", Toast.LENGTH_LONG).show();
				}
				break;
			
			case ArmActivity.TAKE_PICTURE: {
				imgReceiver = (MSUriReciever)msg.obj;
				Intent newPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed file in the public DCIM folder, <package>_tmp.jpg.
				// onActivityResult rebuilds the same path to read the image and then deletes it.
				newPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPublicDCIMFile(getPackageName() + "_tmp.jpg")));
				ArmActivity.this.startActivityForResult(newPhoto, TAKE_PICTURE);
				break;
			}

			case ArmActivity.GO_URL:				
				Uri uri = Uri.parse((String)msg.obj);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);				
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app opens this URL; the game goes on.
				}
				break;

			case ArmActivity.OPEN_WEBWINDOW:
				// The bundle comes from OpenWebWindow. ShowPopupWebBrowser reads only its width
				// and height entries.
				ShowPopupWebBrowser((String)msg.obj, msg.getData());
				break;
				
			}
			
		}
	};

	/**
	 * These are two separate code sets: handler message codes (msg.what) and managed dialog ids
	 * for showDialog. Their values overlap (SHOW_SIMPLEDIALOG and MSDLG_onERROR are both 0), which
	 * is harmless because each set is matched in a different switch. OPEN_GALLERY and TAKE_PICTURE
	 * also serve as activity request codes.
	 */
	public static final int	SHOW_SIMPLEDIALOG = 0,
								SHOW_PURCHASEDIALOG = 1,
								SHOW_WAITDIALOG = 2,
								GO_SEARCH = 3,
								GO_DOWNLOAD = 4,
								MSDLG_onERROR = 0,
								MSDLG_onQUIT = 1,
								MSDLG_onWAIT = 2,
								MSDLG_onEvent = 3,
								ADD_WIDGET = 101,
								REMOVE_WIDGET = 102,
								SHOW_KEYBOARD = 103,
								OPEN_GALLERY = 104,
								TAKE_PICTURE = 105,
								GO_URL = 106,
								SHOW_DIALOG = 107,
								CALL = 100,
								KAKAO_LINK = 108,
								OPEN_WEBWINDOW = 109;	
	
	public boolean bDoArmAuthentication = false, bDoExpireCheck = false;
	protected String strExpiredAt = null;

	/**
	 * Both are static and are overwritten by each onCreate, so they always refer to the most
	 * recently created instance.
	 */
	public static Handler mHandler;
	public static Context mContext;

	UnityPlayer mUnityPlayer;

	/**
	 * Runs only when "Last Shown" has never been written; the -1 default marks that case. It
	 * stores a time in the future. With min = 30, "Last Shown" becomes now + 30 minutes, so
	 * isAdExpired(type, 10) first returns true 40 minutes after install.
	 */
	public static void DelayExpireIfFirstInstall(String type, long min) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+"."+type+".AdInfo", Context.MODE_PRIVATE);
		if (prefs.getLong("Last Shown", -1) == -1) {
	    	SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
	    	prefsPrivateEditor.putLong("Last Shown", System.currentTimeMillis() + min * 60 * 1000);
	    	prefsPrivateEditor.apply();
		}
	}

	/**
	 * While the flag is true, isAdExpired reports false for this type and isAdBlocked reports
	 * true.
	 */
	public static void blockAds(String type, boolean Block) {
		SharedPreferences.Editor prefsPrivateEditor = mContext.getSharedPreferences(mContext.getPackageName()+"."+type+".AdInfo", Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.putBoolean("Do not Show",Block);
		prefsPrivateEditor.apply();
	}

	public static void callPhone(String phoneNumber) {
		mHandler.sendMessage(Message.obtain(mHandler, CALL, phoneNumber));
	}

	public abstract void UpdateGame();
	public abstract int getMarket();
	public abstract void MakeMoney(int nType);

	/**
	 * The value goes straight to Vibrator.vibrate(long), which takes milliseconds.
	 */
	public static void doVibration(int mSeconds) {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(mSeconds);
	}

	/**
	 * Prefers the SIM's country code and falls back to the network's when the SIM reports null or
	 * an empty string. The result can still be null or empty if both are missing.
	 */
	public static String getCountry() {
		TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String country = null;

		if (manager != null) {
			country = manager.getSimCountryIso();

			if (country == null || country.length() == 0) {
				country = manager.getNetworkCountryIso();
			}
		}
		Log.d("country", country);
		return country;
	}

	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * mkdirs creates the DCIM folder if it is absent; its result is ignored, and a failure shows
	 * up only when the file is written.
	 */
	private File getPublicDCIMFile(String fileName) {
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_DCIM);
	    path.mkdirs();
	    return new File(path, fileName);
	}

	public static void goDownload(String strAppName) {
		mHandler.sendMessage(Message.obtain(mHandler, GO_DOWNLOAD, strAppName));
	}

	public static void goSearch() {
		mHandler.sendMessage(Message.obtain(mHandler, GO_SEARCH));
	}

	public static void goURL(String strUrl) {
		mHandler.sendMessage(Message.obtain(mHandler, GO_URL, strUrl));
	}

	public static boolean isAdBlocked(String strType) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+"."+strType+".AdInfo", Context.MODE_PRIVATE);
		return prefs.getBoolean("Do not Show",false);
	}

	/**
	 * Checks "CB" first, then "Ex", both with bUpdate = true. Because || short-circuits, when "CB"
	 * has expired, "Ex" is neither checked nor has its timestamp reset.
	 */
	public static boolean isAdExpired(int minuteRef) {
		return isAdExpired("CB",minuteRef, true) || isAdExpired("Ex",minuteRef, true);
	}

	/**
	 * A negative minuteRef means "postpone": it moves "Last Shown" to the later of its stored
	 * value and now, plus |minuteRef| minutes, and returns false. For example, -5 with a past
	 * timestamp stores now + 5 min. A positive minuteRef returns true once lastT + minuteRef
	 * minutes <= now. A missing timestamp defaults to 0, so the first check always succeeds. With
	 * bUpdate, a success restarts the interval from now.
	 */
	public static boolean isAdExpired(String type, int minuteRef, boolean bUpdate) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+"."+type+".AdInfo", Context.MODE_PRIVATE);
		boolean blockAll = prefs.getBoolean("Do not Show",false);

		if (blockAll) {
			return false;
		} else {
			long lastT = prefs.getLong("Last Shown", 0);
			if (minuteRef <0) {
		    	SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		    	prefsPrivateEditor.putLong("Last Shown", Math.max(prefs.getLong("Last Shown", 0), System.currentTimeMillis()) - minuteRef * 60 * 1000);
		    	prefsPrivateEditor.apply();
				return false;
			} else if (lastT + minuteRef * 60 * 1000 <= System.currentTimeMillis()) {
				if (bUpdate) {
			    	SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
			    	prefsPrivateEditor.putLong("Last Shown", System.currentTimeMillis());
			    	prefsPrivateEditor.apply();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which is the only case
	 * that leaves the result false.
	 */
	public static boolean isInstalledPackage(String pkgName) {
		boolean isInstall = false;

		try {
			mContext.getPackageManager().getPackageInfo(pkgName, 0);
			isInstall = true;
		} catch (NameNotFoundException e) {
		}
		return isInstall;
	}
	   
	/**
	 * MATCH_DEFAULT_ONLY restricts the query to activities declaring CATEGORY_DEFAULT, which are
	 * the ones startActivity can reach with an implicit intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager(); 
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		return list.size() > 0;
	}

	/**
	 * Uses the same "Last Shown" key as isAdExpired, so calling both for one type lets each reset
	 * the other's timestamp. Only the local day of year (Time.yearDay) is compared. For example, a
	 * stored 23:50 and a current 00:10 fall on different days, so the result is true.
	 */
	public static boolean isTodayExpired(String type, boolean bUpdate) {
		if (mContext == null) return false;

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+"."+type+".AdInfo", Context.MODE_PRIVATE);
		long lastT = prefs.getLong("Last Shown", 0);
		Time lastTime = new Time(), now = new Time();

		now.setToNow();
		lastTime.set(lastT);

		if (lastT == 0 || lastTime.yearDay != now.yearDay) {
			if (bUpdate) {
		    	SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		    	prefsPrivateEditor.putLong("Last Shown", now.toMillis(false));
		    	prefsPrivateEditor.apply();
			}
			return true;
		} else {
			return false;
		}
	}

	private void linkApps(String strAppName) {
		Intent intent = new Intent();
		String strMarket = null;
		
		// def.TargetMarket picks the store. BT_LGSmart and BT_LGSmartN go to U+ here but to Google
		// Play in searchMarket, and any other value does nothing. A failed launch shows a toast
		// instead of throwing.
		switch (def.TargetMarket) {
		case def.BT_TStore:	// T store
			// T store expects the product path "PRODUCT_VIEW/<id>/0", passed as raw bytes in the
			// COL.URI extra.
			strMarket = strAppName + "/0";
			try {
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			    intent.setAction("COLLAB_ACTION");
			    intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + strMarket).getBytes());
			    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			    startActivity(intent);
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;
			
		case def.BT_OlleMarket:	// olleh store
			try {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
				intent.putExtra("CONTENT_TYPE", "APPLICATION");
				intent.putExtra("P_TYPE", "c");
				intent.putExtra("P_ID", strAppName);
				intent.putExtra("N_ID", "A001006");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Olle Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;
			
		case def.BT_SamSungApps:	// Samsung Apps
			try {
				intent.setData(Uri.parse("samsungapps://ProductDetail/" + strAppName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show(); 
			}
			break;
			
		case def.BT_OZStore:	// U+ store
		case def.BT_LGSmart:
		case def.BT_LGSmartN:
			try {
				// The older "android.lgt.appstore" package is preferred when installed; otherwise
				// the launch targets "com.lguplus.appstore". If neither is installed,
				// startActivity throws and the toast is shown.
				if (isInstalledPackage("android.lgt.appstore")) {
					intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
				} else {
					intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.Store");
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("payload", "PID=" + strAppName);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;
			
		case def.BT_GooglePlay:	// Google Play
			try {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + strAppName));
				startActivity(intent);
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
			}
			break;				

		}
	}

	public static void openGallery(MSUriReciever receiver) {
		mHandler.sendMessage(Message.obtain(mHandler,OPEN_GALLERY, receiver));
	}

	/**
	 * Opens the publisher's listing or a keyword search in the store chosen by def.TargetMarket,
	 * catching launch failures as toasts the same way linkApps does. For Samsung Apps it opens
	 * only the main page.
	 */
	private void searchMarket() {
		Intent intent = new Intent();

		switch (def.TargetMarket) {
		case def.BT_TStore:	// T store
			try {
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			    intent.setAction("COLLAB_ACTION");
			    intent.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/ExampleStudio".getBytes());
			    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			    startActivity(intent);
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;

		case def.BT_OZStore:	// U+ store
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (isInstalledPackage("android.lgt.appstore")) {
					intent.setClassName("android.lgt.appstore", "android.lgt.appstore.SearchResultList");
				} else {
					intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.SearchResultList");
				}
				intent.putExtra("Recognition", true);
				intent.putExtra("SearchWord", "ExampleStudio");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;

		case def.BT_OlleMarket:	// olleh store
			try {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
				intent.putExtra("N_ID", "A");
				intent.putExtra("KEYWORD", "ExampleStudio게임");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Olle Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;

		case def.BT_GooglePlay:	// Google Play
		case def.BT_LGSmart:
		case def.BT_LGSmartN:
			try {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:EXAMPLESTUDIO"));
				startActivity(intent);
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
			}
			break;

		case def.BT_SamSungApps:	// Samsung Apps
			try {
				intent.setData(Uri.parse("samsungapps://MainPage/"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show(); 
			}
			break;
		}
	}

	/**
	 * bun must be non-null. getInt returns 0 for a missing key. Width and height go into
	 * WindowManager.LayoutParams, so they are pixels, or the constants -1 (MATCH_PARENT) and -2
	 * (WRAP_CONTENT).
	 */
	void ShowPopupWebBrowser(String url, Bundle bun) {
		int width = bun.getInt("width"), height = bun.getInt("height");
		
		// A popup that is still showing is closed first, so that it does not stay on screen unreferenced.
		if (popupWebView!=null)
			popupWebView.dismiss();
		popupWebView = new Dialog(this) {
			@Override
			protected void onStop() {
				super.onStop();
			}
		};
		popupWebView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout rl = new RelativeLayout(this);
		
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rl.addView(prepareWebView(url));
		popupWebView.setContentView(rl);
		WindowManager.LayoutParams params = popupWebView.getWindow().getAttributes(); 
		params.width = width; 
		params.height = height; 
		// The size applies to the dialog window.
		popupWebView.getWindow().setAttributes(params);
		popupWebView.show();
		
		// The spinner is added after loadUrl has already started. This still works because the
		// WebViewClient callbacks that hide it run later on this same UI thread. They read the
		// webbar field at call time, so they always act on the newest popup's bar.
		webbar = new ProgressBar(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(webbar, param);
		webbar.setVisibility(View.VISIBLE);
	}

	public void OpenWebWindow(String wburl, int left, int top, int width, int height) {
		// A null or empty URL closes the popup directly on the calling thread, and drops an open
		// that the UI handler has not run yet. Any other URL is posted to the UI handler.
		if (wburl==null || wburl.length()==0){
			
			mHandler.removeMessages(OPEN_WEBWINDOW);
			if (popupWebView!=null) {
				popupWebView.dismiss();
				popupWebView = null;
			}

		} else {
			// The four values travel in the Message's data bundle; only the URL goes in obj.
			Message msg = Message.obtain(mHandler, OPEN_WEBWINDOW, wburl);
			Bundle bun = new Bundle();
			
			bun.putInt("x", left);
			bun.putInt("y", top);
			bun.putInt("width", width);
			bun.putInt("height", height);
			
			msg.setData(bun);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The proxy is not inspected here; the handler passes it unchanged to runBillService on the UI
	 * thread.
	 */
	public static void showPurchaseDialog(Object proxy) {
		mHandler.sendMessage(Message.obtain(mHandler, SHOW_PURCHASEDIALOG, proxy));
	}

	public static void showWait(boolean bShow) {
		Message msg = Message.obtain(mHandler, SHOW_WAITDIALOG);
		msg.arg1 = bShow?1:0;
		mHandler.sendMessage(msg);
	}

	public static void takePicture(MSUriReciever receiver) {
		mHandler.sendMessage(Message.obtain(mHandler,TAKE_PICTURE, receiver));
	}

	/**
	 * Activity caches managed dialogs per id after the first creation. That is why MSDLG_onWAIT
	 * and MSDLG_onEvent get their text from onPrepareDialog. The error dialog keeps the resMsg it
	 * had when first built, and its only button finishes the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ArmActivity.MSDLG_onERROR:
			dialog = new AlertDialog.Builder(this).setTitle("System Alert").setMessage(resMsg).setPositiveButton("Quit", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   finish();
				   }
			}).create();
			break;
			
		case ArmActivity.MSDLG_onWAIT: {
			ProgressDialog progDialog = new ProgressDialog(this);

			dialog = progDialog;
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(false);
			break;
		}
		
		case MSDLG_onEvent:
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(android.R.string.dialog_alert_title)).setMessage(resMsg).setPositiveButton(getString(android.R.string.ok), null)
					.create();
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Key events of type ACTION_MULTIPLE, which carry repeated keys or a character string, go
	 * straight to Unity. All other keys take normal dispatch, which ends in the onKeyDown and
	 * onKeyUp overrides below.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns "" before onCreate has set mContext, "not Found" if the lookup fails, and otherwise
	 * the versionCode in decimal, for example "42".
	 */
	public String getVersionCode() {
		if (mContext == null) return "";

		PackageManager pm = mContext.getPackageManager();
		String strVer = "not Found";
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			strVer = Integer.toString(pi.versionCode);
		} catch (NameNotFoundException e) {
		}

		return strVer;
	}

	public String getVersionName() {
		if (mContext == null) return "";
		
		PackageManager pm = mContext.getPackageManager();
		String strVer = "not Found";
		
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			strVer = pi.versionName;
		} catch (NameNotFoundException e) {
		}

		return strVer;
	}

	/**
	 * Holds at most one pending image request; a second openGallery or takePicture before a result
	 * arrives replaces the first receiver.
	 */
	MSUriReciever imgReceiver=null;
	
	/**
	 * Gallery results call the receiver only on RESULT_OK, so a cancel clears it without
	 * notifying. Camera results always notify, with null on cancel. The temp file is deleted as
	 * soon as onReceive returns, so the receiver must read it before returning. Results with no
	 * pending receiver, or with other codes, go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case OPEN_GALLERY:
			if (imgReceiver != null) {
				if (resultCode==RESULT_OK) imgReceiver.onReceive(data.getData());
				imgReceiver = null;
				return;
			}
			break;
			
		case TAKE_PICTURE:
			if (imgReceiver != null) {
				if (resultCode == RESULT_OK) {
					File tmp = getPublicDCIMFile(getPackageName() + "_tmp.jpg");
					imgReceiver.onReceive(Uri.fromFile(tmp));
					tmp.delete();
				} else {
					imgReceiver.onReceive(null);
				}
				imgReceiver = null;
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Posting through runOnUiThread makes this callable from off the UI thread as well.
		// TransparentProgressDialog routes its back key here too. Back therefore opens the quit
		// dialog instead of finishing the activity.
		runOnUiThread(new Runnable() {
			public void run() {
				new QuitDialogWithIcons(ArmActivity.this).show();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The statics are set before the UnityPlayer exists, so helpers invoked during Unity
		// startup already have a context and handler. takeSurface(null) leaves the window surface
		// to normal view drawing, which the UnityPlayer view then fills.
		super.onCreate(savedInstanceState);

		mContext = this;
		mHandler = handler;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().takeSurface(null);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Unity is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// All generic motion, key and touch input goes to Unity, and its return value decides
		// whether the event counts as consumed.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	/**
	 * An empty resMsg shows the localized loading text for the wait dialog. Any other text,
	 * including text for the event dialog, replaces the message on every show.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case ArmActivity.MSDLG_onWAIT:
			((ProgressDialog) dialog).setMessage(("".equals(resMsg)) ? getString(R.string.ms_msg_Loading) : resMsg);
			break;
			
		case ArmActivity.MSDLG_onEvent:
			((AlertDialog) dialog).setMessage(resMsg);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart here and reportActivityStop in onStop must stay paired so that
		// analytics sessions are closed.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	} 

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On API 12 and later, the touch source is forced to touchscreen before handing the event
		// to Unity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Only the newest popup is tracked: ShowPopupWebBrowser dismisses the previous one, and
	 * OpenWebWindow with an empty URL dismisses and clears it.
	 */
	Dialog popupWebView;
	ProgressBar webbar;
	
	@SuppressLint("SetJavaScriptEnabled")
	WebView prepareWebView(String url) {
		WebView webView = new WebView(ArmActivity.this);
		
		webView.requestFocusFromTouch();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean bLoading;
				
				if (url.startsWith("vnd.youtube:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.youtube.com/v/%s", url.substring("vnd.youtube:".length())))));
					bLoading = true;
				} else {
					webbar.setVisibility(View.VISIBLE);
					bLoading = super.shouldOverrideUrlLoading(view, url);
				}

				return bLoading;
		}

			@Override
			public void onPageFinished(WebView view, String url) {
				webbar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);

		return webView;
	}

	/**
	 * A spinner-only dialog using R.style.TransparentDialog. It is not cancelable, so the back key
	 * is passed to the activity's onBackPressed, which opens the quit dialog instead of leaving
	 * the spinner stuck. The dialog is built on the given context, but its ProgressBar and back
	 * handling use the static mContext.
	 */
	static class TransparentProgressDialog extends Dialog {
		public TransparentProgressDialog(Context context) {
			super(context, R.style.TransparentDialog);
		}

		public static TransparentProgressDialog show(Context context) {
			TransparentProgressDialog dialog = new TransparentProgressDialog(context) {
				@Override
				public void onBackPressed() {
					((ArmActivity)mContext).onBackPressed();
				}
			};

			dialog.addContentView(new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);
			dialog.show();

			return dialog;
		}
	}

	/**
	 * Non-null exactly while the transparent spinner is showing; the SHOW_WAITDIALOG case relies
	 * on this to avoid duplicates.
	 */
	TransparentProgressDialog dlgProgress;
}
