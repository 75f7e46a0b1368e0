package com.mileren.kim.client;

import android.app.Application;

import com.ixverix.Kim;

/**
 * The app's Application: sets Kim up for the mother app before any activity starts.
 */
public class KimApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Kim.with(this, "com.mileren.kim.app");
	}
}
