/*
 * A plain stand-in for the device's camera and media store under Robolectric; it is neither. As
 * the media store, it answers Android's scan of a camera's file:// EXTRA_OUTPUT with that same
 * file. As the camera, it answers the MediaStore.ACTION_IMAGE_CAPTURE that an activity started by
 * copying a picture file that it is given to EXTRA_OUTPUT, with RESULT_OK, and cancels when it is
 * given none.
 */
package com.peldazo.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInProvider;

public class CameraStandIn extends StandInProvider {

	/** Installs the media store in the running application. */
	public static void install() {
		Robolectric.buildContentProvider(CameraStandIn.class).create(MediaStore.AUTHORITY);
	}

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
		// Copies the given file to EXTRA_OUTPUT, where a real camera app would write the picture
		// it takes.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileUtils.copyFile(picture, new File(output.getPath()));
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}
}
