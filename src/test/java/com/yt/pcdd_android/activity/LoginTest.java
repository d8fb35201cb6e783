/*
 * Tests the Login screen against the server's accounts. A correct log-in stores the token and
 * userid and opens MainActivity, while a wrong or empty password keeps the user on Login. An
 * account with a bound mobile has to pass CheckDevice's SMS code, and the forgotten-password link
 * opens its page. user() registers the account and typeAndLogIn() types both fields and presses
 * the button. Server answers arrive off the main thread, so results are awaited with waitFor,
 * except where the screen decides on its own.
 */
package com.yt.pcdd_android.activity;

import static com.yt.pcdd_android.activity.WelcomeTest.click;
import static com.yt.pcdd_android.activity.WelcomeTest.startedBy;
import static com.yt.pcdd_android.activity.WebTabsTest.assertOwnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Accounts;

/** Log-in with name and password, its errors, the new-device SMS check, and the forgotten-password page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void nameAndPasswordLogIn() {
		// An empty mobile lets the log-in finish without the device check.
		Accounts.User u = user("");
		Login login = typeAndLogIn(u.name, "secret");
		startedBy(login, MainActivity.class);
		// The token and userid the server issued are kept in the login preferences.
		assertEquals(u.token, loginPrefs().getString("token", ""));
		assertEquals(u.userid, loginPrefs().getString("userid", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
		Accounts.User u = user("");
		Login login = typeAndLogIn(u.name, "wrong");
		waitFor("the server's message", () -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		String token = u.token;
		// An empty password is refused without waiting on the server: idling the looper is enough,
		// and the user's token stays unchanged.
		Login empty = typeAndLogIn(u.name, "");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("帐号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
		assertEquals(token, u.token);
	}

	@Test
	public void newDeviceIsCheckedBySmsCode() {
		// With a mobile set, the account is registered under another device id, and logging in
		// from here brings up the new-device question.
		Accounts.User u = user("13800138000");
		Login login = typeAndLogIn(u.name, "secret");
		waitFor("the new-device question", () -> ShadowDialog.getLatestDialog() != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		// notnewtaskbtn is the button that goes on to CheckDevice with the user's id.
		ask.findViewById(R.id.notnewtaskbtn).performClick();
		Intent check = startedBy(login, CheckDevice.class);
		assertEquals(u.userid, check.getStringExtra("Userid"));

		CheckDevice device = Robolectric.buildActivity(CheckDevice.class, check).setup().get();
		TextView mobile = device.findViewById(R.id.mobile_num);
		// The bound mobile is shown masked, so 13800138000 must appear as 138****8000.
		waitFor("the bound mobile", () -> "138****8000".equals(mobile.getText().toString()));
		TextView send = device.findViewById(R.id.SendCode);
		send.performClick();
		// After a send, the button counts down, e.g. "59秒后重发", and the server records the code it
		// sent.
		waitFor("the code sent", () -> u.smsCode != null && send.getText().toString().matches("5[0-9]秒后重发"));
		String shown = send.getText().toString();
		// Two simulated seconds later the leading two digits must be lower, e.g. 59 becomes 57,
		// and the button stays unclickable while it counts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Integer.parseInt(send.getText().toString().substring(0, 2)) < Integer.parseInt(shown.substring(0, 2)));
		assertFalse(send.isClickable());

		((EditText) device.findViewById(R.id.CheckCode)).setText(u.smsCode);
		click(device, "提交");
		startedBy(device, MainActivity.class);
		assertEquals(u.token, loginPrefs().getString("token", ""));
		// A passed check replaces the device id "old-phone" the account was registered with.
		assertNotEquals("old-phone", u.deviceid);
	}

	@Test
	public void failedRequestsOfTheSmsCheckCloseTheirProgress() {
		Accounts.User u = user("13800138000");
		// Makes the three named server calls fail, and returns the undo, which runs in finally so
		// other tests get a working server again.
		Runnable undo = failing("getBindMobileNo", "getPhoneCode", "LoginPlus");
		try {
			// Built with the same extras Login passes, so the test starts at CheckDevice without
			// logging in first.
			Intent check = new Intent(app, CheckDevice.class).putExtra("Userid", u.userid).putExtra("Account", u.name).putExtra("PassWord", "secret");
			CheckDevice device = Robolectric.buildActivity(CheckDevice.class, check).setup().get();
			assertFailureClosesTheProgress("the mobile lookup");
			device.findViewById(R.id.SendCode).performClick();
			assertFailureClosesTheProgress("the code request");
			((EditText) device.findViewById(R.id.CheckCode)).setText("123456");
			click(device, "提交");
			assertFailureClosesTheProgress("the log-in");
		} finally {
			undo.run();
		}
	}

	/** The progress just shown (the failure may have come already) is closed when its request fails with the network message. */
	private static void assertFailureClosesTheProgress(String request) {
		// Taken before waiting, because the failure may already have closed it.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(request + " failing", () -> "网络链接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next check cannot match this same toast.
		ShadowToast.reset();
		assertFalse(request + " failed: its progress is closed", progress.isShowing());
	}


	@Test
	public void forgetPasswordOpensItsPage() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, "忘记密码");
		Activity page = Robolectric.buildActivity(ForgetPassword.class, startedBy(login, ForgetPassword.class)).setup().get();
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_forget)).getLastLoadedUrl();
		assertOwnPage(server.host + "page/MyAccount/MyData/MyData_Forget_Password.aspx", url);

		WebView web = page.findViewById(R.id.webview_forget);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Ending the page load by hand through the WebViewClient must close the loading dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse("the page finished: its loading dialog is closed", loading.isShowing());
	}

	/** A user with a password, bound to another phone, with this mobile ("" for none). */
	private Accounts.User user(String mobile) {
		// Each call registers a fresh account under the device id "old-phone" with the password
		// "secret".
		Accounts.User u = server.accounts.register("old-phone");
		u.password = "secret";
		u.mobile = mobile;
		return u;
	}

	private static Login typeAndLogIn(String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, "登录");
		return login;
	}
}
