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

@RunWith(RobolectricTestRunner.class)
public class GetSystemServiceTest extends AppTestBase {
	@Test
	public void watchesUntilTheTriedAppRunsAndStopsAtOnceForOneAlreadyWatched() {
		// as AdWebView starts it when it opens the tried app
		Intent watch = new Intent(app, GetSystemService.class).putExtra("pgname", "package:com.example.tried");
		ServiceController<GetSystemService> c = Robolectric.buildService(GetSystemService.class, watch).create().startCommand(0, 1);
		c.withIntent(watch).startCommand(0, 2);
		assertEquals(2, shadowOf(c.get()).getStopSelfId());

		ActivityManager.RunningAppProcessInfo tried = new ActivityManager.RunningAppProcessInfo("com.example.tried", 4321, null);
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(tried));
		waitFor("the tried app seen running", () -> shadowOf(c.get()).getStopSelfId() == 1);
	}
}
