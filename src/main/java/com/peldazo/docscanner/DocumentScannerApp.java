/*
 * Opens the shared preferences with the application context before any activity starts.
 */
package com.peldazo.docscanner;

import android.app.Application;

public class DocumentScannerApp extends Application {

	@Override
	public void onCreate() {

		AppPreferences.initPreferences(this);
		super.onCreate();
	}

}
