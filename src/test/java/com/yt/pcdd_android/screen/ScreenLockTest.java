/*
 * Drives the lock-screen ad feature end to end against the test server. A screen ad is stored by
 * ScreenLockService, the unlock money is fetched, and a screen-off broadcast brings up ScreenMain.
 * A drag on its knob then decides the outcome: right claims the money, left opens the ad's target,
 * and a plain tap does neither. The service answers on its own threads, so the tests poll with
 * waitOn until stored rows, shared preferences or the user's balance show the result. A last case
 * shows that one broken picture does not stop the ads that follow it from being stored.
 */
package com.yt.pcdd_android.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.service.ScreenLockService;
import com.yt.pcdd_android.tools.SqlLiteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.Accounts;
import standin.AppEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest extends AppTestBase {
	/**
	 * The one lock-screen ad each test may offer the server; wifiAndUser fills it in afresh and
	 * noAd withdraws it.
	 */
	private final AppEndpoints.Screen ad = new AppEndpoints.Screen();
	private Accounts.User user;

	@Before
	public void wifiAndUser() {
		// Every test starts with storage mounted, wifi connected and mobile data down, whatever an
		// earlier test left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		user = logIn();
		// The service reads the user from these static fields, so they must be set before it
		// starts.
		BaseTabActivity.userid = user.userid; // as the tab screens set them after log-in
		BaseTabActivity.token = user.token;
		// A new id per test, so a row stored by an earlier test never counts as this test's ad.
		ad.id = "sp" + System.nanoTime();
		ad.lasttime = "2024-05-01 10:00:00";
		ad.intro = "右滑解锁领红包";
		ad.showprice = "0.5";
		// The left-drag test expects this target to open MainActivity on its "money" tab.
		ad.openurl = "{\"method\":\"toAppTab\",\"tab\":\"tab_2\"}";
	}

	@After
	public void noAd() {
		// Withdrawn after every test, so the next test's server list does not still offer it.
		server.screens.remove(ad);
	}

	/**
	 * Counts the rows in the service's ad table and returns 0 while the table does not exist yet;
	 * the database is closed in every case, including a failed query.
	 */
	private static int storedAds(Context c) {
		SQLiteDatabase db = SqlLiteUtil.openOrCreateDatabase(c, ScreenLockService.HBSP_DB);
		try {
			if (!SqlLiteUtil.tabbleIsExist(ScreenLockService.HBSP_TABLE_NAME, db)) {
				return 0;
			}
			Cursor all = db.rawQuery("SELECT count(1) FROM " + ScreenLockService.HBSP_TABLE_NAME, null);
			// count(1) always yields exactly one row, which must be moved onto before it can be
			// read.
			all.moveToNext();
			int n = all.getInt(0);
			all.close();
			return n;
		} finally {
			db.close();
		}
	}

	/** waitFor, clearing the interrupt the service's reply callbacks leave on the thread they run on (here the test's). */
	private static void waitOn(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// Runs before every check, so the flag is cleared no matter how many callbacks ran
			// since the previous check.
			Thread.interrupted();
			return condition.getAsBoolean();
		});
	}

	/** Drags the knob from the centre to x (a right drag unlocks, a left one opens the ad). */
	private static void drag(ScreenMain screen, float x) {
		ScreenStarLockView lock = (ScreenStarLockView) screen.findViewById(R.id.FxView);
		View knob = screen.findViewById(R.id.mCenterView);
		// The down lands on the knob: horizontally in the middle of the lock view, vertically in
		// the middle of the knob.
		float cx = lock.getWidth() / 2f, cy = knob.getTop() + knob.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, cy, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, cy, 0));
		// Runs what the release posted to the main looper, so the caller sees the result straight
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOffShowsTheStoredAdAndARightDragClaimsTheUnlockMoney() {
		server.screens.add(ad);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The page's JavaScript bridge is what asks for the service; the intent it sends is taken
		// next and used to build the service.
		new JavaScriptInterface(page).ScreenLockService();
		Intent start = shadowOf((Application) app).getNextStartedService();
		Robolectric.buildService(ScreenLockService.class, start).create().startCommand(0, 1);
		waitOn("the ad stored", () -> storedAds(app) == 1);
		// "-1" marks the unlock money's request as under way; its answer comes on its own thread
		waitOn("the unlock money", () -> !"-1".equals(app.getSharedPreferences(ScreenLockService.HBSP, 0).getString(ScreenLockService.HBSP_UNLOCKMONEY, "")));
		String amount = app.getSharedPreferences(ScreenLockService.HBSP, 0).getString(ScreenLockService.HBSP_UNLOCKMONEY, "");
		// Passing the string as the message shows the actual value if it is not a positive number.
		assertTrue(amount, Double.parseDouble(amount) > 0);

		// Screen-off is what makes the service start the lock screen; that activity's intent is
		// then built here by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitOn("the lock screen", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
		Intent shown = shadowOf((Application) app).getNextStartedActivity();
		ScreenMain screen = Robolectric.buildActivity(ScreenMain.class, shown).setup().get();
		assertFalse(screen.isFinishing());
		Bitmap picture = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.backImage)).getDrawable()).getBitmap();
		assertEquals(48, picture.getWidth());
		assertEquals("右滑解锁领红包", ((TextView) screen.findViewById(R.id.bottomTextView)).getText().toString());
		// The left amount is the ad's showprice behind a "￥" sign, so "0.5" becomes "￥0.5".
		assertEquals("￥0.5", ((TextView) screen.findViewById(R.id.leftTextView)).getText().toString());
		// The right amount is the stored money passed through parseDouble, so a stored "0.50"
		// would show as "￥0.5".
		assertEquals("￥" + Double.parseDouble(amount), ((TextView) screen.findViewById(R.id.rightTextView)).getText().toString());
		// Accepts a one- or two-digit hour, e.g. "9:05" or "21:30".
		assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().matches("\\d{1,2}:\\d\\d"));

		// Dragging to the full width, the right edge, is the unlocking direction.
		drag(screen, screen.findViewById(R.id.FxView).getWidth());
		assertTrue(screen.isFinishing());
		// The claim is credited to the logged-in user on its own thread, which is why this waits.
		waitOn("the claim credited", () -> user.yeggs == Double.parseDouble(amount));
		waitOn("the claim remembered", () -> !app.getSharedPreferences(ScreenLockService.HBSP, 0).getString("lasttime", "").isEmpty());
	}

	@Test
	public void theReceiversActionShowsTheAdAndALeftDragOpensItsTarget() {
		// The map and picture the receiver reads: the ad's id, target, type, period and whether it
		// is shown.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("ID", ad.id);
		info.put("OPENURL", ad.openurl);
		info.put("STYPE", "2");
		info.put("PERIOD", "60");
		info.put("ISSHOW", "1");
		Intent action = new Intent("com.yt.pcdd_android.screen.ScreenLockReceiver");
		action.putExtra("baseInfoMap", info);
		action.putExtra("IMAGE", Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888));
		// The manifest must route this action to ScreenLockReceiver, or the screen-off path could
		// never reach it.
		assertEquals(ScreenLockReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(action, 0).get(0).activityInfo.name);
		new ScreenLockReceiver().onReceive(app, action);
		Intent shown = shadowOf((Application) app).getNextStartedActivity();
		assertEquals("com.yt.pcdd_android.screen.ScreenMain", shown.getAction());
		assertEquals("its own screen, whatever else declares the action", ScreenMain.class.getName(), shown.getComponent().getClassName());
		assertEquals(ScreenMain.class.getName(), app.getPackageManager().resolveActivity(shown, 0).activityInfo.name);
		ScreenMain screen = Robolectric.buildActivity(ScreenMain.class, shown).setup().get();
		assertFalse(screen.isFinishing());
		assertEquals("", ((TextView) screen.findViewById(R.id.rightTextView)).getText().toString()); // nothing to claim yet

		ScreenStarLockView lock = (ScreenStarLockView) screen.findViewById(R.id.FxView);
		float cx = lock.getWidth() / 2f, cy = screen.findViewById(R.id.mCenterView).getTop() + screen.findViewById(R.id.mCenterView).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point is a tap, which must neither unlock nor open anything.
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a tap with no drag does not unlock", shadowOf((Application) app).getNextStartedActivity());
		// Dragging to x 0, the left edge, opens the ad's target instead of unlocking.
		drag(screen, 0);
		Intent opened = shadowOf((Application) app).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("money", opened.getStringExtra("tab"));
		assertTrue(screen.isFinishing());
	}

	/** A picture that fails to download loses only its own ad: the ads after it are still stored. */
	@Test
	public void aPictureThatFailsKeepsTheAdsAfterIt() {
		AppEndpoints.Screen broken = new AppEndpoints.Screen();
		broken.id = "sp" + System.nanoTime();
		broken.lasttime = ad.lasttime;
		// A picture address the server does not have, so this ad's download fails.
		broken.picurl = server.host + "WebService/sp/no-such-picture.ashx";
		server.screens.add(broken);
		// Added after the broken ad, so the service reaches this one only after the failure.
		server.screens.add(ad);
		try {
			// Started with no intent, the way the system restarts a service.
			Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
			waitOn("the ad after the broken one stored", () -> storedAds(app) == 1);
		} finally {
			// Removed even if the wait fails, so the broken ad never reaches the next test.
			server.screens.remove(broken);
		}
	}
}
