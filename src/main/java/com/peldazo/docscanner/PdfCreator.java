/*
 * Shows a SavePdfFragment in R.id.container. The "path" extra from the starting intent is passed
 * to the fragment as its "path" argument, and the activity also adds its options menu.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

public class PdfCreator extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_creator);

		SavePdfFragment savePdfFragment = SavePdfFragment.newInstance();
		Bundle b = new Bundle();
		String path = getIntent().getStringExtra("path");
		b.putString("path", path);
		savePdfFragment.setArguments(b);

		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();
		// A new fragment is committed on every onCreate, including after recreation, and replace
		// removes any restored fragment from the container.
		fragTransaction.replace(R.id.container, savePdfFragment);
		fragTransaction.commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pdf_creator, menu);
		return true;
	}

}
