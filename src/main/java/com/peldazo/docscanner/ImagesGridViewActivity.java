/*
 * Lists the files in DocScanner/Images on external storage as a grid of image cells, sorted by
 * name, and its create-PDF button starts PdfCreator with that folder's path as the "path" extra.
 * The list is built once in onCreate, so pictures added later show only when the screen is created
 * again.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows the scanned pages in DocScanner/Images and opens PdfCreator on that folder.
 */
public class ImagesGridViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_grid_view);
		final String imagesPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DocScanner/Images";

		List<Map<String, String>> images = new ArrayList<Map<String, String>>();
		File[] files = new File(imagesPath).listFiles();
		// listFiles gives null when the folder is missing or cannot be read; the grid is then
		// empty, but the button still starts PdfCreator.
		if (files != null) {
			// Name order, the order in which the PDF takes the pages.
			Arrays.sort(files);
			for (File file : files) {
				// The key "image" must match the from array below so that SimpleAdapter binds each
				// path to R.id.image.
				images.add(Collections.singletonMap("image", file.getAbsolutePath()));
			}
		}
		GridView grid = findViewById(R.id.grid);
		grid.setAdapter(new SimpleAdapter(this, images, R.layout.grid_item,
				new String[] { "image" }, new int[] { R.id.image }));

		findViewById(R.id.createPdf).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImagesGridViewActivity.this, PdfCreator.class);
				intent.putExtra("path", imagesPath);
				startActivity(intent);
			}
		});
	}
}
