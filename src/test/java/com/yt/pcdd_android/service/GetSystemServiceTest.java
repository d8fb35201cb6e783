/*
 * Covers GetSystemService, which polls the running processes on its own thread until the package
 * it was started for appears, then stops itself. Three cases are checked: a second request for a
 * package already being watched is stopped at once, a null restart intent stops the service, and a
 * package that never shows up makes the poll give up. Its stop ids are read through the
 * Robolectric shadow: start id 1 is the watch, id 2 the duplicate.
 */
package com.yt.pcdd_android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import com.yt.pcdd_android.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GetSystemServiceTest extends AppTestBase {
	@Test
	public void watchesUntilTheTriedAppRunsAndStopsAtOnceForOneAlreadyWatched() {
		// as AdWebView starts it when it opens the tried app
		Intent watch = new Intent(app, GetSystemService.class).putExtra("pgname", "package:com.example.tried");
		ServiceController<GetSystemService> c = Robolectric.buildService(GetSystemService.class, watch).create().startCommand(0, 1);
		// A second start for the same package stops its own start id 2 at once instead of starting
		// a second watch.
		c.withIntent(watch).startCommand(0, 2);
		assertEquals(2, shadowOf(c.get()).getStopSelfId());

		ActivityManager.RunningAppProcessInfo tried = new ActivityManager.RunningAppProcessInfo("com.example.tried", 4321, null);
		// Once the process list holds the package, the watch started with id 1 stops itself.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(tried));
		waitFor("the tried app seen running", () -> shadowOf(c.get()).getStopSelfId() == 1);
	}

	/** Restarted by the system with no intent (its process was killed): it stops instead of crashing. */
	@Test
	public void aRestartWithNoIntentStops() {
		ServiceController<GetSystemService> c = Robolectric.buildService(GetSystemService.class).create();
		// Called directly because the system's null-intent restart cannot be expressed through the
		// controller's intent.
		c.get().onStartCommand(null, 0, 1);
		assertEquals(1, shadowOf(c.get()).getStopSelfId());
	}

	/** An app that never shows up in the process list (newer systems list only the caller's): the watch gives up and stops. */
	@Test
	public void givesUpOnAnAppNeverSeenRunning() {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Intent watch = new Intent(app, GetSystemService.class).putExtra("pgname", "package:com.example.never");
		ServiceController<GetSystemService> c = Robolectric.buildService(GetSystemService.class, watch).create().startCommand(0, 1);
		Set<Thread> polls = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The poll thread is the one that appeared during this start and whose class is nested
			// in GetSystemService.
			if (!before.contains(t) && t.getClass().getEnclosingClass() == GetSystemService.class) {
				polls.add(t);
			}
		}
		assertEquals(1, polls.size());
		Thread poll = polls.iterator().next();
		// each interrupt cuts one of its waits short (it goes on polling), so the polls come at once
		waitFor("the watch given up", () -> {
			poll.interrupt();
			return !poll.isAlive();
		});
		// Giving up stops the watch's own start id 1.
		assertEquals(1, shadowOf(c.get()).getStopSelfId());
	}
}
