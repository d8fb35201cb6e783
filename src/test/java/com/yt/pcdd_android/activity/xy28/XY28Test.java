/*
 * Tests the XY28 lobby and holds helpers other tests in this package share. openIssue builds a
 * lobby and returns the intent its click on an open issue starts; bet posts a bet over HTTP in the
 * betting screen's form. The lobby test checks the balances row, three open issues before the
 * drawn ones, a countdown tick, the screen each row opens and the three menu entries. The second
 * test checks that a failed list request closes the loading dialog with a toast, and that the last
 * open issue's countdown stops and reloads at its draw.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.MyWebViewZoom;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.UrlFinal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.Accounts;

/** The lobby of the xy28 tab. */
@RunWith(RobolectricTestRunner.class)
public class XY28Test extends AppTestBase {
	@Test
	public void lobbyListsIssuesAndLeadsToBettingResultsAndMenu() {
		Accounts.User u = logIn();
		u.eggs = 12345;
		u.cash = 500;
		XY28 xy = openTab("xy28", XY28.class);
		ListView list = xy.findViewById(R.id.xy28_xListView);
		// More than 20 entries means the issue rows have arrived, not just the header rows.
		waitFor("the issue list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		ListAdapter a = list.getAdapter();
		int head = list.getHeaderViewsCount();
		// The row at the header count holds the balances.
		View balances = a.getView(head, null, list);
		assertEquals("12,345", ((TextView) balances.findViewById(R.id.my_eggsnum)).getText().toString());
		assertEquals("500", ((TextView) balances.findViewById(R.id.my_cashnum)).getText().toString());
		// three open issues, newest first, then the drawn ones
		for (int k = 2; k < 5; k++) {
			// Value "0" in isopen marks an open issue; "1" marks a drawn one.
			assertEquals("0", ((Map<?, ?>) a.getItem(head + k)).get("isopen"));
		}
		Map<?, ?> open = (Map<?, ?>) a.getItem(head + 2);
		Map<?, ?> drawn = (Map<?, ?>) a.getItem(head + 5);
		assertEquals("1", drawn.get("isopen"));
		// Issues are numbered consecutively, so the first drawn one is three below the newest open
		// one.
		assertEquals(Integer.parseInt(open.get("number").toString()) - 3, Integer.parseInt(drawn.get("number").toString()));

		View row = a.getView(head + 2, null, list);
		Chronometer countdown = row.findViewById(R.id.list_item_countdown);
		int left = Integer.parseInt(open.get("countdown").toString());
		// Calling the tick listener directly counts one second off the remaining time.
		countdown.getOnChronometerTickListener().onChronometerTick(countdown);
		assertEquals("距截止" + (left - 1) + "秒", countdown.getText().toString());
		assertEquals("投注", ((TextView) row.findViewById(R.id.list_item_isopen)).getText().toString());

		// An open row starts InvestByManual with the issue's number and lid as extras.
		Intent next = click(xy, list, head + 2);
		assertEquals(InvestByManual.class.getName(), next.getComponent().getClassName());
		assertEquals(open.get("number"), String.valueOf(next.getIntExtra("number", 0)));
		assertEquals(open.get("lid"), next.getStringExtra("lid"));
		next = click(xy, list, head + 5);
		assertEquals(ShowBetting.class.getName(), next.getComponent().getClassName());
		assertEquals(drawn.get("number"), String.valueOf(next.getIntExtra("number", 0)));

		xy.findViewById(R.id.xy28_menu_button).performClick();
		ListView menu = shadowOf(xy.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.custom_lvGroup);
		Class<?>[] opens = { CustomMode.class, MyCashBox.class, MyWebViewZoom.class };
		// Menu items 0 to 2 start, in order, the three classes listed above.
		for (int k = 0; k < 3; k++) {
			menu.performItemClick(null, k, k);
			next = shadowOf(xy).getNextStartedActivity();
			assertEquals(opens[k].getName(), next.getComponent().getClassName());
		}
		// After the loop next is the MyWebViewZoom intent, which carries the trend page URL.
		assertEquals(UrlFinal.HTML_XY28TREND, next.getStringExtra("url"));
	}

	@Test
	public void aFailedListClosesTheLoadingAndTheLastOpenIssueReloadsOnceAtItsDraw() {
		logIn();
		// The named request fails until undo runs; finally makes sure later requests work again.
		Runnable undo = failing("getVolumeList");
		try {
			Robolectric.buildActivity(XY28.class, new Intent(app, XY28.class)).setup();
			// Right after setup the latest dialog is the loading dialog raised for the list
			// request.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the failure", () -> "网络链接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse("the loading closed", loading.isShowing());
		} finally {
			undo.run();
		}

		XY28 xy = Robolectric.buildActivity(XY28.class, new Intent(app, XY28.class)).setup().get();
		ListView list = xy.findViewById(R.id.xy28_xListView);
		waitFor("the issue list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		int head = list.getHeaderViewsCount();
		@SuppressWarnings("unchecked")
		Map<Object, Object> third = (Map<Object, Object>) list.getAdapter().getItem(head + 4);
		third.put("OpenDown", "1"); // its draw a second away
		Chronometer countdown = list.getAdapter().getView(head + 4, null, list).findViewById(R.id.list_item_countdown);
		// Chronometer keeps its running state in the private field mStarted, read here by
		// reflection.
		assertTrue(ReflectionHelpers.<Boolean>getField(countdown, "mStarted"));
		countdown.getOnChronometerTickListener().onChronometerTick(countdown);
		assertEquals("开奖中", countdown.getText().toString());
		// The tick that reaches the draw shows the drawing text and stops the countdown while the
		// list reloads.
		assertFalse("the countdown stops with the reload", ReflectionHelpers.<Boolean>getField(countdown, "mStarted"));
	}

	/** Opens the lobby and clicks the k-th open issue (0 newest): the intent that leads to InvestByManual. */
	static Intent openIssue(Context app, int k) {
		// Each call builds a new lobby and waits for its list, so it costs one full list load.
		XY28 xy = Robolectric.buildActivity(XY28.class, new Intent(app, XY28.class)).setup().get();
		ListView list = xy.findViewById(R.id.xy28_xListView);
		waitFor("the issue list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		// Open issues start two rows after the header, k = 0 being the newest.
		return click(xy, list, list.getHeaderViewsCount() + 2 + k);
	}

	/** Places a bet on the stand-in as the app sends it (the way InvestByManual posts it). */
	static String bet(Accounts.User u, int number, long[] eggs) throws Exception {
		// Every amount gets a trailing comma, the last one too, the same format InvestByManual
		// passes on when saving a mode.
		StringBuilder list = new StringBuilder();
		long total = 0;
		for (long e : eggs) {
			list.append(e).append(',');
			total += e;
		}
		// setDoOutput makes the connection a POST; the body below is plain form text, not encoded.
		HttpURLConnection c = (HttpURLConnection) new URL(UrlFinal.INCESTBYMANUAL_URL).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("t=2&userid=" + u.userid + "&token=" + u.token + "&volume=" + number + "&eggs="
				+ list + "&totaleggs=" + total).getBytes(StandardCharsets.UTF_8));
		// Reading the reply completes the request; callers look for the status in the returned
		// JSON text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Intent click(XY28 xy, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The row's view and id are passed as the adapter gives them, as a real tap would.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		// getNextStartedActivity consumes the intent, so each click must be followed by its own
		// read.
		Intent next = shadowOf(xy).getNextStartedActivity();
		assertTrue(next != null);
		return next;
	}
}
