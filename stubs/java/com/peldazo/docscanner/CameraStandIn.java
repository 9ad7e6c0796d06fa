/*
 * A plain stand-in for the camera under Robolectric; it is not a camera. It answers the
 * MediaStore.ACTION_IMAGE_CAPTURE that an activity started by copying a picture file that it is
 * given to EXTRA_OUTPUT, with RESULT_OK, and cancels when it is given none.
 */
package com.peldazo.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class CameraStandIn {

	/** Answers the caller's last ACTION_IMAGE_CAPTURE with the picture, or cancels for null. */
	public static void answer(Activity caller, File picture) throws IOException {
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			throw new IllegalStateException("no " + MediaStore.ACTION_IMAGE_CAPTURE + " was started");
		}
		if (picture == null) {
			shadowOf(caller).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
			return;
		}
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileUtils.copyFile(picture, new File(output.getPath()));
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, null);
	}
}
