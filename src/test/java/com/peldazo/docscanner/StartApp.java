/*
 * Launches the app's launcher activity under Robolectric and prints the view tree of its screen.
 * start() reads the launch intent from the package manager and loads the activity class it names.
 * It then builds that activity, prints a header line and hands the content view to print().
 * print() walks the tree depth first, one line per view.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Robolectric creates the application from the manifest
 * and launches its launcher activity; the views of that screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// This relies on the manifest declaring a launcher activity for the application's own
		// package.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through its lifecycle to visible, so its layout is inflated
		// before any view is read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
				+ ": " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// Only views with an id get a resource entry name looked up.
		if (view.getId() != View.NO_ID) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line += " text=\"" + text.getText() + "\"";
			if (text.getHint() != null) {
				line += " hint=\"" + text.getHint() + "\"";
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each level adds two spaces, so a child of a child of the content view is printed
			// four spaces in.
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
