/*
 * Exercises MyDownloadService and its helpers, which download an ad's APK on a thread kept in the
 * static taskThread map under the ad id. The unfinished task is saved as JSON in the "TASKLIST"
 * preferences so a later start with flag "1" can resume it. A finished download starts an
 * ACTION_VIEW install. The tests cover resuming by Range, cancelling, restarting after the network
 * returns, the size check in ApkInstallActivity, truncated streams, failures, reward notices and
 * the award check. Because the service keeps its state in statics, clearDownloads resets that
 * state before each test.
 */
package com.yt.pcdd_android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.ApkInstallActivity;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.common.ApkFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Accounts;
import standin.AppEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadServiceTest extends AppTestBase {
	private Accounts.User user;

	@Before
	public void setUp() {
		user = logIn();
		// Static service state outlives a test, so it is reset here before every test.
		clearDownloads(app);
	}

	/** No download left from an earlier test: storage mounted, no saved task, thread or install lock. */
	public static void clearDownloads(Context app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getSharedPreferences("TASKLIST", Context.MODE_PRIVATE).edit().clear().commit();
		// These static fields keep their values across tests, so they are reset by hand; the saved
		// task list is wiped with them.
		MyDownloadService.mNotificationManager = null;
		MyDownloadService.taskThread.clear();
		ApkFile.IS_LOCKED = false;
	}

	/**
	 * Registers an ad with the server and removes any APK left for it. It returns the task map in
	 * the shape the service saves, with apkurlid as a string here and as an int on the server's
	 * ad.
	 */
	private Map<String, Object> task(String adid) {
		AppEndpoints.Ad ad = new AppEndpoints.Ad();
		ad.adid = adid;
		ad.name = "应用" + adid;
		ad.buttontype = "2";
		ad.packageName = "com.example.app" + adid;
		ad.apkurlid = 3;
		server.ads.put(adid, ad);
		new File(ApkFile.getDownPath(), ApkFile.getFileName(adid)).delete();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("adid", adid);
		item.put("adname", ad.name);
		item.put("packageName", ad.packageName);
		item.put("apkurl", apkUrl(adid));
		item.put("apkurlid", "3");
		// Both public parameter strings carry the logged-in user's id and token, which the server
		// checks.
		item.put("PubParam", "t=2&v=1.0&userid=" + user.userid + "&token=" + user.token);
		item.put("PubParamKeyCode", "t=2&v=1.0&userid=" + user.userid + "&token=" + user.token);
		return item;
	}

	private String apkUrl(String adid) {
		return server.host + "download/ad.apk?adid=" + adid;
	}

	/** The intent AdWebView's download button sends. */
	private static Intent download(Map<String, Object> item) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyDownloadService.class);
		// item.get returns null for a key that was removed, so such an extra is put as null rather
		// than left out.
		for (String k : new String[] {"adid", "packageName", "PubParam", "PubParamKeyCode", "apkurlid", "adname"}) {
			i.putExtra(k, (String) item.get(k));
		}
		i.putExtra("download_apkurl", (String) item.get("apkurl"));
		// Flag "2" is a new download, as opposed to the "1" of a restart after the network
		// returns.
		i.putExtra("flag", "2");
		return i;
	}

	/**
	 * The full bytes the server sends for the ad, which a finished download is compared against.
	 */
	private byte[] served(String adid) throws Exception {
		try (InputStream in = new URL(apkUrl(adid)).openStream()) {
			return in.readAllBytes();
		}
	}

	private Intent waitForInstall() {
		// A one-element array, because the lambda can only capture effectively final locals yet
		// must hand back the intent it found.
		Intent[] install = new Intent[1];
		// Each check takes the next started activity, so started activities that are not
		// ACTION_VIEW are consumed and skipped.
		waitFor("the install", () -> (install[0] = shadowOf((Application) app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		return install[0];
	}

	/** A partly downloaded APK is completed by a Range request from where the file ends. */
	@Test
	public void resumesFromThePartialFileByRange() throws Exception {
		Map<String, Object> item = task("9101");
		byte[] full = served("9101");
		File apk = new File(ApkFile.getDownPath(), ApkFile.getFileName("9101"));
		apk.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// The first 10000 bytes stand for a download that was interrupted.
			out.write(full, 0, 10000);
		}
		List<Integer> starts = new ArrayList<Integer>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only type 0 broadcasts are recorded; their result is the offset the download
				// starts from.
				if (intent.getIntExtra("type", -1) == 0) {
					starts.add(intent.getIntExtra("result", -1));
				}
			}
		}, new IntentFilter("adapkdownload9101"));

		Robolectric.buildService(MyDownloadService.class, download(item)).create().startCommand(0, 1);
		assertEquals(apk.getAbsolutePath(), waitForInstall().getData().getPath());
		assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
		// The first start is at 10000, the length of the partial file, so only the rest was
		// requested.
		assertEquals(10000, (int) starts.get(0));
	}

	/** The notification's cancel: the download stops, nothing is installed and no saved task is left to restart. */
	@Test
	public void cancelDropsTheDownload() throws Exception {
		Map<String, Object> item = task("9102");
		ServiceController<MyDownloadService> service = Robolectric.buildService(MyDownloadService.class, download(item)).create();
		service.startCommand(0, 1);
		app.sendBroadcast(new Intent(MyDownloadService.ACTION_CANCEL_DOWNLOAD_APK));
		// Idle delivers the cancel broadcast, which stops the service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Thread thread = (Thread) MyDownloadService.taskThread.get("9102");
		// The download thread is given up to 10 s to notice the cancel and end.
		thread.join(10000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		File apk = new File(ApkFile.getDownPath(), ApkFile.getFileName("9102"));
		assertTrue(!apk.exists() || apk.length() < served("9102").length);
		assertNull(shadowOf((Application) app).getNextStartedActivity());
		assertEquals("the cancelled task stays dropped", "",
				app.getSharedPreferences("TASKLIST", Context.MODE_PRIVATE).getString("taskMap", ""));
		// the network comes back: the restart goes on without the cancelled task
		Robolectric.buildService(MyDownloadService.class, new Intent(app, MyDownloadService.class).putExtra("flag", "1"))
				.create().startCommand(0, 2);
		// The same thread is still under the ad's id, so the restart did not start the cancelled
		// download again.
		assertSame(thread, MyDownloadService.taskThread.get("9102"));
	}

	/** The network comes back: MainActivity restarts the service with flag 1, which picks up the unfinished download. */
	@Test
	public void networkBackResumesUnfinishedDownload() throws Exception {
		Map<String, Object> item = task("9103");
		Map<String, Object> taskMap = new HashMap<String, Object>();
		taskMap.put("item", item);
		taskMap.put("path", new File(ApkFile.getDownPath(), ApkFile.getFileName("9103")).getAbsolutePath());
		// The saved task as the service saves it: the item map and the target path, as JSON under
		// "taskMap".
		app.getSharedPreferences("TASKLIST", Context.MODE_PRIVATE).edit().putString("taskMap", JSON.toJSONString(taskMap)).commit();
		// MainActivity must be running for its receiver to turn the connectivity broadcast into a
		// restart.
		Robolectric.buildActivity(MainActivity.class).setup();

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent restart = shadowOf((Application) app).getNextStartedService();
		// Other services may have been started before it, so they are skipped until
		// MyDownloadService is reached.
		while (restart != null && !MyDownloadService.class.getName().equals(restart.getComponent().getClassName())) {
			restart = shadowOf((Application) app).getNextStartedService();
		}
		assertEquals("1", restart.getStringExtra("flag"));
		Robolectric.buildService(MyDownloadService.class, restart).create().startCommand(0, 1);
		assertTrue(waitForInstall().getData().getPath().endsWith("ddzad_9103.apk"));
		assertArrayEquals(served("9103"), Files.readAllBytes(new File(ApkFile.getDownPath(), ApkFile.getFileName("9103")).toPath()));
		// The server must have recorded event "2" for this user and ad, the report sent on
		// completion.
		assertTrue(server.taskEvents(user.userid, "9103").contains("2"));
	}

	/** The install trampoline: a complete file goes to the installer, an incomplete one is deleted with a notice. */
	@Test
	public void installTrampolineChecksTheFileSize() throws Exception {
		Map<String, Object> item = task("9104");
		byte[] full = served("9104");
		File apk = new File(ApkFile.getDownPath(), ApkFile.getFileName("9104"));
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), full);
		// fsize is the expected length the trampoline compares the file with.
		Intent open = new Intent(app, ApkInstallActivity.class).putExtra("path", apk.getAbsolutePath()).putExtra("adid", "9104")
				.putExtra("item", (HashMap<String, Object>) item).putExtra("fsize", full.length);
		assertTrue(Robolectric.buildActivity(ApkInstallActivity.class, open).create().get().isFinishing());
		assertEquals(apk.getAbsolutePath(), waitForInstall().getData().getPath());

		// Cut to 100 bytes, shorter than fsize, so the same intent now deletes the file and shows
		// a notice.
		Files.write(apk.toPath(), java.util.Arrays.copyOf(full, 100));
		Robolectric.buildActivity(ApkInstallActivity.class, open).create();
		assertFalse(apk.exists());
		assertEquals("应用9104 安装包不完整，请重新下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Application) app).getNextStartedActivity());
	}

	/** A download whose stream ends before the whole file: not reported complete nor offered to install; the part stays for a resume. */
	@Test
	public void aDownloadCutShortIsNotTakenAsComplete() throws Exception {
		Map<String, Object> item = task("9105");
		// a server that announces 100000 bytes and closes after 1000
		try (ServerSocket cutShort = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			Thread serving = new Thread(() -> {
				while (!cutShort.isClosed()) {
					try (Socket s = cutShort.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						// Reads the request's header lines up to the blank line that ends them.
						while (!in.readLine().isEmpty()) {
						}
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
						out.write(new byte[1000]);
					} catch (Exception e) {
					}
				}
			});
			// A daemon thread, so a pending accept cannot keep the test run alive.
			serving.setDaemon(true);
			serving.start();
			item.put("apkurl", "http://127.0.0.1:" + cutShort.getLocalPort() + "/ad.apk");
			Robolectric.buildService(MyDownloadService.class, download(item)).create().startCommand(0, 1);
			Thread thread = (Thread) MyDownloadService.taskThread.get("9105");
			// Waited for inside the try so the server stays open for the whole download.
			waitFor("the download's end", () -> !thread.isAlive());
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The 1000 bytes received stay on disk for a later resume.
		assertEquals(1000, new File(ApkFile.getDownPath(), ApkFile.getFileName("9105")).length());
		assertNull(shadowOf((Application) app).getNextStartedActivity());
	}

	/** A download that fails (no SD card) is cleared away, and the next download in the same service still completes. */
	@Test
	public void afterAFailedDownloadTheNextOneCompletes() throws Exception {
		Map<String, Object> first = task("9106");
		// Unmounted storage makes the download fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ServiceController<MyDownloadService> service = Robolectric.buildService(MyDownloadService.class, download(first)).create();
		service.startCommand(0, 1);
		Thread thread = (Thread) MyDownloadService.taskThread.get("9106");
		waitFor("the failed download's end", () -> !thread.isAlive());
		// The failed task is no longer saved, so nothing would restart it.
		assertEquals("", app.getSharedPreferences("TASKLIST", Context.MODE_PRIVATE).getString("taskMap", ""));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Map<String, Object> next = task("9107");
		// The same service instance gets the next download as start id 2.
		service.withIntent(download(next)).startCommand(0, 2);
		assertTrue(waitForInstall().getData().getPath().endsWith("ddzad_9107.apk"));
	}

	/** A download asked for without the optional apkurlid still completes. */
	@Test
	public void aDownloadWithoutApkurlidCompletes() throws Exception {
		Map<String, Object> item = task("9108");
		// With apkurlid gone, download() puts a null extra under that name.
		item.remove("apkurlid");
		Robolectric.buildService(MyDownloadService.class, download(item)).create().startCommand(0, 1);
		assertTrue(waitForInstall().getData().getPath().endsWith("ddzad_9108.apk"));
	}

	/** Reward notices of two ads (from the service and from the task screen's DownloadThread) each open their own ad. */
	@Test
	public void eachRewardNoticeOpensItsOwnAd() {
		Robolectric.buildService(MyDownloadService.class).create();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Given the manager whose notifications are read below.
		MyDownloadService.mNotificationManager = nm;
		new DownloadThread(app, "9111", "com.example.app9111", apkUrl("9111"), "t=2", "t=2", 3, "应用9111");
		DownloadThread.mNotificationManager = null;
		for (String adid : new String[] {"9111", "9112"}) {
			MyDownloadService.setHasReward(server.host + "ad?adid=" + adid, adid, "奖励已到账");
		}
		for (String adid : new String[] {"9113", "9114"}) {
			DownloadThread.setHasReward(server.host + "ad?adid=" + adid, adid, "奖励已到账");
		}
		for (String adid : new String[] {"9111", "9112", "9113", "9114"}) {
			// Each notice is posted under its ad id plus one, e.g. ad 9111 under 9112; the four
			// ids do not collide.
			Intent open = shadowOf(shadowOf(nm).getNotification(Integer.parseInt(adid) + 1).contentIntent).getSavedIntent();
			assertEquals(server.host + "ad?adid=" + adid, open.getStringExtra("clickurl"));
		}
	}

	/** After the trial the award is checked every 5 s; when none comes the check gives up (here its waits are cut short). */
	@Test
	public void theAwardCheckGivesUpWhenNoAwardComes() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Robolectric.buildService(MyDownloadService.class).create();
		// Progress of type 5 is what starts the award check, once in the service and once in
		// DownloadThread.
		MyDownloadService.sendProgress("9115", 5, 0, 3, 0, task("9115"));
		new DownloadThread(app, "9116", "com.example.app9116", apkUrl("9116"), "t=2", "t=2", 3, "应用9116").sendProgress("9116", 5, 0, null, 3);
		Set<Thread> checks = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The check threads are those whose class is declared inside a method named
			// checkHasBonus.
			if (!before.contains(t) && t.getClass().getEnclosingMethod() != null && "checkHasBonus".equals(t.getClass().getEnclosingMethod().getName())) {
				checks.add(t);
			}
		}
		assertEquals(2, checks.size());
		waitFor("the checks given up", () -> {
			// Interrupting again on every poll cuts each 5 s wait short until both checks give up.
			checks.forEach(Thread::interrupt);
			return checks.stream().noneMatch(Thread::isAlive);
		});
	}
}
