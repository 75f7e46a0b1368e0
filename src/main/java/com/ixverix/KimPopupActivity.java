/*
 * Shows a full-screen popup built in code: a background image from the mother app's asset folder,
 * chosen by language and orientation, with this app's own icon centred near the top. Tapping the
 * background opens the address read from that folder's url.txt. Every asset path comes from
 * Kim.getMotherappPackagename(), so Kim.with must have run earlier in the process. The view is
 * rebuilt on each resume, and any exception while building it is shown as a toast instead of
 * ending the activity.
 */
package com.ixverix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class KimPopupActivity extends Activity {

	public static final String KIM_POPUP_BG = "KIM_POPUP_BG";
	public RelativeLayout relativeLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("KimPopupActivity", "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("KimPopupActivity", "onResume");
		
		try {
			showDownload();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		

	}

	/**
	 * Show the popup with the background image and the app icon
	 */
	private void showDownload() throws IllegalArgumentException {

		// Sizes are fractions of the display height with integer division; for example, a height
		// of 1800 gives a tablet a 360 icon with a 180 top margin, and a phone a 300 icon with a
		// 300 top margin.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int margin;
		int appIconSize;
		int appIconMargin;
		int orientation;

		boolean isTablet = isTablet(getBaseContext());

		if (isTablet) {
			appIconSize = height / 5;
			appIconMargin = height / 10;
			margin = height / 45;
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			appIconSize = height / 6;
			appIconMargin = height / 6;
			margin = height / 80;
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		
		// Tablets are held in landscape, either way round by the sensor, and phones in portrait.
		setRequestedOrientation(orientation);

		AssetManager assets = getAssets();

		relativeLayout = new RelativeLayout(getBaseContext());
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// This view contains the background image of the popup. It must have
		// the FILL_PARENT property
		ImageView background = new ImageView(getBaseContext());
		background.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);

		background.setTag(KIM_POPUP_BG);

		Drawable d = loadBackgroundFile(assets);

		background.setImageDrawable(d);
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The address is read again on every tap; if the file cannot be opened, only
					// the stack trace is printed and nothing is launched.
					String urltext = Utils.convertStreamToString(getAssets().open(Kim.KIM_ASSETS_PREFIX+ Kim.getMotherappPackagename() + "/url.txt"));

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(urltext));
					startActivity(i);

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		});
		relativeLayout.addView(background);

		// app icon
		ImageView appicon = new ImageView(getBaseContext());
		RelativeLayout.LayoutParams lpic = new RelativeLayout.LayoutParams(appIconSize, appIconSize);
		lpic.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpic.setMargins(0, appIconMargin, 0, 0);
		appicon.setLayoutParams(lpic);
		// The fixed id lets the BELOW rule further down refer to the icon.
		appicon.setId(42424242);
		
		try {
			appicon.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		relativeLayout.addView(appicon);

		// layout params below the app icon (not attached to any view)
		RelativeLayout.LayoutParams lpdownload = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpdownload.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpdownload.addRule(RelativeLayout.BELOW, appicon.getId());

		Log.d("KimPopupActivity", "onResume, before setContentView");
		setContentView(relativeLayout);
	}

	private static boolean isTablet(Context context) {
		// Screens in the large size bucket or above count as tablets, while small and normal
		// screens do not.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private Drawable loadBackgroundFile(AssetManager assets)
			throws IllegalArgumentException {
		// The file name is kim/<package>/background_<lang>_<orientation>.png, where orientation is
		// the Configuration integer; for example, German in portrait gives background_de_1.png.
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		String format = "png";

		int rotation = getResources().getConfiguration().orientation;

		InputStream is = null;
		String filename = Kim.KIM_ASSETS_PREFIX + Kim.getMotherappPackagename() + "/background_" + lang
				+ "_" + rotation + "." + format;
		Log.d(getClass().getName(), filename);
		try {
			is = assets.open(filename);
		} catch (IOException e) {
		    // If there is no image for the current language, the English one for the same
		    // orientation is tried. If that is also missing, an IllegalArgumentException goes up
		    // to onResume, which shows it as a toast.
		    try {
                filename = Kim.KIM_ASSETS_PREFIX + Kim.getMotherappPackagename() + "/background_en_" + rotation + "."
                        + format;
    		    is = assets.open(filename);
			} catch (IOException e1) {
                e1.printStackTrace();
                throw new IllegalArgumentException("Kim.init(this, package name) error: Mother app package "
                                                    +Kim.getMotherappPackagename()+" is not supported");
            }
		}

		
		// The stream is closed only after decoding, because the drawable has to be read from it
		// first.
		Drawable d = Drawable.createFromStream(is, null);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

}
