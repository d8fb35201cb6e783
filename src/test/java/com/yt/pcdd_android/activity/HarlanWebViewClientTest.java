/*
 * Tests the pages' WebViewClient and WebChromeClient through screens opened by a logged-in user.
 * It covers where a tapped link goes, what a failed load shows, and how script alerts are handled,
 * including the -8 text that sends the user to Login. Links are passed straight to
 * shouldOverrideUrlLoading. Screens that the client starts are read from the shadow's recorded
 * intents and then built from those intents. HOST and the page helpers come from WebTabsTest.
 */
package com.yt.pcdd_android.activity;

import static com.yt.pcdd_android.activity.WebTabsTest.HOST;
import static com.yt.pcdd_android.activity.WebTabsTest.assertOwnPage;
import static com.yt.pcdd_android.activity.WebTabsTest.page;
import static com.yt.pcdd_android.activity.WebTabsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.buy.Buy;
import com.yt.pcdd_android.activity.buy.BuyDetail;
import com.yt.pcdd_android.activity.index.Index;
import com.yt.pcdd_android.common.CheckLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Links and script dialogs of the pages: HarlanWebViewClient and HarlanWebChromeClient. */
@RunWith(RobolectricTestRunner.class)
public class HarlanWebViewClientTest extends AppTestBase {
	/**
	 * Returns the client's answer: true means the client handled the link itself instead of
	 * leaving it to the WebView.
	 */
	private static boolean click(Activity screen, String url) {
		WebView w = webView(screen);
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	private static Intent next(Activity screen) {
		// Takes the intent this screen most recently asked to start, or null when it started none.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void linksOpenTheAppsPagesInMyWebViewAndOthersInMyWebViewZoom() {
		logIn();
		Index index = openTab("index", Index.class);
		// A link on HOST opens MyWebView with the unchanged link in its url extra.
		assertTrue(click(index, HOST + "page/Task/Task_index.aspx"));
		Intent own = next(index);
		assertEquals(MyWebView.class.getName(), own.getComponent().getClassName());
		assertEquals(HOST + "page/Task/Task_index.aspx", own.getStringExtra("url"));
		// Any other http link opens MyWebViewZoom instead.
		assertTrue(click(index, "http://www.example.com/news.html"));
		Intent outside = next(index);
		assertEquals(MyWebViewZoom.class.getName(), outside.getComponent().getClassName());
		assertEquals("http://www.example.com/news.html", outside.getStringExtra("url"));
		assertFalse("other schemes load in place", click(index, "tel:10086"));

		MyWebView my = Robolectric.buildActivity(MyWebView.class, own).setup().get();
		// Inside MyWebView, a link of its own loads in place, and its backto parameter is kept in
		// the backto field.
		assertTrue(click(my, HOST + "page/Index/Index.aspx?a=1&backto=root"));
		assertOwnPage(HOST + "page/Index/Index.aspx?a=1&backto=root", page(my));
		assertEquals("root", my.backto);
		MyWebViewZoom zoom = Robolectric.buildActivity(MyWebViewZoom.class, outside).setup().get();
		assertEquals("http://www.example.com/news.html", page(zoom));
		// MyWebViewZoom loads outside links in place and starts no screen.
		assertTrue(click(zoom, "http://www.example.com/more.html"));
		assertEquals("http://www.example.com/more.html", page(zoom));
		assertEquals(null, next(zoom));

		Buy buy = openTab("buy", Buy.class);
		// From the Buy tab, a Buy link of the app's own starts BuyDetail instead of MyWebView.
		assertTrue(click(buy, HOST + "page/Buy/Buy_Index.aspx?order=2"));
		Intent detail = next(buy);
		assertEquals(BuyDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(HOST + "page/Buy/Buy_Index.aspx?order=2", detail.getStringExtra("url"));
	}

	@Test
	public void aForeignLinkThatNamesTheSiteStaysForeignAndItsOneParameterCounts() {
		logIn();
		Index index = openTab("index", Index.class);
		// The site's address appears only in the query, so the link is still handled as an outside
		// link.
		String naming = "http://www.example.com/share.html?to=" + HOST;
		assertTrue(click(index, naming));
		Intent outside = next(index);
		assertEquals(MyWebViewZoom.class.getName(), outside.getComponent().getClassName());
		assertEquals("no user parameters", naming, page(Robolectric.buildActivity(MyWebViewZoom.class, outside).setup().get()));
		// pubParamPackUrl returns such a link unchanged, which matches what MyWebViewZoom loaded.
		assertEquals(naming, BaseTabActivity.pubParamPackUrl(naming));

		MyWebViewZoom zoom = Robolectric.buildActivity(MyWebViewZoom.class,
				new Intent(app, MyWebViewZoom.class).putExtra("url", "http://www.example.com/news.html?backto=tab_6")).setup().get();
		// The back button of a page opened with backto=tab_6 starts a screen whose tab extra is
		// shitu.
		zoom.findViewById(R.id.top_back).performClick();
		Intent back = next(zoom);
		assertEquals("backto=tab_6 goes to that tab", "shitu", back == null ? null : back.getStringExtra("tab"));
	}

	@Test
	public void failedLoadShowsTheErrorPage() {
		logIn();
		Index index = openTab("index", Index.class);
		WebView w = webView(index);
		// -2 is WebViewClient's host lookup error code, and the client replaces the page with the
		// bundled error asset.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", HOST + "page/Index/Index.aspx");
		assertEquals("file:///android_asset/html/error.html", page(index));
	}

	private static JsResult result() {
		// JsResult's constructor needs an instance of its inner ResultReceiver interface. A proxy
		// whose methods all return null serves, so confirm and cancel have no effect.
		Class<?> receiver = ReflectionHelpers.loadClass(JsResult.class.getClassLoader(), "android.webkit.JsResult$ResultReceiver");
		Object r = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (p, m, a) -> null);
		return ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiver, r));
	}

	@Test
	public void minus8FromAPageSendsTheUserToLogin() {
		logIn();
		Index index = openTab("index", Index.class);
		WebView w = webView(index);
		// An ordinary alert text shows up as a toast, and the screen stays open.
		shadowOf(w).getWebChromeClient().onJsAlert(w, HOST, "已签到", result());
		assertEquals("已签到", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// The text -8 starts Login and finishes the tab screen.
		shadowOf(w).getWebChromeClient().onJsAlert(w, HOST, "-8", result());
		assertEquals(Login.class.getName(), next(index).getComponent().getClassName());
		assertTrue(index.isFinishing());
	}

	@Test
	public void minus8FromTheServerSendsTheTabToLogin() {
		// The server does not know this user id and token, so no script alert is involved, and the
		// screen still ends up going to Login.
		CheckLogin.writeLogin(loginPrefs(), "999999999", "no-such-token", 1);
		Index index = openTab("index", Index.class);
		// The screen finishes only after its background request returns, so waitFor keeps running
		// the looper until then.
		waitFor("the log-in screen", index::isFinishing);
		assertEquals(Login.class.getName(), next(index).getComponent().getClassName());
	}
}
