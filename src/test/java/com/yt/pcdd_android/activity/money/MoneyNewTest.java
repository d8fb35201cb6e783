/*
 * Exercises MoneyNew, whose ViewPager holds three pages, each with a web view that loads one list.
 * The list a page shows is read back as ShadowWebView's last loaded URL and compared with
 * assertOwnPage; the third page's address also ends in intask=1. Tests set Data's lay to 0 before
 * building the screen so it opens on the first page. They then check that moving to another page,
 * by tab text, by swipe or by the bridge's tab_2_sw, both selects and loads it. drag feeds raw
 * touch events because Robolectric does not swipe on its own.
 */
package com.yt.pcdd_android.activity.money;

import static com.yt.pcdd_android.activity.WebTabsTest.assertOwnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoneyNewTest extends AppTestBase {

	/**
	 * Returns null while the page's web view has loaded nothing; the wait for the third page
	 * relies on this.
	 */
	private static String lastUrl(View page, int webId) {
		return shadowOf((WebView) page.findViewById(webId)).getLastLoadedUrl();
	}

	/** The third page's address: the task list with the user's parameters, then intask=1. */
	private static void assertTaskPage(String url) {
		// Example: "…&intask=1" is cut back to "…", nine characters shorter, before the rest is
		// checked as the task-list page.
		assertTrue(url, url.endsWith("&intask=1"));
		assertOwnPage(UrlFinal.HTML_MOBSW, url.substring(0, url.length() - "&intask=1".length()));
	}

	/** The pager's page i (lay1new, lay2, lay3), told apart by their views. */
	private static View pageAt(ViewPager pager, int i) {
		// Children of a ViewPager need not be in page order, so each child is classed by a view
		// only it has. webview_dnzq means page 2, ad_llayout means page 0, and anything else is
		// page 1. A page not yet created fails the test.
		for (int c = 0; c < pager.getChildCount(); c++) {
			View p = pager.getChildAt(c);
			int kind = p.findViewById(R.id.webview_dnzq) != null ? 2 : p.findViewById(R.id.ad_llayout) != null ? 0 : 1;
			if (kind == i) {
				return p;
			}
		}
		throw new AssertionError("page " + i + " not in the pager");
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// Builds a 110 ms gesture: DOWN at x0,y0, then ten MOVE events 10 ms apart that each step
		// a tenth of the way, then UP at x1,y1. With x0 = 470 and x1 = 10, the fifth move lands at
		// 470 - 460*5/10 = 240.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The money tab: the first page loads at start, text2 and a swipe switch and load the others, a pull reloads the shown one. */
	@Test
	public void pagesSwitchByTextAndSwipeAndRefreshOnPull() {
		logIn();
		// Opens on the first page. The screen also writes Data's lay, as the later getLay check
		// shows.
		Data.setLay(0);
		MoneyNew money = Robolectric.buildActivity(MoneyNew.class).setup().get();
		ViewPager pager = money.findViewById(R.id.vPager);
		assertOwnPage(UrlFinal.ADListQuickly_URL, lastUrl(pageAt(pager, 0), R.id.webview_swzq));

		// Clicking the second tab text moves the pager. Idling the main looper runs whatever the
		// click posted, before the page and its URL are checked.
		money.findViewById(R.id.text2).performClick();
		shadowOf(money.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertOwnPage(UrlFinal.HTML_OfferWall, lastUrl(pageAt(pager, 1), R.id.webview_swzq));
		// The selected tab's text turns white.
		assertEquals(money.getResources().getColor(R.color.white), ((TextView) money.findViewById(R.id.text2)).getCurrentTextColor());

		// Swiping from the right edge to the left moves one page on, from 1 to 2.
		drag(pager, pager.getWidth() - 10, 100, 10, 100);
		assertEquals(2, pager.getCurrentItem());
		View lay3 = pageAt(pager, 2);
		Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Robolectric draws no frames by itself; the pager settles (and loads the page) when drawn after its scroll
		waitFor("the third page", () -> {
			money.getWindow().getDecorView().draw(frame);
			return lastUrl(lay3, R.id.webview_dnzq) != null;
		});
		// Landing on page 2 also records it in Data.
		assertEquals(2, Data.getLay());
		assertTaskPage(lastUrl(lay3, R.id.webview_dnzq));

		WebView web3 = lay3.findViewById(R.id.webview_dnzq);
		// Loading a blank page first means the task URL read after the pull can only have come
		// from the refresh.
		web3.loadUrl("about:blank");
		PullToRefreshLayout refresh = lay3.findViewById(R.id.refresh_view);
		// A 600-pixel pull down from the top of the refresh layout sets the screen's share-task
		// refresh flag and reloads the task list.
		drag(refresh, 50, 0, 50, 600);
		assertTrue(money.isRefreshOfShareTask);
		assertTaskPage(shadowOf(web3).getLastLoadedUrl());
	}

	/** Back on the tab after a failed load: the shown page loads its own list again. */
	@Test
	public void resumeAfterAFailedLoadReloadsThePagesOwnList() {
		logIn();
		Data.setLay(0);
		ActivityController<MoneyNew> screen = Robolectric.buildActivity(MoneyNew.class).setup();
		MoneyNew money = screen.get();
		ViewPager pager = money.findViewById(R.id.vPager);
		WebView web1 = pageAt(pager, 0).findViewById(R.id.webview_swzq);
		// -2 is WebViewClient's host-lookup error. After that failure is reported, pausing and
		// resuming the screen must leave the first page's list URL as the last load.
		shadowOf(web1).getWebViewClient().onReceivedError(web1, -2, "host lookup", web1.getUrl());
		screen.pause().resume();
		assertOwnPage(UrlFinal.ADListQuickly_URL, shadowOf(web1).getLastLoadedUrl());

		money.findViewById(R.id.text2).performClick();
		shadowOf(money.getMainLooper()).idle();
		WebView web2 = pageAt(pager, 1).findViewById(R.id.webview_swzq);
		// Same check on page 1: the resume reloads the offer-wall list, not the first page's list.
		shadowOf(web2).getWebViewClient().onReceivedError(web2, -2, "host lookup", web2.getUrl());
		screen.pause().resume();
		assertOwnPage(UrlFinal.HTML_OfferWall, shadowOf(web2).getLastLoadedUrl());
	}

	/** The bridge's tab_2_sw goes to the money tab, which then shows and loads its third page. */
	@Test
	public void tab2swOpensThirdPage() {
		logIn();
		Data.setLay(0);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// tab_2_sw starts MainActivity with tab set to money. The same intent then builds
		// MoneyNew, which must open on page 2, load the task list and show text3 as selected.
		new JavaScriptInterface(page).toAppTab("tab_2_sw");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("money", next.getStringExtra("tab"));

		MoneyNew money = Robolectric.buildActivity(MoneyNew.class, next).setup().get();
		ViewPager pager = money.findViewById(R.id.vPager);
		assertEquals(2, pager.getCurrentItem());
		assertTaskPage(lastUrl(pageAt(pager, 2), R.id.webview_dnzq));
		assertEquals(money.getResources().getColor(R.color.white), ((TextView) money.findViewById(R.id.text3)).getCurrentTextColor());
	}
}
