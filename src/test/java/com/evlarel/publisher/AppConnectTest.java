/*
 * Drives the offer wall SDK end to end against the local server at server.host, where Main.wall
 * holds the offers, accounts and apps that each test reads and changes. The main flow goes from
 * the page's JavaScript bridge to WallDetail, the confirmation dialog and AdsOffersWebView. From
 * there it follows a link through the download, the install broadcast, AdsService and a foreground
 * usage event, until the server credits the offer. Other tests cover the points calls, retrying a
 * refused wall, the made-up device id and a link no app can open.
 */
package com.evlarel.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.evlarel.publisher.service.AdsService;
import com.evlarel.publisher.service.AppReceiver;
import com.evlarel.publisher.task.TaskManager;
import com.evlarel.publisher.utils.PrefsStore;
import com.evlarel.publisher.utils.ToastNotifier;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.money.WallDetail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import standin.Main;
import standin.WallEndpoints;

/** The evlarel offer wall from WallDetail (adid 100010) against its stand-in server (standin.WallEndpoints). */
@RunWith(RobolectricTestRunner.class)
public class AppConnectTest extends AppTestBase {
	private WallEndpoints wall;
	private final List<String> notified = new ArrayList<String>();

	@Before
	public void freshSdk() throws Exception {
		// Points the SDK at the server's evlarel path before any SDK object is made.
		System.setProperty("evlarel.host", server.host + "evlarel/");
		wall = Main.wall;
		// the SDK's singletons would keep an earlier test's context
		for (Class<?> c : new Class<?>[] {AppConnect.class, TaskManager.class, PrefsStore.class, ToastNotifier.class,
				Class.forName("com.evlarel.publisher.task.TaskDatabase")}) {
			// Each listed class must declare a static field named instance, or setup fails with
			// NoSuchFieldException; setting it to null means no object from an earlier test
			// survives.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private WallEndpoints.Offer offer(int total) {
		WallEndpoints.Offer o = new WallEndpoints.Offer();
		// A nanoTime-based id keeps this offer from clashing with offers that earlier tests added
		// to the shared wall. The package and app name follow from the id, and reward 50 is the
		// amount later expected to be credited.
		o.id = "t" + System.nanoTime();
		o.packageName = "com.example.trial" + o.id;
		o.appName = "Trial " + o.id;
		o.notice = "试玩即得奖励";
		o.total = total;
		o.reward = 50;
		wall.offers.put(o.id, o);
		return o;
	}

	/** Hands the service the intents the app started for it, as the system would. */
	private void deliver(AdsService service) {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop empties the queue;
		// intents for other services are dropped.
		while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
			if (AdsService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void wallTaskFromLinkToDownloadInstallTrialAndCredit() throws Exception {
		String userid = logIn().userid;
		WallEndpoints.Offer offer = offer(0);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(page).OpenWallDetail(100010L, "应用墙", "", "", server.host + "WebService/sp/pic.ashx?id=w1");
		WallDetail detail = started(WallDetail.class);
		WallEndpoints.Account account = wall.account("YOUR_APP_ID", userid);
		// Waits until the server records the SDK's connect for this app id and user.
		waitFor("the SDK's connect", () -> account.connected);

		detail.findViewById(R.id.openwall_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm_btn_yes).performClick();
		AdsOffersWebView offers = started(AdsOffersWebView.class);
		WebView web = offers.webView;
		String wallUrl = shadowOf(web).getLastLoadedUrl();
		assertTrue(wallUrl, wallUrl.startsWith(server.host + "evlarel/wall?d="));
		waitFor("the wall page check", () -> account.wallViews == 1);

		// the wall lists the server's offers; the user taps one's link
		String listed = get(wallUrl);
		for (WallEndpoints.Offer o : wall.offers.values()) {
			assertTrue(o.appName, listed.contains(">" + o.appName + "<"));
		}
		// Finds the requesttask link whose text starts with this offer's app name. The name is
		// "Trial t" followed by digits, so it holds no regex metacharacters.
		Matcher link = Pattern.compile("href=\"([^\"]*requesttask[^\"]*)\">" + offer.appName).matcher(listed);
		assertTrue(link.find());
		// Handing the link to the WebViewClient does what a tap on it would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		// The download is done when the page's last call reports this package's progress as 100.
		waitFor("the download", () -> ("javascript:setDownloadProgress('" + offer.packageName + "',100)")
				.equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(ShadowToast.showedToast(offer.notice));
		assertTrue(account.taken.containsKey(offer.id));
		Intent installer = null;
		// Drains every started activity and keeps the last ACTION_VIEW one, which must be the
		// package installer intent.
		for (Intent i; (i = shadowOf((android.app.Application) app).getNextStartedActivity()) != null; ) {
			installer = Intent.ACTION_VIEW.equals(i.getAction()) ? i : installer;
		}
		assertNotNull(installer);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(1, TaskManager.getInstance(app).getTaskCount());

		// the app is installed, then opened
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = offer.packageName;
		shadowOf(app.getPackageManager()).installPackage(pkg);
		// the system hands the broadcast to the receivers the manifest declares for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + offer.packageName));
		// Checks that the manifest routes PACKAGE_ADDED to AppReceiver first; the receiver is then
		// called directly with the same intent.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(AppReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new AppReceiver().onReceive(app, added);
		AdsService service = Robolectric.setupService(AdsService.class);
		// Runs the service for the intents the receiver started, which leads to the install toast
		// checked next.
		deliver(service);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("安装成功，打开体验即可获得奖励"));
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		((ShadowUsageStatsManager) shadowOf(usm)).addEvent(offer.packageName, System.currentTimeMillis(),
				UsageEvents.Event.MOVE_TO_FOREGROUND);

		// Intents started for the service while waiting are delivered on every poll, and the wait
		// ends when the server has credited the offer.
		waitFor("the trial's report", () -> {
			deliver(service);
			return account.credited.contains(offer.id);
		});
		assertEquals(50, account.points, 0);
		waitFor("the task's removal", () -> TaskManager.getInstance(app).getTaskCount() == 0);
		assertTrue(PrefsStore.getInstance(app).getBoolean("dtn_sdk_key_need_refresh", false));
	}

	@Test
	public void pointsAreReadSpentAndAddedWithTheirNotifiers() {
		String userid = logIn().userid;
		AppConfig cfg = new AppConfig();
		cfg.setCtx(app);
		cfg.setAppID("YOUR_APP_ID");
		cfg.setSecretKey("YOUR_SECRET_KEY");
		cfg.setClientUserID(userid);
		AppConnect sdk = AppConnect.getInstance(cfg);
		// The balance is set on the server before any call, so every result below follows from 30.
		wall.account("YOUR_APP_ID", userid).points = 30;

		sdk.GetAmount((name, amount) -> notified.add("amount " + name + " " + amount));
		// Each wait lets one asynchronous callback arrive before the next call, which keeps the
		// list in call order.
		waitFor("the balance", () -> notified.size() == 1);
		SpendNotifier spend = new SpendNotifier() {
			public void GetSpendResponse(String name, float amount) {
				notified.add("spent " + amount);
			}

			public void GetSpendResponseFailed(String error) {
				notified.add("spend failed " + error);
			}
		};
		sdk.SpendAmount(12.5f, spend);
		waitFor("the spend", () -> notified.size() == 2);
		// 100 exceeds the 17.5 left, so the server refuses and the failure callback gets its
		// message.
		sdk.SpendAmount(100, spend);
		waitFor("the refused spend", () -> notified.size() == 3);
		sdk.AddAmount(2.5f, new AddNotifier() {
			public void GetAddResponse(String name, float amount) {
				notified.add("added " + amount);
			}

			public void GetAddResponseFailed(String error) {
				notified.add("add failed " + error);
			}
		});
		waitFor("the add", () -> notified.size() == 4);
		// 30 - 12.5 = 17.5, the refused spend changes nothing, and 17.5 + 2.5 = 20.0. Each success
		// callback reports the new balance, and the unit name comes from the server.
		assertEquals(List.of("amount 金币 30.0", "spent 17.5", "spend failed 余额不足", "added 20.0"), notified);
		assertEquals(20, wall.account("YOUR_APP_ID", userid).points, 0);
	}

	/** A wall the server refuses is tried twice more, then the retry dialog; its button loads the wall anew. */
	@Test
	public void failedWallLoadIsRetriedThenOfferedAgain() {
		// This app id is fresh and not yet in wall.apps, so the server refuses this app's wall.
		String appId = "app" + System.nanoTime();
		AppConnect sdk = AppConnect.getInstance(app, appId, "s3cret", "u1", null);
		AdsOffersWebView offers = Robolectric.buildActivity(AdsOffersWebView.class, sdk.GetAdsIntent("")).setup().get();
		waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(2, offers.retryCount);

		// Registering the app with its secret lets the next load succeed; the button's reload
		// raises retryCount to 3.
		wall.apps.put(appId, "s3cret");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the wall page", () -> wall.account(appId, "u1").wallViews == 1);
		assertEquals(3, offers.retryCount);
	}

	/** Without the right to read the phone's id the SDK makes one up, which is also the user id when none is given. */
	@Test
	public void deviceIdWithoutThePhonesRightIsMadeUp() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		AppConnect sdk = AppConnect.getInstance(app, "app" + System.nanoTime(), "s3cret", "", null);
		assertTrue(sdk.deviceId, sdk.deviceId.startsWith("emulator"));
		assertEquals(sdk.deviceId, sdk.userId);
		// The made-up id is sent as the udid parameter, with more parameters after it.
		assertTrue(sdk.urlParams, sdk.urlParams.contains("udid=" + sdk.deviceId + "&"));
	}

	/** A wall link that no installed app opens leaves the wall open. */
	@Test
	public void linkThatNoAppOpensLeavesTheWallOpen() {
		AppConnect sdk = AppConnect.getInstance(app, "app" + System.nanoTime(), "s3cret", "u1", null);
		AdsOffersWebView offers = Robolectric.buildActivity(AdsOffersWebView.class, sdk.GetAdsIntent("")).setup().get();
		// From here startActivity throws ActivityNotFoundException when no activity matches the
		// intent.
		shadowOf((android.app.Application) app).checkActivities(true);
		WebView web = offers.webView;
		// True means the SDK handled the link itself; the failed start must not close the wall.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.trial"));
		assertFalse(offers.isFinishing());
	}
}
