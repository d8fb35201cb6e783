/*
 * Tests the screens built around a WebView: each tab's page from the site, pull to refresh, the
 * back paths and the bottom menus that start tabs. It also holds the static helpers other tests
 * use. webView() finds a screen's WebView, page() reads the last URL loaded into it,
 * assertOwnPage() checks the parameters the app adds to its own site's addresses, and fetch()
 * downloads a URL. HOST comes from the pcdd.host system property.
 */
package com.yt.pcdd_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.buy.Buy;
import com.yt.pcdd_android.activity.buy.BuyDetail;
import com.yt.pcdd_android.activity.duijiang.DuiBa;
import com.yt.pcdd_android.activity.duijiang.DuiJiang;
import com.yt.pcdd_android.activity.duobao.DuoBao;
import com.yt.pcdd_android.activity.index.Index;
import com.yt.pcdd_android.activity.money.MoneySwitch;
import com.yt.pcdd_android.activity.myeggs.MyEggs;
import com.yt.pcdd_android.activity.shareit.ShareIt;
import com.yt.pcdd_android.activity.shitu.ShiTu;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Accounts;

/** The web-page tabs and the in-app page screens: their pages, pull to refresh, back, bottom menus. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest extends AppTestBase {
	/**
	 * Paths are appended directly, so the property must end in "/".
	 */
	static final String HOST = System.getProperty("pcdd.host");

	/** The screen's WebView (the first in its view tree). */
	public static WebView webView(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first in child order; returns the first WebView found, or null when the tree has none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	static String page(Activity a) {
		// Includes javascript: URLs the bridge loads, and is null while nothing has loaded, which
		// the waits on the lobby page rely on.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** A page of the app's own site as the app loads it: the address with the user's parameters and keycode added. */
	public static void assertOwnPage(String url, String loaded) {
		// Pattern.quote makes the address match literally; e.g. ".../Index.aspx" must be followed
		// by "?t=2&v=…&userid=…&token=…&…&keycode=" and 32 word characters, while an address
		// already holding "?" continues with "&".
		assertTrue(loaded, loaded.matches(java.util.regex.Pattern.quote(url + (url.contains("?") ? "&" : "?"))
				+ "t=2&v=[^&]+&userid=\\d*&token=\\w*&.*&keycode=\\w{32}"));
	}

	/** The page the stand-in serves for a URL the app loaded. */
	static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void eachTabOpensItsPageFromTheSite() throws Exception {
		Accounts.User u = logIn();
		Object[][] tabs = {{"index", Index.class, "page/Index/Index.aspx"}, {"duobao", DuoBao.class, "page/duobao/DB_Index.aspx"},
				{"duijiang", DuiJiang.class, "page/prize/index/prize_index.aspx"}, {"duiba", DuiBa.class, "page/prize/duiba/duiba.aspx"},
				{TAB.TAB_MYEGGS, MyEggs.class, "page/MyAccount/MyAccount_New.aspx"}, {"shitu", ShiTu.class, "page/ShiTu/ShiTu_Index_New.aspx"},
				{"share", ShareIt.class, "page/TryAD/TryAD_List/TryAD_List.aspx"}};
		for (Object[] t : tabs) {
			@SuppressWarnings("unchecked")
			Activity screen = openTab((String) t[0], (Class<Activity>) t[1]);
			assertOwnPage(HOST + t[2], page(screen));
			assertNotNull(shadowOf(webView(screen)).getJavascriptInterface("android"));
			// The served page must really exist, shown by its <title> tag.
			assertTrue(fetch(page(screen)).contains("<title>"));
		}
		Buy buy = openTab("buy", Buy.class);
		waitFor("the lobby's page", () -> page(buy) != null);
		// The lobby loads later and with only userid added, not the parameters assertOwnPage
		// expects.
		assertEquals(HOST + "page/Buy/Buy_Index.aspx?userid=" + u.userid, page(buy));
		assertTrue(fetch(page(buy)).contains("购彩大厅"));
	}

	@Test
	public void pullReloadsThePageAndBackReturnsToTheIndexTab() {
		logIn();
		DuoBao duobao = openTab("duobao", DuoBao.class);
		// Navigates away first, so the refresh can be shown to reload the tab's own address and
		// not the current one.
		webView(duobao).loadUrl(HOST + "page/duobao/other.aspx");
		((PullToRefreshLayout.OnRefreshListener) duobao).onRefresh((PullToRefreshLayout) duobao.findViewById(R.id.refresh_view));
		assertOwnPage(HOST + "page/duobao/DB_Index.aspx", page(duobao));

		duobao.findViewById(R.id.top_back).performClick();
		Intent back = shadowOf(duobao).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// top_back returns to MainActivity on the index tab and finishes this screen.
		assertEquals("index", back.getStringExtra("tab"));
		assertTrue(duobao.isFinishing());

		Buy buy = openTab("buy", Buy.class);
		waitFor("the lobby's page", () -> page(buy) != null);
		buy.findViewById(R.id.top_back).performClick();
		// With no page history, the lobby's top_back closes it instead of going back.
		assertTrue("no history: top_back closes the lobby", buy.isFinishing());
	}

	@Test
	public void myWebViewWithIsmenuShowsTheBottomMenuThatSwitchesTabs() {
		logIn();
		String url = HOST + "page/Task/Task_index.aspx?from=app&ismenu=1";
		MyWebView my = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class).putExtra("url", url)).setup().get();
		assertOwnPage(url, page(my));
		assertEquals(View.VISIBLE, my.findViewById(R.id.tabhostMenu).getVisibility());
		int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
		String[] tabs = {"index", "share", "money", "duijiang", TAB.TAB_MYEGGS};
		for (int i = 0; i < buttons.length; i++) {
			my.findViewById(buttons[i]).performClick();
			// Each menu button starts MainActivity with its tab in the "tab" extra.
			assertEquals(tabs[i], shadowOf(my).getNextStartedActivity().getStringExtra("tab"));
		}

		MyWebView plain = Robolectric.buildActivity(MyWebView.class,
				new Intent(app, MyWebView.class).putExtra("url", HOST + "page/Task/Task_index.aspx?from=app&backto=tab_6")).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.tabhostMenu).getVisibility());
		// With backto=tab_6 and no ismenu, back goes to the shitu tab and no menu is shown.
		plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("backto=tab_6 goes to that tab", "shitu", shadowOf(plain).getNextStartedActivity().getStringExtra("tab"));
	}

	@Test
	public void eachMyWebViewKeepsItsOwnAddressAndAPullAfterAnErrorReloadsIt() {
		logIn();
		String url = HOST + "page/Task/Task_index.aspx?from=app&ismenu=1";
		ActivityController<MyWebView> first = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class).putExtra("url", url)).setup();
		// A second MyWebView opens and stops in between; restarting the first must still show its
		// own menu and empty backto.
		first.pause().stop();
		Robolectric.buildActivity(MyWebView.class,
				new Intent(app, MyWebView.class).putExtra("url", HOST + "page/Task/Task_index.aspx?from=app&backto=tab_6")).setup().pause().stop();
		MyWebView my = first.restart().resume().get();
		assertEquals("the first page's menu", View.VISIBLE, my.findViewById(R.id.tabhostMenu).getVisibility());
		assertEquals("the first page has no backto", "", my.backto);

		WebView w = webView(my);
		// A load error (code -2) swaps in the bundled error page, and pulling then reloads the
		// screen's original address.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", page(my));
		assertEquals("file:///android_asset/html/error.html", page(my));
		my.onRefresh((PullToRefreshLayout) my.findViewById(R.id.refresh_view));
		assertOwnPage(url, page(my));
	}

	@Test
	public void moneySwitchLoadsItsUrlAndItsMenuSwitchesTabs() {
		logIn();
		String url = HOST + "page/TryAD/TryAD_List/TryAD_List.aspx?isback=1";
		MoneySwitch ms = Robolectric.buildActivity(MoneySwitch.class, new Intent(app, MoneySwitch.class).putExtra("url", url)).setup().get();
		assertOwnPage(url, page(ms));
		assertEquals("isback=1 shows top_back", View.VISIBLE, ms.findViewById(R.id.top_back).getVisibility());
		// With history present, back must go back in the page and keep the screen open.
		shadowOf(webView(ms)).setCanGoBack(true);
		ms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("back with history goes back in the page", 1, shadowOf(webView(ms)).getGoBackInvocations());
		assertFalse("the screen stays", ms.isFinishing());
		// This menu's third button is left out; the other four start index, duijiang, shitu and
		// myeggs.
		int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button3, R.id.radio_button4};
		String[] tabs = {"index", "duijiang", "shitu", TAB.TAB_MYEGGS};
		for (int i = 0; i < buttons.length; i++) {
			ms.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], shadowOf(ms).getNextStartedActivity().getStringExtra("tab"));
		}
	}

	@Test
	public void buyDetailLoadsTheLobbyLinkInPlace() {
		logIn();
		String url = HOST + "page/Buy/Buy_Index.aspx?order=1";
		BuyDetail d = Robolectric.buildActivity(BuyDetail.class, new Intent(app, BuyDetail.class).putExtra("url", url)).setup().get();
		// BuyDetail loads its address exactly as given, without the parameters added to the app's
		// own pages.
		assertEquals(url, page(d));
	}
}
