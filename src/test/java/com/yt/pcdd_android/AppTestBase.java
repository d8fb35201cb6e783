/*
 * Base class for the app's Robolectric tests. Each test gets the running local server and the
 * application context. Helpers log a user in, open MainActivity on a tab, take the screen that was
 * started last, make the server fail or stall chosen requests, and run the main looper until a
 * condition holds. failing and holding both set the one static AppServer.hook, so only one of them
 * works at a time, and either undo clears whichever hook is set.
 */
package com.yt.pcdd_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.common.CheckLogin;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Accounts;
import standin.AppEndpoints;
import standin.AppServer;
import standin.Main;

/** Shared by the app's tests: the stand-in server, a logged-in user, and waiting for the app's background work. */
public abstract class AppTestBase {
	protected AppEndpoints server;
	protected Context app;

	@Before
	public void startStandIn() {
		// The server is shared across tests, while app is read again before each test.
		server = Main.ensureStarted();
		assertNotNull("the stand-in was started by another class loader", server);
		app = RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences loginPrefs() {
		// This is the same preference file that logIn passes to CheckLogin.writeLogin, so tests
		// can read or change the stored login.
		return app.getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE);
	}

	/** Until the returned undo runs, the stand-in fails the requests whose path contains one of these parts, as with no network. */
	protected static Runnable failing(String... paths) {
		// The hook sees each request path, and throwing from it fails that request. The check is a
		// substring match, so one part can match several paths.
		AppServer.hook = path -> {
			for (String p : paths) {
				if (path.contains(p)) {
					throw new IllegalStateException("failing " + p);
				}
			}
		};
		// The undo clears any hook, including one set later by the other helper.
		return () -> AppServer.hook = null;
	}

	/** Until the returned undo runs, the stand-in holds the request to this address until the latch opens (at most 30 s). */
	protected static Runnable holding(String url, CountDownLatch until) {
		AppServer.hook = path -> {
			// This match runs the other way from failing: the given url must end with the request
			// path.
			if (url.endsWith(path)) {
				try {
					// The result of await is ignored, so after 30 s the request goes on even if
					// the latch is still closed.
					until.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		return () -> {
			AppServer.hook = null;
			// Counting down after the hook is cleared releases any request that is still waiting.
			until.countDown();
		};
	}

	/** A new user on the stand-in, logged in on this device as the app stores it. */
	protected Accounts.User logIn() {
		// System.nanoTime gives each device name a new value, so repeated calls register separate
		// users.
		Accounts.User u = server.accounts.register("device-" + System.nanoTime());
		u.password = "secret";
		// The password is set only on the server's user object. The device stores the user id and
		// the token, with 1 as the last argument.
		CheckLogin.writeLogin(loginPrefs(), u.userid, u.token, 1);
		return u;
	}

	/** MainActivity opened on a tab (the "tab" extra), and the screen that tab started. */
	protected <T extends Activity> T openTab(String tab, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("tab", tab)).setup().get();
		// getCurrentActivity is the screen the tab host started, and cast fails at once if the tab
		// opened a different class.
		return screen.cast(main.getCurrentActivity());
	}

	/** The screen the app asked to start most recently (earlier requests are dropped), started from that intent. */
	protected <T extends Activity> T started(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clearing after the read drops the older requests, so the next call sees only screens
		// started after this point.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertNotNull("no screen was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built and set up from that very intent, so its extras reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper (its clock advancing in small steps) until the condition holds; fails after 15 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The 15 s limit is real time, while the looper's own clock moves 50 ms each round.
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short real sleep lets background threads, such as those waiting on the
				// server, make progress between looper rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
