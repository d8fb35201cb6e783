/*
 * Checks the MyBetting records tab. After 21 bets placed through XY28Test.bet on consecutive
 * issues, the list pages 20 issue rows at a time, newest first, and its footer loads the next
 * page. A row opens ShowBetting for its issue, and a radio switch regroups records by day with
 * totals that match the settled issue rows. Switching back to issues restarts paging from the
 * first page.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Accounts;
import standin.GameState;

@RunWith(RobolectricTestRunner.class)
public class MyBettingTest extends AppTestBase {
	@Test
	public void recordsByIssueAndByDayPaged() throws Exception {
		Accounts.User u = logIn();
		u.eggs = 10000;
		int first = XY28Test.openIssue(app, 0).getIntExtra("number", 0);
		long[] eggs = new long[28];
		eggs[13] = 10;
		// Each bet stakes 10 on numbers 13 and 14, 20 in all.
		eggs[14] = 10;
		for (int k = 0; k < 21; k++) { // one bet on each of 21 issues, the clock moving one issue on each time
			XY28Test.bet(u, first + k, eggs);
			// 300000 ms is five minutes; as the clock moves on, the earlier issues are drawn and
			// their bets settle.
			GameState.clockOffset += 300000L;
		}
		MyBetting my = openTab(TAB.TAB_MyBetting, MyBetting.class);
		ListView list = my.findViewById(R.id.mybetting_xListView);
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		int head = list.getHeaderViewsCount();
		assertEquals(head + 21 + 1, list.getAdapter().getCount()); // report head, 20 rows, the footer
		// Position head is the report row, so head + 1 is the newest issue row.
		View newest = list.getAdapter().getView(head + 1, null, list);
		assertEquals((first + 20) + "期", text(newest, R.id.mybetting_item_number));
		// The newest issue has not been drawn, so its row shows the still-open status.
		assertEquals("竞猜中", text(newest, R.id.mybetting_item_total));

		// The footer row's first child is the clickable text that loads more.
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list))
				.getChildAt(0);
		more.performClick();
		// The second page adds the one remaining issue, 22 entries after the header.
		waitFor("the second page", () -> list.getAdapter().getCount() == head + 22 + 1);
		ListAdapter a = list.getAdapter();
		long settled = 0;
		int open = 0;
		for (int p = head + 1; p < head + 22; p++) {
			Map<?, ?> row = (Map<?, ?>) a.getItem(p);
			// Status "2" marks a settled row, whose total is summed; every other row counts as
			// open.
			if ("2".equals(row.get("status"))) {
				settled += Long.parseLong(row.get("total").toString());
			} else {
				open++;
			}
		}
		assertEquals(first + "期", text(a.getView(head + 21, null, list), R.id.mybetting_item_number));
		// Each open row accounts for its 20 stake and each settled row for its total, e.g. 3 open
		// and settled totals of 500 give 10000 - 60 + 500 = 10440.
		assertEquals(10000 - 20 * open + settled, u.eggs);
		// Position head + 21 is the oldest bet, on the first issue.
		View oldest = a.getView(head + 21, null, list);
		list.performItemClick(oldest, head + 21, a.getItemId(head + 21));
		Intent show = shadowOf(my).getNextStartedActivity();
		assertEquals(ShowBetting.class.getName(), show.getComponent().getClassName());
		assertEquals(first, show.getIntExtra("number", 0));

		// The switch to days does not clear the list at once.
		my.findViewById(R.id.mybetting_radioday).performClick();
		// until the days arrive the issue rows are still drawn as issue rows
		assertEquals((first + 20) + "期", text(list.getAdapter().getView(head + 1, null, list), R.id.mybetting_item_number));
		// Day rows are maps with a "day" key, which marks the new data as arrived.
		waitFor("the days", () -> list.getAdapter().getItem(head + 1) instanceof Map
				&& ((Map<?, ?>) list.getAdapter().getItem(head + 1)).containsKey("day"));
		long days = 0;
		// Sums every day row, stopping before the footer.
		for (int p = head + 1; p < list.getAdapter().getCount() - 1; p++) {
			days += Long.parseLong(text(list.getAdapter().getView(p, null, list), R.id.mybetting_item_day_total));
		}
		// Only settled amounts appear in the day totals, so they equal the settled sum from the
		// issue rows.
		assertEquals(settled, days);

		// back on the issues: the first page again
		my.findViewById(R.id.mybetting_radionum).performClick();
		// Issue rows carry a "num" key, which marks the reload as done.
		waitFor("the issues", () -> list.getAdapter().getItem(head + 1) instanceof Map
				&& ((Map<?, ?>) list.getAdapter().getItem(head + 1)).containsKey("num"));
		assertEquals(head + 21 + 1, list.getAdapter().getCount());
		assertEquals((first + 20) + "期", text(list.getAdapter().getView(head + 1, null, list), R.id.mybetting_item_number));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
