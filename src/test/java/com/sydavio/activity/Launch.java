/*
 * Launches the app from SplashActivity and follows each activity it starts, running queued
 * services and the main looper in between, then prints the last screen's class and its visible
 * texts. The loop runs for at least five seconds, and for three more after each new screen. It
 * keeps running while the current screen is finishing, and stops once that has gone on more than
 * 20 seconds past the quiet time.
 */
package com.sydavio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start: runs SplashActivity as the host would (the services it starts, the main
 * looper, the activities it opens) and prints the screen reached with its visible texts.
 */
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = open(SplashActivity.class);
		long quietUntil = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < quietUntil || screen.isFinishing()) {
			runServices();
			idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				quietUntil = System.currentTimeMillis() + 3000;
			}
			if (screen.isFinishing() && System.currentTimeMillis() > quietUntil + 20000)
				break;
			Thread.sleep(50);
		}
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
		texts(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE is skipped along with all its
	 * children, and empty texts are not printed.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
