/*
 * Tests the CSOpenAPI built by CSOpenApiFactory against a scanner package that a test installs
 * with ScannerAppStandIn.install(). Creation fails with an empty key or a null context. The
 * version and availability change once the package is installed. scanImage refuses bad parameters,
 * and handleResult claims only the last request code. JUnit makes a new instance for each test
 * method, so every test gets a fresh activity and api. Tests that need the scanner install it
 * before they rely on it.
 */
package com.pelrofen.csopen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camscanner.ScannerAppStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSOpenApiTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final CSOpenAPI api = CSOpenApiFactory.createCSOpenApi(activity, "key", null);

	@Test
	public void createNeedsContextAndKey() {
		assertNull(CSOpenApiFactory.createCSOpenApi(activity, "", null));
		assertNull(CSOpenApiFactory.createCSOpenApi(null, "key", null));
	}

	@Test
	public void versionComesFromTheScannerProvider() {
		// With no scanner provider installed, the version reads -1 and both availability checks
		// are false.
		assertEquals(-1f, api.getOpenApiVersion(), 0);
		assertFalse(api.isCamScannerAvailable());
		assertFalse(api.isCamScannerInstalled());

		ScannerAppStandIn.install();
		// After install, the version comes from the provider's "version" row, 1.0 here.
		assertEquals(ScannerAppStandIn.API_VERSION, api.getOpenApiVersion(), 0);
		assertTrue(api.isCamScannerAvailable());
		assertTrue(api.isCamScannerInstalled());
	}

	@Test
	public void scanImageRefusesWhatCannotBeScanned() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File empty = new File(dir, "empty.jpg");
		File page = new File(dir, "page.jpg");
		assertTrue(empty.createNewFile());
		Files.write(page.toPath(), new byte[] { 1 });
		String out = new File(dir, "out.jpg").getPath();

		// Each call breaks one condition. The first gives no second path, the second no input
		// path. The third names a file that does not exist and the fourth an empty file. The fifth
		// is valid but has no scanner installed.
		assertFalse(api.scanImage(activity, 2, new CSOpenAPIParam(page.getPath(), null, null, out, 1)));
		assertFalse(api.scanImage(activity, 2, new CSOpenAPIParam(null, out, null, null, 1)));
		assertFalse(api.scanImage(activity, 2, new CSOpenAPIParam(dir + "/none.jpg", out, null, null, 1)));
		assertFalse(api.scanImage(activity, 2, new CSOpenAPIParam(empty.getPath(), out, null, null, 1)));
		assertFalse("no scanner app", api.scanImage(activity, 2,
				new CSOpenAPIParam(page.getPath(), out, null, null, 1)));

		ScannerAppStandIn.install();
		// The same valid parameters that failed above succeed once the scanner is installed.
		assertTrue(api.scanImage(activity, 2, new CSOpenAPIParam(page.getPath(), out, null, null, 1)));
	}

	@Test
	public void handleResultClaimsOnlyTheLastRequest() throws Exception {
		ScannerAppStandIn.install();
		File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
		Files.write(page.toPath(), new byte[] { 1 });
		// Request code 7 becomes the request that handleResult will claim.
		api.scanImage(activity, 7, new CSOpenAPIParam(page.getPath(), page + ".out", null, null, 1));

		final StringBuilder calls = new StringBuilder();
		CSOpenApiHandler handler = new CSOpenApiHandler() {
			public void onSuccess() { calls.append("success "); }
			public void onError(int errorCode) { calls.append("error ").append(errorCode).append(' '); }
			public void onCancel() { calls.append("cancel "); }
		};
		// Code 8 is not the last request, so it is not claimed.
		assertFalse(api.handleResult(8, Activity.RESULT_OK, new Intent(), handler));
		// With RESULT_OK and no data, the result is claimed but no handler method is called.
		assertTrue(api.handleResult(7, Activity.RESULT_OK, null, handler));
		assertEquals("", calls.toString());
		// RESULT_FIRST_USER with RESPONSE_CODE 4004 reaches onError with that same code, 4004.
		assertTrue(api.handleResult(7, Activity.RESULT_FIRST_USER, new Intent().putExtra("RESPONSE_CODE", 4004), handler));
		assertEquals("error 4004 ", calls.toString());
	}
}
