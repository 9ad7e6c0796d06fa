package com.peldazo.docscanner;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the CRM Web API. The system property crm.url, when set, stands in place of the CRM's
 * host in every URL (for example http://127.0.0.1:8089); it is read at each request.
 */
public class JSONfunctions {

	private static final String TAG = "JSONfunctions";
	private static final String CRM_HOST = "https://crm.example";

	/**
	 * GETs the URL and gives the reply as a JSONArray, or null when the request fails.
	 */
	public static JSONArray getJSONfromURL(String url) {
		try {
			HttpURLConnection connection = open(url);
			try {
				// A reply that is not a JSON array throws JSONException, which also ends in null.
				return new JSONArray(read(connection));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * POSTs the object as application/json and gives the reply as a JSONObject, or an empty one
	 * when the request fails.
	 */
	public static JSONObject postJSONtoURL(String url, JSONObject json) {
		try {
			HttpURLConnection connection = open(url);
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				try {
					// The reply is read only after the body has been written and the stream
					// closed.
					out.write(json.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				return new JSONObject(read(connection));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "POST " + url + " failed: " + e);
			// Callers see failure only as an empty object, whose optString gives "".
			return new JSONObject();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		String crmUrl = System.getProperty("crm.url");
		if (crmUrl != null && url.startsWith(CRM_HOST)) {
			url = crmUrl + url.substring(CRM_HOST.length());
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s per read. A timeout is an IOException and ends in the failure
		// value.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// HttpURLConnection throws here on an HTTP error status, so such replies count as failures
		// too.
		InputStream in = connection.getInputStream();
		try {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
