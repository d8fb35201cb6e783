/*
 * Follows binding a mobile number, starting from the relief refusal. The GetFreeEggs button opens
 * MyWebView, whose JavaScript interface registered as "android" starts Mobile. Mobile requests and
 * checks an SMS code, MobileRealName submits name and ID card, and then the claim screen returns
 * and succeeds. GameState.sms keeps each code sent, keyed by number, so the tests read codes from
 * it. The second test builds each screen directly to check a wrong code and a malformed ID card.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.webkit.WebView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.GameState;

@RunWith(RobolectricTestRunner.class)
public class MobileTest extends AppTestBase {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Peeks without consuming the intent, so a later started() still finds the same activity.
	 */
	private static boolean startedAny() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	@Test
	public void bindThePhoneFromTheReliefRefusalThenClaim() {
		Accounts.User u = logIn();
		GetFreeEggsTest.clickLobbyLink(openTab("xy28", XY28.class), R.id.GetFreeEggs);
		GetFreeEggs refused = started(GetFreeEggs.class);
		waitFor("the refusal", () -> GetFreeEggsTest.message(refused).contains("手机绑定"));
		refused.findViewById(R.id.getfreeeggs_btn).performClick();
		MyWebView page = started(MyWebView.class);
		// Mobile() is called on the registered interface object just as page script would call it.
		WebView web = page.findViewById(R.id.mywebview);
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).Mobile();

		Mobile mobile = started(Mobile.class);
		type(mobile, R.id.mobile_no, "13912345678");
		mobile.findViewById(R.id.getvcodebtn).performClick();
		// The code exists only once the request has been answered, so typing waits for it.
		waitFor("the SMS", () -> GameState.sms.containsKey("13912345678"));
		type(mobile, R.id.mobile_code, GameState.sms.get("13912345678").code);
		mobile.findViewById(R.id.next_button).performClick();
		// MobileRealName starts only after the code is accepted, so a started activity marks that
		// step.
		waitFor("the code checked", MobileTest::startedAny);

		MobileRealName real = started(MobileRealName.class);
		type(real, R.id.mobile_realName, "张三");
		type(real, R.id.mobile_idcard, "11010519491231002X");
		real.findViewById(R.id.submit_button).performClick();
		waitFor("the phone bound", MobileTest::startedAny);
		// Binding writes the number and real name onto the user record itself.
		assertEquals("13912345678", u.mobile);
		assertEquals("张三", u.realname);

		GetFreeEggs claim = started(GetFreeEggs.class);
		waitFor("the claim", () -> GetFreeEggsTest.message(claim).startsWith("领取成功"));
	}

	@Test
	public void wrongCodeAndBadIdCardAreRefused() {
		Accounts.User u = logIn();
		Mobile mobile = Robolectric.buildActivity(Mobile.class).setup().get();
		type(mobile, R.id.mobile_no, "13912340000");
		mobile.findViewById(R.id.getvcodebtn).performClick();
		waitFor("the SMS", () -> GameState.sms.containsKey("13912340000"));
		String code = GameState.sms.get("13912340000").code;
		// Picks a code that is sure to differ from the one sent: 111111 when the sent code is
		// 000000, otherwise 000000.
		type(mobile, R.id.mobile_code, code.equals("000000") ? "111111" : "000000");
		mobile.findViewById(R.id.next_button).performClick();
		waitFor("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal no next screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// The extras are the ones Mobile hands on, so MobileRealName runs without the earlier
		// step.
		MobileRealName real = Robolectric.buildActivity(MobileRealName.class,
				new android.content.Intent(app, MobileRealName.class).putExtra("mobile", "13912340000")
						.putExtra("verifyCode", code)).setup().get();
		type(real, R.id.mobile_realName, "张三");
		type(real, R.id.mobile_idcard, "12345");
		real.findViewById(R.id.submit_button).performClick();
		waitFor("the refusal", () -> "请输入正确的姓名和身份证号码".equals(ShadowToast.getTextOfLatestToast()));
		// A five-digit ID card is refused and the mobile stays unbound.
		assertEquals("", u.mobile);
	}
}
