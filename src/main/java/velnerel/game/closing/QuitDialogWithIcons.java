/*
 * Shows a full-screen, dimmed quit dialog that offers icons of other apps before the host activity
 * closes. The constructor records the host activity and the package name to hide. onCreate sizes
 * the dialog body to the screen, builds the icon-to-package table with addlink, then deals nine
 * random entries onto the image views. Tapping an icon goes through LinkListener, OK finishes the
 * activity and Cancel only dismisses the dialog.
 */
package velnerel.game.closing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

public class QuitDialogWithIcons extends Dialog 
{
	Activity mainActivity;
	
	String strExcludePackage;
	
	public QuitDialogWithIcons(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// The context must be an Activity, since the cast fails otherwise; it is kept to finish
		// the app and to start other apps.
		mainActivity = (Activity)context;
		// A package name containing "td_r_google" is compared in its "td_google" form, so that
		// variant also hides the "velnerel.game.td_google" entry.
		strExcludePackage = mainActivity.getPackageName().replace("td_r_google", "td_google");
	}
	
	/**
	 * Maps a drawable id to the package it advertises; onCreate removes each entry as it places
	 * it, so no icon appears twice.
	 */
	SparseArray<String> links = new SparseArray<String>();
	
	// Skips the running app itself so it is never offered in the list.
	void addlink(int resId, String packageName)
	{
		if (packageName.compareToIgnoreCase(strExcludePackage) != 0)
		{
			links.put(resId, packageName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.dimAmount = 0.8f;
		getWindow().setAttributes(windowParams);
		
		setContentView(R.layout.ms_quit_dialog);
		View view = findViewById(R.id.body);
		
		// The aspect ratio comes from the width and height fixed in the layout, taken before any
		// resizing.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int width = lp.width;
		int height = lp.height;
		float ratio = (float)width / height;
		
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		
		float sh = display.getHeight() * 0.75f;
		float sw = display.getWidth() * 0.75f;
		
		// Height is 75% of the screen height but at least 240, capped so the width stays within
		// 75% of the screen width; e.g. a 400x300 body on a 1280x720 display gives sh 540 and sw
		// 960, so the cap is 960/1.333 = 720, giving height 540 and width 720.
		lp.height = (int)Math.min(Math.max(sh, 240), sw / ratio);
		lp.width = (int)(lp.height * ratio);
		
		view.setLayoutParams(lp);
		
		// Scale the button text with the resized dialog body.
		float textSize = ((float)lp.height * 14) / height;
		((android.widget.Button)findViewById(R.id.OK)).setTextSize(textSize); 
		((android.widget.Button)findViewById(R.id.Cancel)).setTextSize(textSize); 
		
		addlink(R.drawable.icon_card_sam, "velnerel.game.CardSam.Google");
		addlink(R.drawable.icon_tkg, "velnerel.game.ms3.Google");
		addlink(R.drawable.icon_spot, "velnerel.game.HiddenEye.AM");
		addlink(R.drawable.icon_speed, "velnerel.game.wscc.Google");
		addlink(R.drawable.icon_puzzle, "velnerel.game.PuzzleRoad.Google");
		addlink(R.drawable.icon_reversi, "velnerel.game.wrc.Google");
		addlink(R.drawable.icon_mahjong, "velnerel.game.rs.Google");
		addlink(R.drawable.icon_mc, "velnerel.game.mc.Google");
		addlink(R.drawable.icon_td, "velnerel.game.td_google");
		addlink(R.drawable.icon_wcc, "velnerel.game.wcc.Google");
		addlink(R.drawable.icon_zombie, "velnerel.game.ToyZ_Google");
		addlink(R.drawable.icon_taxi2, "velnerel.game.Taxi.GG");
		
		LinkListener listener = new LinkListener();

		// Fill app1..app9 with randomly picked, non-repeating links.
		Random random = new Random();
		// Walking the ids numerically relies on app1 to app9 being consecutive values; nine links
		// are needed, and the twelve added minus at most one excluded leave eleven or more.
		for (int i = R.id.app1; i <= R.id.app9; ++i)
		{
			ImageView iv = findViewById(i);
			// Picking a random index into the remaining entries and then removing it draws without
			// repetition.
			int resId = links.keyAt(random.nextInt(links.size()));
			String packageName = links.get(resId);
			links.remove(resId);
			iv.setTag(packageName);
			iv.setImageResource(resId);
			
			iv.setOnClickListener(listener);
		}
		
		// OK finishes the host activity; Cancel only dismisses the dialog and leaves the game
		// running.
		View.OnClickListener quit = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.finish();			
				
			}
		};

		View.OnClickListener resume = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuitDialogWithIcons.this.dismiss();			
				
			}
		};
		
		findViewById(R.id.OK).setOnClickListener(quit);
		findViewById(R.id.Cancel).setOnClickListener(resume);
	}
	
	// Launches the tagged app if installed, otherwise opens its market page.
	class LinkListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// The tag is the package name set on the icon in onCreate.
			String tagInfo = (String)v.getTag();
			
			PackageManager manager = mainActivity.getPackageManager();
		    Intent intent = manager.getLaunchIntentForPackage(tagInfo);
		    // With no launch intent, for example when the package is not installed, the store's
		    // market URI for that package is opened instead.
		    if (intent == null) {
		    	intent = new Intent();
		    	intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + tagInfo));
		    }
		    
		    try
		    {		    
		    	// Once the other app or store page starts, the host activity is finished; if
		    	// startActivity throws, for example when nothing handles the market URI, a toast
		    	// is shown and the game stays open.
		    	mainActivity.startActivity(intent);				
		    	mainActivity.finish();
		    }
		    catch (Exception e)
		    {
		    	Toast.makeText(getContext(), "Reinstall Google Play,please.", Toast.LENGTH_LONG).show();
		    }

		}
		
	}	
	
	
	
}
