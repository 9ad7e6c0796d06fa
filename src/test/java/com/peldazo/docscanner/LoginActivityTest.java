/*
 * Robolectric tests of LoginActivity and AppPreferences. A valid email is stored in plain and
 * Base64 form, the DocScanner folders are emptied and ImageScan starts. An invalid email leaves an
 * error and stays on the screen. A stored email skips the form. Each test resets the static
 * preference store in @Before so that no test sees values left by another.
 */
package com.peldazo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final File root = new File(Environment.getExternalStorageDirectory(), "DocScanner");

	@Before
	public void freshPreferences() {
		// The static field outlives a test; each test starts from its own application's store.
		AppPreferences.sharedPreference = null;
		AppPreferences.initPreferences(RuntimeEnvironment.getApplication());
	}

	private static void assertStartedImageScanAndEnded(LoginActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageScan.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void validEmailLogsInAndStartsImageScan() throws Exception {
		// These leftover files from an earlier session must be gone after the login.
		File oldImage = new File(root, "Images/old.jpg");
		File oldTemp = new File(root, "temp/old.pdf");
		oldImage.getParentFile().mkdirs();
		oldTemp.getParentFile().mkdirs();
		assertTrue(oldImage.createNewFile() && oldTemp.createNewFile());

		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.email)).setText(" user@mail.example.com ");
		activity.findViewById(R.id.loginButton).performClick();

		assertEquals("user@mail.example.com", AppPreferences.getPreference("email"));
		// The value is compared with its trailing newline, so the Base64 flags used by
		// LoginActivity are part of what is tested.
		assertEquals("dXNlckBtYWlsLmV4YW1wbGUuY29t\n", AppPreferences.getPreference("emailInBase64"));
		// list() gives null for a missing folder, so this also requires that both folders still
		// exist and are only emptied.
		assertEquals(0, new File(root, "Images").list().length);
		assertEquals(0, new File(root, "temp").list().length);
		assertStartedImageScanAndEnded(activity);
	}

	@Test
	public void invalidEmailShowsErrorAndStays() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		EditText email = activity.findViewById(R.id.email);
		email.setText("user@example");
		activity.findViewById(R.id.loginButton).performClick();

		assertEquals("Please enter valid email!", email.getError().toString());
		assertNull(AppPreferences.getPreference("email"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loggedInUserGoesStraightToImageScan() {
		// The email is set before the activity starts, so LoginActivity finds it in onCreate and
		// moves on without a click.
		AppPreferences.setPreference("email", "user@example.com");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

		assertStartedImageScanAndEnded(activity);
	}

	@Test
	public void emailRule() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// These cases fix the rule: mixed case, dots and hyphens pass, a long top-level domain
		// passes, and a domain without a dot fails.
		assertTrue(activity.isEmailValid("First.Last-1@Sub.Example.ORG"));
		assertTrue(activity.isEmailValid("user@example.photo"));
		assertFalse(activity.isEmailValid("user@localhost"));
	}

	@Test
	public void preferences() {
		try {
			// initPreferences must refuse an Activity with an IllegalArgumentException whose
			// message is MSG_ILLEGAL_ARGS.
			AppPreferences.initPreferences(Robolectric.setupActivity(LoginActivity.class));
			fail("an Activity was taken");
		} catch (IllegalArgumentException e) {
			assertEquals(AppPreferences.MSG_ILLEGAL_ARGS, e.getMessage());
		}
		assertNull(AppPreferences.getPreference("never set"));
		AppPreferences.setPreference("email", "a@b.cd");
		assertEquals("a@b.cd", AppPreferences.getPreference("email"));
		AppPreferences.clearPreference();
		assertNull(AppPreferences.getPreference("email"));

		// With the store gone, getPreference gives null instead of throwing.
		AppPreferences.sharedPreference = null;
		assertNull(AppPreferences.getPreference("email"));
	}
}
