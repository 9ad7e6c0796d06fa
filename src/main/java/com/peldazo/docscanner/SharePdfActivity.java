/*
 * Lets the user send a scanned PDF, whose path comes in the launching intent, to a remote
 * activity-log service along with a chosen broker, an activity type and notes. onCreate reads the
 * whole file into a Base64 string, starts a background fetch of activity types for the spinner,
 * and attaches a text watcher that starts a broker search on qualifying edits. Picks from the
 * spinner and from the suggestions fill the shared loadLookup and brokerContact fields. The send
 * button reads those fields to build the JSON request in postData, and the save task posts it and
 * closes the screen on a success reply.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePdfActivity extends Activity {

	public static final String LOAD_LOOK_UP_API = "https://crm.example/CrmApp/WebApi/api/Crm/LoadLookup/10";
	public static final String SAVE_ACTIVITY_LOG_API = "https://crm.example/CrmApp/WebApi/api/Crm/SaveActivityLog";

	final String TAG = "SharePdfActivity";

	/**
	 * Activity type picked in the spinner; it stays null until onItemSelected runs, and the send
	 * handler returns early while it is null.
	 */
	private LoadLookup loadLookup;
	private AutoCompleteTextView autoComplete;
	/**
	 * Set by a suggestion click so that the next user edit skips one search; afterTextChanged
	 * clears it again.
	 */
	private boolean isSelectedFromAdapter;
	private EditText notes;
	private ImageButton send;
	private ProgressDialog progressDialog;
	private String content;
	/**
	 * Broker chosen from the suggestions; this one object is reused, with its name and key
	 * overwritten on each pick rather than replaced.
	 */
	private BrokerContacts brokerContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_pdf);

		// One non-cancelable dialog is shared by the lookup load and the send, and each sets its
		// own message before showing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		brokerContact = new BrokerContacts();

		final String pdfpath = getIntent().getStringExtra("pdfpath");

		final File pdf = new File(pdfpath);
		// The whole file is read and encoded here, on the UI thread, so the content sent is the
		// file as it was when the screen opened.
		content = convertPDFToBase64(pdfpath);

		LoadLookupAsyncClass asyncClass = new LoadLookupAsyncClass();
		asyncClass.execute();

		autoComplete = findViewById(R.id.autoComplete);
		notes = findViewById(R.id.note);
		send = findViewById(R.id.send);

		autoComplete.addTextChangedListener(onAutoCompleteTextChange);
		TextView title = findViewById(R.id.title);
		title.setText(pdf.getName());
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (brokerContact.getName() == null
							|| brokerContact.getName().trim().equals("")
							|| brokerContact.getKey() == null
							|| brokerContact.getKey().equals("")
							|| loadLookup == null) {
						// Sending does nothing until a broker with both a name and a key has been
						// picked from the suggestions and an activity type has been selected.
						return;
					}

					// Arguments map onto postData's parameters in order: broker key and name, file
					// name, encoded content, activity type key and notes, then the two stored
					// preferences, which fill RequestId and UserEmail.
					postData(brokerContact.getKey(), brokerContact.getName(),
							pdf.getName(), content, loadLookup.getKey(), notes
									.getText().toString(),
							AppPreferences.getPreference("email"),
							AppPreferences
									.getPreference("emailInBase64"));
				} catch (JSONException e) {
					// Only JSONException is caught here; anything else thrown while building the
					// request leaves this handler.
					e.printStackTrace();
				}
			}
		});
	}

	// this code converts pdf to base64string
	private static String convertPDFToBase64(String filepath) {
		InputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			inputStream = new FileInputStream(filepath); // You can get an
															// inputStream using
															// any IO API
			byte[] buffer = new byte[1024];
			baos = new ByteArrayOutputStream();

			int bytesRead;
			// Reads in 1024-byte chunks until read returns -1; for example, a 2500-byte file takes
			// reads of 1024, 1024 and 452 bytes.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, bytesRead);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If opening or reading fails, the exception is only printed and whatever bytes were
		// collected, possibly none, are still encoded. Base64.DEFAULT also inserts line breaks
		// into long output.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	TextWatcher onAutoCompleteTextChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text that the widget replaces while applying a chosen suggestion is ignored, so
			// picking a suggestion does not trigger a new search.
			if (!autoComplete.isPerformingCompletion()) {
				// When user changed the Text
				if (s.length() >= 2 && !isSelectedFromAdapter) {
					String searchText = autoComplete.getText().toString()
							.replaceAll("\\s", "");
					SearchBrokersAsyncClass asyncClass = new SearchBrokersAsyncClass(
							searchText);
					asyncClass.execute();
				}
				// Cleared on every non-completion edit, so a suggestion click suppresses at most
				// one search.
				isSelectedFromAdapter = false;
			}

		}
	};

	/**
	 * Builds an outer object carrying ClientTag, RequestId and data. The data object holds the
	 * activity fields, a one-element BrokerIds array, and the PDF as Attachment with a fixed
	 * ".pdf" extension. The request is then handed to a new save task.
	 */
	public void postData(String key, String value, String name, String content,
			String logTaskTypeId, String notes, String requestId,
			String userEmail) throws JSONException {

		JSONObject brokerIdObject = new JSONObject();
		// Both key and logTaskTypeId must hold decimal integers, because Integer.parseInt turns
		// them into JSON numbers.
		brokerIdObject.put("Key", Integer.parseInt(key));
		brokerIdObject.put("Value", value);
		JSONArray brokerIdArrayObject = new JSONArray();
		brokerIdArrayObject.put(0, brokerIdObject);

		JSONObject attachment = new JSONObject();
		attachment.put("Name", name);
		attachment.put("Extn", ".pdf");
		attachment.put("Content", content);

		JSONObject dataJsonObjectRequest = new JSONObject();
		dataJsonObjectRequest.put("UserEmail", userEmail);
		dataJsonObjectRequest.put("ActivityFor", "Document");
		dataJsonObjectRequest.put("Id", "0");
		dataJsonObjectRequest.put("LogTaskTypeId",
				Integer.parseInt(logTaskTypeId));
		dataJsonObjectRequest.put("Notes", notes);
		dataJsonObjectRequest.put("BrokerIds", brokerIdArrayObject);
		dataJsonObjectRequest.put("Attachment", attachment);

		final JSONObject jsonObjectRequest = new JSONObject();
		jsonObjectRequest.put("ClientTag", "PeldaZo");
		jsonObjectRequest.put("RequestId", requestId);
		jsonObjectRequest.put("data", dataJsonObjectRequest);

		SaveActivityLogAsyncClass saveActivityLogAsyncClass = new SaveActivityLogAsyncClass();
		// execute returns at once, so the log lines below run before the post has been made.
		saveActivityLogAsyncClass.execute(jsonObjectRequest);
		Log.d("attachment", attachment.toString());
		Log.d("jsonObject", jsonObjectRequest.toString());
	}

	private class SaveActivityLogAsyncClass extends
			AsyncTask<JSONObject, Void, Void> {

		private String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "onPreExecute of SaveActivityLogAsyncClass");
			progressDialog.setMessage("Sending pdf...");
			progressDialog.show();
			// The send button is hidden once a send starts, and shown again when the reply is not
			// a success.
			send.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(JSONObject... params) {
			Log.d(TAG, "doInBackground of SaveActivityLogAsyncClass");
			JSONObject jsonobject = JSONfunctions.postJSONtoURL(
					SAVE_ACTIVITY_LOG_API, params[0]);
			// optString yields an empty string when the reply lacks AcknowledgeType, and
			// onPostExecute then treats that reply as a non-success.
			message = jsonobject.optString("AcknowledgeType");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute of SaveActivityLogAsyncClass");
			progressDialog.dismiss();

			Log.d(TAG, message);
			Toast.makeText(SharePdfActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			// Only an "AcknowledgeType" of "Success", in any letter case, closes the screen. Any
			// other reply is shown as a toast and the screen stays open for another try.
			if (message.equalsIgnoreCase("Success")) {
				finish();
			} else {
				send.setVisibility(View.VISIBLE);
			}
		}
	}

	private class SearchBrokersAsyncClass extends AsyncTask<Void, Void, Void> {

		private String searchedKeyWord;
		private List<String> brokerList;
		private List<BrokerContacts> brokerContactsList;

		public SearchBrokersAsyncClass(String searchedKeyWord) {
			this.searchedKeyWord = searchedKeyWord;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute of SearchBrokersAsyncClass");
			// Both lists are created fresh for each task, so the results of one search never mix
			// with another's.
			brokerContactsList = new ArrayList<BrokerContacts>();
			brokerList = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground of SearchBrokersAsyncClass");
			// Spaces were already removed and Uri.encode escapes the rest of the term before it
			// becomes a path segment; a null array leaves both lists empty.
			JSONArray jArray = JSONfunctions
					.getJSONfromURL("https://crm.example/CrmApp/WebApi/api/Crm/SearchBrokers/"
							+ Uri.encode(searchedKeyWord) + "/false/false");

			try {
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jsonObject = jArray.getJSONObject(i);

						BrokerContacts brokerContacts = new BrokerContacts();
						brokerContacts.setKey(jsonObject.optString("Id"));
						brokerContacts.setName(jsonObject.optString("Name"));

						brokerContactsList.add(brokerContacts);
						brokerList.add(brokerContacts.getName());
						Log.d(TAG, brokerContacts.getKey() + " : "
								+ brokerContacts.getName());
					}
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute of SearchBrokersAsyncClass");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					SharePdfActivity.this, R.layout.spinner_item, brokerList);
			// Each finished search replaces the adapter and the click listener, so a click
			// resolves against the results of the most recent search to finish.
			autoComplete.setAdapter(adapter);
			autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					isSelectedFromAdapter = true;
					String selectedBrokerContactName = autoComplete.getText()
							.toString();
					// The broker is matched by its displayed name, so when two results share a
					// name the first one's key is taken. If nothing matches, brokerContact keeps
					// its previous values.
					for (BrokerContacts bc : brokerContactsList) {
						if (bc.getName().equals(selectedBrokerContactName)) {
							brokerContact.setName(bc.getName());
							brokerContact.setKey(bc.getKey());
							break;
						}
					}
				}
			});
		}
	}

	private class LoadLookupAsyncClass extends AsyncTask<Void, Void, Void> {

		private List<LoadLookup> loadLookups;
		private ArrayList<String> lookupList;

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute of LoadLookupAsyncClass");
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.show();

			loadLookups = new ArrayList<LoadLookup>();
			lookupList = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground of LoadLookupAsyncClass");

			// Retrieve Json Array from the given Url
			JSONArray jArray = JSONfunctions
					.getJSONfromURL(LOAD_LOOK_UP_API);

			try {
				// Any exception here is caught below, including one from a null array or from
				// getString on an entry that lacks Value or Key; entries added before it are kept.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);

					LoadLookup loadLookup = new LoadLookup();
					loadLookup.setValue(jsonObject.getString("Value"));
					loadLookup.setKey(jsonObject.getString("Key"));

					loadLookups.add(loadLookup);
					// Both lists grow in the same iteration and only after both getString calls
					// succeed, so a spinner position indexes the matching LoadLookup in
					// loadLookups.
					lookupList.add(jsonObject.optString("Value"));
					Log.e(TAG, loadLookup.getKey() + " : "
							+ loadLookup.getValue());
				}

			} catch (Exception e) {
				Log.e(TAG, "Error of LoadLookupAsyncClass : " + e.getMessage());
				e.printStackTrace();
			}
			return null;
		}// close doInBackgroud method

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute of LoadLookupAsyncClass");
			// The dialog is dismissed even when loading failed, and the spinner then gets whatever
			// list was built, possibly an empty one.
			progressDialog.dismiss();
			Spinner mySpinner = findViewById(R.id.my_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					SharePdfActivity.this, R.layout.spinner_item, lookupList);
			mySpinner.setAdapter(adapter);

			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The selected position is looked up in loadLookups, which stays aligned with
					// the adapter's lookupList.
					loadLookup = loadLookups.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}// close onPostExecute() method
	}// close AsyncTask class
}
