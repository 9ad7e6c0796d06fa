/*
 * Robolectric tests of ImageScan. A click starts the camera intent, and CameraStandIn.answer
 * completes it, either with a picture or with null for a cancel. On success the test checks that
 * CamScannerActivity gets a file URI in DocScanner/temp whose bytes match the camera's picture,
 * and that ImageScan stays open for the next page.
 */
package com.peldazo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageScanTest {

	private ImageScan activity;

	@Before
	public void cameraAndScreen() {
		CameraStandIn.install();
		activity = Robolectric.setupActivity(ImageScan.class);
	}

	@Test
	public void pictureGoesToTheScanner() throws Exception {
		File picture = Pictures.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"camera.jpg"), 30, 40);
		activity.findViewById(R.id.takePicture).performClick();
		CameraStandIn.answer(activity, picture);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CamScannerActivity.class.getName(), next.getComponent().getClassName());
		// imageName holds a file: URI string, so it goes through java.net.URI to become a File.
		File taken = new File(new URI(next.getStringExtra("imageName")));
		assertTrue(taken.getPath(), taken.getPath().matches(".*/DocScanner/temp/\\d+\\.jpg"));
		assertTrue(FileUtils.contentEquals(picture, taken));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancelledCameraStartsNothing() throws Exception {
		// No picture is passed to the answer below, which stands for a camera closed without one.
		activity.findViewById(R.id.takePicture).performClick();
		CameraStandIn.answer(activity, null);

		// The last screen started is still the camera.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
