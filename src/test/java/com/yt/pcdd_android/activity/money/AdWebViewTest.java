/*
 * Drives the trial-task screen AdWebView the way a web page does. JavaScriptInterface.OpenAd,
 * called from a plain activity, starts the screen; the test builds it from that intent and waits
 * for its button text. Each test first registers an ad on the server with ad and, where needed,
 * marks its package installed, because the button's text and action follow the installed and task
 * state. Downloads run by building MyDownloadService from the intent the click started. Progress
 * is checked through the task events the server records for this user and ad. setUp logs in and
 * clears downloads before every test.
 */
package com.yt.pcdd_android.activity.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.ApkFile;
import com.yt.pcdd_android.service.MyDownloadService;
import com.yt.pcdd_android.service.MyDownloadServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import standin.Accounts;
import standin.AppEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest extends AppTestBase {
	/**
	 * The logged-in user from setUp. Tests read its userid for the server's task events and its
	 * yeggs for the award.
	 */
	private Accounts.User user;

	@Before
	public void setUp() {
		user = logIn();
		MyDownloadServiceTest.clearDownloads(app);
	}

	/**
	 * Registers the ad under its adid and returns it, so a test can still set playlevel, reward or
	 * hadApp before the screen opens. The name is "试玩" plus the adid, e.g. "试玩9004", which the
	 * award toast later repeats.
	 */
	private AppEndpoints.Ad ad(String adid, String buttontype, String packageName) {
		AppEndpoints.Ad ad = new AppEndpoints.Ad();
		ad.adid = adid;
		ad.name = "试玩" + adid;
		ad.buttonname = "领取任务";
		ad.buttontype = buttontype;
		ad.packageName = packageName;
		ad.apkurlid = 7;
		server.ads.put(adid, ad);
		return ad;
	}

	private void install(String packageName) {
		// Adds the package to Robolectric's package manager so the app sees it as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The page's OpenAd through the bridge, then the task screen it starts, its button filled from try_AD_ButtonInfo. */
	private TextView openAd(String adid, String buttonText) {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(page).OpenAd(adid, server.host + "page/TryAD/TryAD_Info.aspx?adid=" + adid);
		// OpenAd queues the screen's start on the given page, and the test takes that intent and
		// uses it unchanged.
		Intent next = shadowOf(page).getNextStartedActivity();
		AdWebView screen = Robolectric.buildActivity(AdWebView.class, next).setup().get();
		TextView button = screen.findViewById(R.id.ad_btn);
		// The button text is filled in after the screen is set up, so the test waits for it rather
		// than checking at once.
		waitFor("the button " + buttonText, () -> buttonText.equals(button.getText().toString()));
		return button;
	}

	/** Opened logged out: it sends the user to log in, closes, and is destroyed without error. */
	@Test
	public void loggedOutItSendsToLoginAndCloses() {
		// With the login preferences cleared the user counts as logged out. Only create runs,
		// because the screen already finishes during it.
		loginPrefs().edit().clear().commit();
		ActivityController<AdWebView> screen = Robolectric.buildActivity(AdWebView.class, new Intent(app, AdWebView.class)
				.putExtra("adid", "9006").putExtra("clickurl", server.host + "page/TryAD/TryAD_Info.aspx?adid=9006")).create();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
		// Destroying a screen that finished in create must not throw.
		screen.destroy();
	}

	/** Download and install: the service fetches the APK with progress to the screen and the server, then asks to install it. */
	@Test
	public void downloadAndInstallThroughTheService() throws Exception {
		ad("9001", "2", "com.example.trial9001");
		// Removes any APK left by an earlier run, so the download starts from nothing and the file
		// compared later is this run's.
		new File(ApkFile.getDownPath(), ApkFile.getFileName("9001")).delete();
		TextView button = openAd("9001", "下载安装");

		button.performClick();
		// The click starts the download service, with flag "2" in the intent.
		Intent start = shadowOf((Application) app).getNextStartedService();
		assertEquals("2", start.getStringExtra("flag"));
		// Robolectric does not run a started service on its own, so the service is built from that
		// intent and given one start command with start id 1.
		Robolectric.buildService(MyDownloadService.class, start).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// Started activities are taken off the queue until one is ACTION_VIEW, which is the
		// install request; any others read along the way are dropped.
		waitFor("the install", () -> (install[0] = shadowOf((Application) app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));

		File apk = new File(ApkFile.getDownPath(), ApkFile.getFileName("9001"));
		// The install must point at the downloaded file and use the APK MIME type. The file must
		// also match, byte for byte, what the server serves for this adid.
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		try (InputStream in = new URL(server.host + "download/ad.apk?adid=9001").openStream()) {
			assertArrayEquals(in.readAllBytes(), java.nio.file.Files.readAllBytes(apk.toPath()));
		}
		// The server must have recorded events 0, 1 and 2 for this user and ad. After that the
		// button shows the download label again.
		waitFor("the events", () -> server.taskEvents(user.userid, "9001").containsAll(java.util.Arrays.asList("0", "1", "2")));
		assertEquals("下载安装", button.getText().toString());
	}

	/** A download cancelled from its notification: the button offers the download again. */
	@Test
	public void afterACancelTheButtonOffersTheDownloadAgain() throws Exception {
		ad("9005", "2", "com.example.trial9005");
		new File(ApkFile.getDownPath(), ApkFile.getFileName("9005")).delete();
		TextView button = openAd("9005", "下载安装");
		button.performClick();
		Robolectric.buildService(MyDownloadService.class, shadowOf((Application) app).getNextStartedService()).create()
				.startCommand(0, 1);
		// The cancel broadcast is delivered only once the main looper runs. Joining the download
		// thread, for up to ten seconds, ensures the download has ended before the second click.
		app.sendBroadcast(new Intent(MyDownloadService.ACTION_CANCEL_DOWNLOAD_APK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((Thread) MyDownloadService.taskThread.get("9005")).join(10000);

		// After the cancel, the button must start the download service again with the same flag.
		button.performClick();
		assertEquals("2", shadowOf((Application) app).getNextStartedService().getStringExtra("flag"));
	}

	/** The button: "try it now" when installed during the task; "no reward" (and try_AD_Limit on a click) when installed before. */
	@Test
	public void buttonFollowsInstalledAndTaskState() {
		// Installed while the user is not in hadApp, the ad offers to play right away and the
		// button takes clicks.
		ad("9002", "3", "com.example.trial9002");
		install("com.example.trial9002");
		TextView now = openAd("9002", "立即试玩");
		assertTrue(now.isClickable());

		AppEndpoints.Ad before = ad("9003", "3", "com.example.trial9003");
		// Listing the user in hadApp marks the app as installed before the task. The button then
		// shows the no-reward text, and a click only shows a toast.
		before.hadApp.add(user.userid);
		install("com.example.trial9003");
		TextView none = openAd("9003", "之前已安装,无法获得奖励");
		none.performClick();
		assertEquals("您之前已安装过该应用了暂时无法获得奖励", ShadowToast.getTextOfLatestToast());
	}

	/** Trying the installed app: opened in the foreground, played past the trial time, then the award message and notice. */
	@Test
	public void trialEarnsTheAward() {
		AppEndpoints.Ad ad = ad("9004", "3", "com.example.trial9004");
		// playlevel and reward set up the trial. 0.5 is the award later expected on the user's
		// yeggs and in the award texts.
		ad.playlevel = 3;
		ad.reward = 0.5;
		ad.description = "试玩3秒即可获得奖励";
		install("com.example.trial9004");
		TextView button = openAd("9004", "立即试玩");
		// Reports the trial app as the only running process, with foreground importance, so the
		// screen can see it being played.
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.example.trial9004", 1, new String[] {"com.example.trial9004"});
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));

		button.performClick();
		// Event 4 follows the click that opens the app, and event 5 follows the trial time. Only
		// then is the award on the account.
		waitFor("the app opened", () -> server.taskEvents(user.userid, "9004").contains("4"));
		waitFor("the trial time reached", () -> server.taskEvents(user.userid, "9004").contains("5"));
		assertEquals(0.5, user.yeggs, 1e-9);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the award notice", () -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> String.valueOf(n.tickerText).contains("试玩奖励0.5元已到账")));
		// The toast is the ad name, "试玩9004", followed by the award message.
		assertTrue(ShadowToast.showedToast("试玩9004试玩奖励0.5元已到账"));
	}
}
