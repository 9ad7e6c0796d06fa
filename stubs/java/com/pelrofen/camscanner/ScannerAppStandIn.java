/*
 * A plain stand-in for the scanner app (package com.pelrofen.camscanner) under Robolectric; it is
 * not the scanner app. It shows the package as installed, serves the provider
 * content://com.pelrofen.provider.CSOpenApi with its "version" row, and answers ACTION_SCAN. The
 * app key is the scanner maker's licence for its API: this stand-in refuses every key.
 */
package com.pelrofen.camscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInProvider;

public class ScannerAppStandIn extends StandInProvider {

	public static final String PACKAGE = "com.pelrofen.camscanner";
	public static final String AUTHORITY = "com.pelrofen.provider.CSOpenApi";
	public static final String ACTION_SCAN = PACKAGE + ".ACTION_SCAN";
	/** The newest version of the open API that this stand-in serves. */
	public static final float API_VERSION = 1.0f;
	/** The result code and RESPONSE_CODE of a refused app key. */
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
	public static final int RESPONSE_APP_UNREGISTERED = 4002;

	/** Installs the package and its provider in the running application. */
	public static void install() {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ProviderInfo provider = new ProviderInfo();
		provider.authority = AUTHORITY;
		provider.packageName = PACKAGE;
		Robolectric.buildContentProvider(ScannerAppStandIn.class).create(provider);
	}

	/**
	 * Answers the ACTION_SCAN that the caller started last, as the scanner app would: it refuses
	 * the app key. Gives the request it answered.
	 */
	public static Intent answerScan(Activity caller) {
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		if (request == null || !ACTION_SCAN.equals(request.intent.getAction())) {
			throw new IllegalStateException("no " + ACTION_SCAN + " was started");
		}
		Intent result = new Intent().putExtra("RESPONSE_CODE", RESPONSE_APP_UNREGISTERED);
		shadowOf(caller).receiveResult(request.intent, RESULT_ERROR, result);
		return request.intent;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!"version".equals(uri.getLastPathSegment())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { "version" });
		cursor.addRow(new Object[] { API_VERSION });
		return cursor;
	}
}
