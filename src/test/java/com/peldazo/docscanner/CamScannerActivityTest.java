/*
 * Robolectric tests of CamScannerActivity when it is started with a picture URI in the "imageName"
 * extra. They check the scan intent it sends to the scanner package, and how it reacts to a
 * refused key, to success, to a cancel, to an unknown response code, to recreation while waiting
 * and to a missing scanner app. Each test gets a fresh JPEG in DocScanner/temp and the
 * ScannerAppStandIn setup from @Before. Results are handed to the activity through its shadow.
 */
package com.peldazo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.pelrofen.camscanner.ScannerAppStandIn;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamScannerActivityTest {

	private final File docScanner = new File(Environment.getExternalStorageDirectory(), "DocScanner");
	private File picture;

	@Before
	public void scannerAndPicture() throws Exception {
		ScannerAppStandIn.install();
		// The picture is 40 by 60 pixels; only its URI is compared below, and its pixels are never
		// checked.
		picture = Pictures.jpeg(new File(docScanner, "temp/page.jpg"), 40, 60);
	}

	private ActivityController<CamScannerActivity> scanScreen() {
		Intent intent = new Intent().putExtra("imageName", Uri.fromFile(picture).toString());
		// setup runs the activity through create, start and resume, so the scan request has
		// already been started when this returns.
		return Robolectric.buildActivity(CamScannerActivity.class, intent).setup();
	}

	private CamScannerActivity startScan() {
		return scanScreen().get();
	}

	/** Hands the scanner's result to the activity, as the test's own call. */
	private CamScannerActivity scanWithResult(int resultCode, Intent data) {
		CamScannerActivity activity = startScan();
		// This is the request the activity started for a result; receiveResult needs it to route
		// the result code and data back to onActivityResult.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(scan, resultCode, data);
		return activity;
	}

	@Test
	public void scannerRefusesTheAppKey() {
		CamScannerActivity activity = startScan();
		// The returned intent is the one sent to the scanner, and the dialog checked below is the
		// activity's answer to the reply.
		Intent scan = ScannerAppStandIn.answerScan(activity);

		assertEquals(ScannerAppStandIn.PACKAGE, scan.getPackage());
		assertEquals(Uri.fromFile(picture), scan.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("YOUR_APP_KEY", scan.getStringExtra("app_key"));
		// The activity's folders are resolved once, when its class is loaded by the first test.
		assertTrue(scan.getStringExtra("scanned_image").endsWith("/DocScanner/Images/page.jpg"));
		String pdf = scan.getStringExtra("pdf_path");
		// The pattern \d+ accepts any run of digits, so the test does not depend on the number
		// chosen for the PDF name; the message argument shows the actual path when it fails.
		assertTrue(pdf, pdf.matches(".*/DocScanner/temp/\\d+\\.pdf"));
		// A delta of 0 demands exactly 1, and the default of 0 would show up if the extra were
		// missing.
		assertEquals(1f, scan.getFloatExtra("api_version", 0), 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.a_title_reject), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.a_msg_app_unregistered), shadowOf(dialog).getMessage());
		// Dismissing the dialog and then idling the main looper lets the dismiss handling run,
		// after which the activity must be finishing.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void successOpensTheGrid() {
		CamScannerActivity activity = scanWithResult(Activity.RESULT_OK, new Intent());

		assertEquals("Scanning Complete", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagesGridViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedWhileScanningWaitsForTheResult() {
		ActivityController<CamScannerActivity> screen = scanScreen();
		Intent scan = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// recreate rebuilds the activity from its saved state. No second scan may start, and the
		// result for the first scan intent must still be accepted.
		CamScannerActivity activity = screen.recreate().get();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagesGridViewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noScannerAppEndsTheScreen() {
		// With the package removed, the scan cannot start, so the activity shows a toast and
		// finishes instead of waiting.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removePackage(ScannerAppStandIn.PACKAGE);
		CamScannerActivity activity = startScan();

		assertEquals("The scanner app could not be started", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndUnknownCodeShowTheirMessages() {
		CamScannerActivity activity = scanWithResult(Activity.RESULT_CANCELED, new Intent());
		assertEquals(activity.getString(R.string.a_msg_cancel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Result code 1 is neither OK nor cancelled, so the dialog text is built from the
		// RESPONSE_CODE extra, here 1234. This call builds a second, fresh activity.
		scanWithResult(1, new Intent().putExtra("RESPONSE_CODE", 1234));
		assertEquals("Return code = 1234",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
