/*
 * Walks the app from Welcome through each activity it starts, printing them, until MainActivity
 * opens or a minute passes, after Main.ensureStarted(). Each round advances the main looper,
 * presses the positive button of a newly shown alert dialog, and builds the next started activity.
 * On NewPager or Login it clicks the registration button. The last line prints the logged-in
 * userid and tab, or the screen where it stopped.
 */
package com.yt.pcdd_android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.Main;

/**
 * Not a test: runs the app from its launcher activity against the stand-in and prints each activity it starts
 * ({@code mvn -q test -Dtest=StartApp}). Uses the stand-in on pcdd.host, or starts one. Dialogs are answered with
 * their positive button; on NewPager or Login it takes the one-key registration; it ends at MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		Main.ensureStarted();
		Activity a = Robolectric.buildActivity(Welcome.class).setup().get();
		System.out.println("started Welcome");
		AlertDialog answered = null;
		// Deadline of 60_000_000_000 ns, i.e. 60 seconds of real time.
		long end = System.nanoTime() + 60_000_000_000L;
		while (!(a instanceof MainActivity) && System.nanoTime() < end) {
			// Advances simulated time by 50 ms per round, so delayed main-thread tasks such as a
			// splash delay can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// answered holds the dialog already handled, so a dialog that is still showing is not
			// clicked a second time.
			if (d != null && d != answered && d.isShowing()) {
				answered = d;
				System.out.println("dialog " + shadowOf(d).getTitle() + ": " + d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
				// A dialog whose positive button is hidden is printed but left unanswered.
				if (d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
					d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				System.out.println("started " + next.getComponent().getShortClassName().replace(".activity.", ""));
				// The started intent becomes a real activity, which is the one watched for started
				// activities from then on.
				a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				if (a instanceof NewPager || a instanceof Login) {
					WelcomeTest.click(a, a instanceof NewPager ? "注册" : "一键注册");
				}
			}
			// A real pause lets background threads, such as network requests, make progress
			// between rounds.
			Thread.sleep(10);
		}
		System.out.println(a instanceof MainActivity ? "logged in as user " + a.getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE)
				.getString("userid", "") + ", tab " + ((MainActivity) a).getTabHost().getCurrentTabTag() : "stopped at " + a);
	}
}
