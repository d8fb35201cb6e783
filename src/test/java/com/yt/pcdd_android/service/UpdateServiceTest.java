/*
 * Robolectric tests of UpdateService: each test starts the service with the intent the splash
 * screen's upgrade button sends, aimed at the test server's download URL, then polls notification
 * 1 until its text reports the outcome. The @After hook clears server.latestVersion so later tests
 * see no new version. A finished download must leave the APK on external storage and start an
 * install intent for it, while a request for 1.9 must end in the failure notice.
 */
package com.yt.pcdd_android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends AppTestBase {
	@After
	public void noNewVersion() {
		server.latestVersion = null;
	}

	/** The intent the splash's "马上升级" sends, with the version check's updateUrl for that version. */
	private void startUpdate(String version) {
		// The server always offers 2.0, whatever version the URL asks for.
		server.latestVersion = "2.0";
		// The success test looks for the APK under Environment.getExternalStorageDirectory(), so
		// storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent update = new Intent(app, UpdateService.class);
		// titleId becomes the file name: the success test expects
		// app/download/pcdd_android1.0.apk, so app_setup_name must resolve to pcdd_android.
		update.putExtra("titleId", app.getString(R.string.app_setup_name) + "1.0.apk");
		update.putExtra("updateUrl", server.host + "download/app.apk?v=" + version);
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
	}

	private String notice() {
		// Reads notification id 1 from Robolectric's shadow NotificationManager, which gives null
		// when none has been posted.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		// String.valueOf turns a notice that has no text into "null", not null.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadsTheNewApkThenOffersToInstallIt() {
		startUpdate("2.0");
		// Right after startCommand, the notice already shows progress as a percentage.
		assertTrue(notice().endsWith("%"));
		waitFor("the install offer", () -> "下载完成,请点击安装".equals(notice()));
		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/pcdd_android1.0.apk");
		// More than 64 KiB (65,536 bytes) must have been written.
		assertTrue(apk.length() > 64 * 1024);
		// The install offer is started on the application, whose shadow records it.
		Intent install = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void aFailedDownloadShowsItsFailure() {
		startUpdate("1.9");
		waitFor("the failure notice", () -> "下载失败,请重新下载".equals(notice()));
	}
}
