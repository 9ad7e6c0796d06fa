/*
 * Asks for an email address and remembers it. When an email is already stored, or once a valid one
 * is entered and saved in plain and Base64 form, startImageScan prepares the working folders. The
 * activity then opens the ImageScan screen and finishes itself.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// if user already logged in go straight to scanning
		if (AppPreferences.getPreference("email") != null) {
			Log.d("LoginActivity", AppPreferences.getPreference("email"));
			LoginActivity.startImageScan();
			Intent in = new Intent(this, ImageScan.class);
			startActivity(in);
			finish();
		}

		setContentView(R.layout.activity_login);

		final EditText mEmail = findViewById(R.id.email);

		View loginButton = findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mEmail.getText().toString().trim();
				if (isEmailValid(email)) {
					AppPreferences.setPreference("email", email);
					AppPreferences.setPreference("emailInBase64", Base64.encodeToString(
			                email.getBytes(), Base64.DEFAULT));
					LoginActivity.startImageScan();
					Intent in = new Intent(LoginActivity.this, ImageScan.class);
					startActivity(in);
					finish();
				} else {
					mEmail.setError("Please enter valid email!");
				}

			}
		});

	}

	/**
	 * Creates the working directories and clears old images and temp files.
	 */
	public static void startImageScan() {
		// mkdir creates only one level, which is why the parent DocScanner folder is created
		// before its two subfolders.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/DocScanner");
		File im = new File(Environment.getExternalStorageDirectory()
				+ "/DocScanner/Images");
		File tim = new File(Environment.getExternalStorageDirectory()
				+ "/DocScanner/temp");

		if (!dir.exists()) {
			dir.mkdir();
		}

		if (!im.exists()) {
			im.mkdir();
		}

		if (!tim.exists()) {
			tim.mkdir();
		}
		try {
			// Each call empties Images and temp of everything left from earlier runs. A failure
			// here is only logged and does not stop the flow.
			FileUtils.cleanDirectory(im);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.cleanDirectory(tim);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;

		// Matching is case-insensitive and needs a dotted domain ending in 2 or more letters.
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
