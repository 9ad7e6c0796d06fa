package com.peldazo.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Takes a picture of a page with the camera and hands it to CamScannerActivity. The screen stays
 * open, so Back from the grid returns here for the next page.
 */
public class ImageScan extends Activity {

	private static final int REQ_CODE_TAKE_PICTURE = 1;
	private static final String PICTURE_FILE = "pictureFile";

	/**
	 * Where the camera was told to write the current page. It is null until the first tap and is
	 * carried across recreation by onSaveInstanceState.
	 */
	private File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scan);

		// The camera may be in front long enough for this screen to be recreated.
		if (savedInstanceState != null && savedInstanceState.getString(PICTURE_FILE) != null) {
			pictureFile = new File(savedInstanceState.getString(PICTURE_FILE));
		}

		findViewById(R.id.takePicture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dir = Environment.getExternalStorageDirectory() + "/DocScanner/temp";
				// The camera app writes into this folder, so the folder has to exist before the
				// intent goes out.
				Util.checkDir(dir);
				// Named by the clock's milliseconds, so each tap gets its own file in temp.
				pictureFile = new File(dir, System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
				startActivityForResult(intent, REQ_CODE_TAKE_PICTURE);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (pictureFile != null) {
			outState.putString(PICTURE_FILE, pictureFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, or a result with no file recorded, starts nothing.
		if (requestCode == REQ_CODE_TAKE_PICTURE && resultCode == RESULT_OK
				&& pictureFile != null) {
			Intent intent = new Intent(this, CamScannerActivity.class);
			// Sent as a file URI string under "imageName", the key CamScannerActivity is started
			// with.
			intent.putExtra("imageName", Uri.fromFile(pictureFile).toString());
			startActivity(intent);
		}
	}
}
