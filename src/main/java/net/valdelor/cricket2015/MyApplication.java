package net.valdelor.cricket2015;

import android.app.Application;

/** 
 * Our main application
 * 
 */

public class MyApplication extends Application {
	/**
	 * Tracking code for Google Analytics
	 */
	public static final String PROPERTY_ID = "UA-00000000-0";

	/**
	 * A TAG code used for debugging and logging
	 */
	public static final String TAG = "Qatar 2015 Main Activity";

	/**
	 * Loads AsyncTask early so that it is initialised on the main thread
	 */
	@Override
	public void onCreate() {
		// Only in debug builds: this loads AsyncTask on the main thread before anything else uses
		// it. Load failures are ignored.
		if (BuildConfig.DEBUG) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (Throwable ignore) {
			}
		}
		super.onCreate();
	}
}
