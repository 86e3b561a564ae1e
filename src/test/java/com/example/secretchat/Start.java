package com.example.secretchat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start of the program, not a test: starts the server stand-in on this machine, then the manifest's
 * launcher activity under Robolectric, and prints what its first screen shows (texts and view ids).
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + activity.getClass().getName() + ", server at " + System.getProperty("secretchat.server"));
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		String id = "";
		if (view.getId() > 0) {
			try {
				id = " @id/" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE && (id.length() > 0 || text.length() > 0)) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
