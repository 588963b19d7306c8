/*
 * Resolves the app's launcher activity, runs it through the Robolectric lifecycle and prints its
 * class name. It then walks the window's view tree depth-first and prints the resource entry name
 * of each ImageButton that has an id.
 */
package com.norvolio.games.funnybounce;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity as the host would and prints what it shows: mvn -q test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity matching the launcher intent is taken. If none matches, get(0)
		// throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, so its layout is in place
		// before it is printed.
		Activity screen = Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Views without an id are skipped, because getResourceEntryName needs a real resource id.
		if (v instanceof ImageButton && v.getId() != View.NO_ID) {
			System.out.println("button: " + v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof ViewGroup) {
			// Recurses into each child in order, so nested buttons are printed in layout order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
