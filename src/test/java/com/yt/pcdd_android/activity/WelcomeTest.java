/*
 * Runs the launcher screen Welcome under Robolectric and follows where it leads, with each test
 * setting the server object's notice and version fields first. Every run goes through
 * startWelcome, which answers the Wi-Fi question before anything else. Notice and version dialogs
 * come after it and are picked up with nextDialog, which waits for a newer latest dialog. The next
 * screen is read with startedBy, which takes the started intent off the queue, so each start can
 * be checked only once. The guide flag written after NewPager's registration and the remembered
 * user id decide between NewPager, Login and MainActivity on later starts.
 */
package com.yt.pcdd_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.common.CheckLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.Accounts;
import standin.AppEndpoints;

/** The splash: notice, version check, then NewPager / Login / auto log-in; NewPager's two buttons. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestBase {

	/**
	 * Clears what the tests put on the shared server, so a later test starts with no notice and no
	 * update on offer.
	 */
	@After
	public void resetServer() {
		server.notice = null;
		server.latestVersion = null;
		server.minVersion = null;
	}

	@Test
	public void noticeShownOncePerIdThenNewPagerOnFirstRunElseLogin() {
		AppEndpoints.Notice n = new AppEndpoints.Notice();
		// A fresh id on every run, from System.nanoTime, so a notice remembered as shown by an
		// earlier run cannot hide this one.
		n.id = "n" + System.nanoTime();
		n.title = "公告";
		n.msg = "今晚维护";
		n.btntext = "知道了";
		n.btnclick = "ok";
		server.notice = n;

		Welcome w = startWelcome();
		AlertDialog notice = nextDialog();
		assertEquals("公告", shadowOf(notice).getTitle().toString());
		// Dismissing the notice lets the start go on. On a first run that means NewPager, which is
		// built here from the very intent Welcome started.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity pager = Robolectric.buildActivity(NewPager.class, startedBy(w, NewPager.class)).setup().get();
		// Needs a button whose text is exactly the log-in label, and that button must lead to
		// Login.
		click(pager, "登录");
		startedBy(pager, Login.class);

		// same notice id again: no dialog; this version's guide was seen: Login
		Welcome again = startWelcome();
		// The Wi-Fi dialog answered in startWelcome is still the latest one. If the notice were
		// shown again, the check made after Login starts would see a different dialog.
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		startedBy(again, Login.class);
		assertSame(wifi, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionCheckOffersOrForcesTheUpdate() {
		// With latestVersion set to 9.0, Welcome offers an update, and the release note must
		// appear among the dialog's text views.
		server.latestVersion = "9.0";
		server.releaseNote = "新功能 100%";
		Welcome w = startWelcome();
		AlertDialog offer = nextDialog();
		assertEquals("系统升级", shadowOf(offer).getTitle().toString());
		assertTrue(textsOf(offer.getWindow().getDecorView()).contains("新功能 100%"));
		assertTrue(shadowOf(offer).isCancelable());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 稍后升级
		// Postponing the update continues the normal start, which on this first run is NewPager.
		startedBy(w, NewPager.class);

		// A minimum version of 9.0 makes the update compulsory. The dialog cannot be cancelled,
		// its postpone button is hidden, and Welcome starts nothing else.
		server.minVersion = "9.0";
		Welcome forced = startWelcome();
		AlertDialog must = nextDialog();
		assertEquals("系统升级", shadowOf(must).getTitle().toString());
		assertFalse(shadowOf(must).isCancelable());
		assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("马上升级", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(null, shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void aFailedNoticeRequestGoesOnToTheVersionCheck() {
		// failing returns the undo for the failed request. Running that undo in finally restores
		// the server even when the assertion fails, so later tests are not affected.
		Runnable undo = failing("getGongGaoInfo");
		try {
			startedBy(startWelcome(), NewPager.class);
		} finally {
			undo.run();
		}
	}

	@Test
	public void rememberedUserLogsInAutomatically() {
		Accounts.User u = logIn();
		// Storing the user id under PCDD_LAST_USER_ID is what marks this user as remembered.
		CheckLogin.writeUserid(app.getSharedPreferences("PCDD_LAST_USER_ID", 0), u.userid);
		startedBy(startWelcome(), MainActivity.class);
	}

	@Test
	public void autoLoginRenewsTheTokenOrFallsBackToLogin() {
		Accounts.User u = logIn();
		String before = u.token;
		// Auto log-in gets a new token. Afterwards the user's token must differ from the old one
		// and match the one saved in the login preferences, and the last user id must be written
		// as well.
		startedBy(startWelcome(), MainActivity.class);
		assertNotEquals(before, u.token);
		assertEquals(u.token, loginPrefs().getString("token", ""));
		assertEquals(u.userid, app.getSharedPreferences("PCDD_LAST_USER_ID", 0).getString("user", ""));

		Accounts.User stale = logIn();
		// A new server token leaves the saved token out of date. With no remembered user id
		// either, Welcome must fall back to Login.
		server.accounts.newToken(stale);
		app.getSharedPreferences("PCDD_LAST_USER_ID", 0).edit().clear().commit();
		startedBy(startWelcome(), Login.class);
	}

	@Test
	public void newPagerOneKeyRegistrationEndsInMain() {
		// Only a first run reaches NewPager. Its register button signs up a new account in a
		// single step.
		Activity pager = Robolectric.buildActivity(NewPager.class, startedBy(startWelcome(), NewPager.class)).setup().get();
		click(pager, "注册");
		startedBy(pager, MainActivity.class);
		// The user id saved by registration must belong to a server account whose token matches
		// the saved token. The guide flag must also hold this build's versionCode, which is what
		// sends a later start past NewPager.
		String userid = loginPrefs().getString("userid", "");
		assertEquals(server.accounts.users.get(userid).token, loginPrefs().getString("token", ""));
		assertEquals(BaseActivity.versionCode, app.getSharedPreferences("ISSHOWWELCOME", 0).getString("key", ""));
	}

	/** Starts the launcher activity and answers its "not on Wi-Fi, go on?" question (the default network is mobile). */
	static Welcome startWelcome() {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		// The question is already showing once setup returns. Its positive button means go on
		// without Wi-Fi.
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您并未连接到WIFI网络", shadowOf(wifi).getTitle().toString());
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return w;
	}

	private static AlertDialog nextDialog() {
		// Remembers the dialog that is latest now and waits until another dialog takes its place,
		// so a dialog shown earlier is never returned again.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent startedBy(Activity a, Class<?> expected) {
		// A one-element array lets the lambda hand out the intent it read. getNextStartedActivity
		// removes the intent it returns, so the intent is read once and then compared by class
		// name.
		Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " started by " + a.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case. So
		// only a Button whose text is exactly equal is clicked; the first such button wins, and
		// finding none fails the test.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static ArrayList<String> textsOf(View root) {
		ArrayList<View> views = new ArrayList<View>();
		// Collects only the text views containing the release-note prefix, so the offer test can
		// look for the full note among them.
		root.findViewsWithText(views, "新功能", View.FIND_VIEWS_WITH_TEXT);
		ArrayList<String> texts = new ArrayList<String>();
		for (View v : views) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}
}
