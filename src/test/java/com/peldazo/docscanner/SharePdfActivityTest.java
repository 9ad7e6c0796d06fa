/*
 * Robolectric tests of SharePdfActivity against a JDK HttpServer on loopback that answers the
 * lookup, broker search and save calls, with crm.url pointing JSONfunctions at it. Each test
 * writes a small PDF to the cache folder, opens the screen on it and waits for the activity-type
 * spinner to be filled. Requests are recorded as "path body", so a test can check what was posted
 * and in what order. The fields acknowledge and lookup let a test change the server's replies
 * before it opens the screen.
 */
package com.peldazo.docscanner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePdfActivityTest {

	private static final String SAVE = "/CrmApp/WebApi/api/Crm/SaveActivityLog";

	/** What the CRM on loopback was asked: "path body", in order. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * These are volatile because the server's handler thread reads them while the test thread may
	 * set them.
	 */
	private volatile String acknowledge = "Success";
	private volatile String lookup = "[{\"Key\":3,\"Value\":\"Call\"},{\"Key\":5,\"Value\":\"Mail\"}]";
	private HttpServer crm;
	private byte[] pdf;

	@Before
	public void loggedInWithCrm() throws Exception {
		AppPreferences.sharedPreference = null;
		AppPreferences.initPreferences(RuntimeEnvironment.getApplication());
		AppPreferences.setPreference("email", "user@example.com");
		AppPreferences.setPreference("emailInBase64", "dXNlckBleGFtcGxlLmNvbQ==\n");

		// Port 0 lets the system choose a free port, which is read back below for crm.url.
		crm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		crm.createContext("/CrmApp/WebApi/api/Crm/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path + " " + IOUtils.toString(exchange.getRequestBody(), UTF_8));
			// Replies are chosen by path. LoadLookup/10 gets the lookup list, and any
			// SearchBrokers call gets the same two brokers whatever was typed. Every other path
			// gets an acknowledgement that carries the current acknowledge value.
			String reply = path.endsWith("/LoadLookup/10") ? lookup
					: path.contains("/SearchBrokers/")
							? "[{\"Id\":7,\"Name\":\"Anders Lund\"},{\"Id\":12,\"Name\":\"Anna Berg\"}]"
							: "{\"AcknowledgeType\":\"" + acknowledge + "\"}";
			byte[] bytes = reply.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		crm.start();
		// JSONfunctions reads crm.url at each request, so this sends every CRM URL from the
		// activity to this server.
		System.setProperty("crm.url", "http://127.0.0.1:" + crm.getAddress().getPort());
	}

	@After
	public void stopCrm() {
		crm.stop(0);
		// The property is cleared so that later tests do not reach this stopped port.
		System.clearProperty("crm.url");
	}

	private SharePdfActivity open() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pages.pdf");
		pdf = "%PDF-1.4 two pages".getBytes(UTF_8);
		Files.write(file.toPath(), pdf);
		final SharePdfActivity activity = Robolectric.buildActivity(SharePdfActivity.class,
				new Intent().putExtra("pdfpath", file.getPath())).setup().get();
		final Spinner types = activity.findViewById(R.id.my_spinner);
		// The adapter is set only after the lookup reply has been handled, so the test polls for
		// it.
		waitFor(() -> types.getAdapter() != null);
		return activity;
	}

	private void pickBroker(SharePdfActivity activity, String typed, int position) {
		final AutoCompleteTextView broker = activity.findViewById(R.id.autoComplete);
		broker.setText(typed);
		// The broker list comes from the search call, and a completion needs at least one entry in
		// the adapter.
		waitFor(() -> broker.getAdapter() != null && broker.getAdapter().getCount() > 0);
		broker.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		broker.setListSelection(position);
		// performCompletion takes the entry at the list selection, so position 1 picks the second
		// broker of the reply.
		broker.performCompletion();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper on each round so that posted callbacks
	 * run while the server thread answers.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	@Test
	public void sendsThePdfToTheCrm() throws Exception {
		final SharePdfActivity activity = open();
		Spinner types = activity.findViewById(R.id.my_spinner);
		assertEquals(2, types.getAdapter().getCount());
		assertEquals("Mail", types.getAdapter().getItem(1));
		types.setSelection(1);

		// The typed "A n" reaches the CRM as "An", as the next line checks, so spaces are removed
		// before the search.
		pickBroker(activity, "A n", 1);
		assertTrue(requests.contains("/CrmApp/WebApi/api/Crm/SearchBrokers/An/false/false "));
		((EditText) activity.findViewById(R.id.note)).setText("Signed");
		activity.findViewById(R.id.send).performClick();
		// A successful save finishes the activity, so finishing shows that the save reply has been
		// handled.
		waitFor(activity::isFinishing);

		String posted = requests.get(requests.size() - 1);
		assertTrue(posted, posted.startsWith(SAVE + " "));
		// The body follows the path and one space.
		JSONObject log = new JSONObject(posted.substring(SAVE.length() + 1));
		assertEquals("PeldaZo", log.getString("ClientTag"));
		assertEquals("user@example.com", log.getString("RequestId"));
		JSONObject data = log.getJSONObject("data");
		assertEquals("dXNlckBleGFtcGxlLmNvbQ==\n", data.getString("UserEmail"));
		// 5 is the key of "Mail", the spinner's second item chosen above; position 1 of the broker
		// reply is Anna Berg, with id 12.
		assertEquals(5, data.get("LogTaskTypeId"));
		assertEquals(12, data.getJSONArray("BrokerIds").getJSONObject(0).get("Key"));
		assertEquals("Anna Berg", data.getJSONArray("BrokerIds").getJSONObject(0).get("Value"));
		assertEquals("Signed", data.getString("Notes"));
		JSONObject attachment = data.getJSONObject("Attachment");
		assertEquals("Pages.pdf", attachment.getString("Name"));
		// Decoding Content must give back exactly the bytes that open wrote.
		assertArrayEquals(pdf, Base64.decode(attachment.getString("Content"), Base64.DEFAULT));
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noBrokerSendsNothingAndFailureStays() throws Exception {
		acknowledge = "Failure";
		final SharePdfActivity activity = open();
		View send = activity.findViewById(R.id.send);
		send.performClick();
		// Without a broker the click sends nothing and the button stays visible.
		assertEquals(View.VISIBLE, send.getVisibility());

		pickBroker(activity, "An", 0);
		send.performClick();
		// A Failure acknowledgement shows as a toast and leaves the screen open.
		waitFor(() -> requests.get(requests.size() - 1).startsWith(SAVE)
				&& "Failure".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noActivityTypeSendsNothing() throws Exception {
		lookup = "[]";
		SharePdfActivity activity = open();
		pickBroker(activity, "An", 0);
		activity.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With an empty lookup no type can be chosen, so the last request is the broker search and
		// not a save.
		assertFalse(requests.get(requests.size() - 1).startsWith(SAVE));
	}

	@Test
	public void crmThatDoesNotAnswer() {
		// With the server stopped, both helpers fail on the loopback port still set in crm.url.
		// The GET gives null, and the POST gives an empty object whose AcknowledgeType reads as an
		// empty string.
		crm.stop(0);
		assertNull(JSONfunctions.getJSONfromURL(SharePdfActivity.LOAD_LOOK_UP_API));
		assertEquals("", JSONfunctions.postJSONtoURL(SharePdfActivity.SAVE_ACTIVITY_LOG_API,
				new JSONObject()).optString("AcknowledgeType"));
	}
}
