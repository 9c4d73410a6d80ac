package com.brasadex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasadex.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, under Robolectric, against the running web service (setting
 * brasadex.server), and prints what its first screen shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("web service: " + System.getProperty("brasadex.server"));
		System.out.println("screen: " + launcher.getClass().getSimpleName());
		print(launcher.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  [" + view.getClass().getSimpleName() + "] "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
