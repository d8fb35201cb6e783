package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.XY28Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;
import standin.GameState;

@RunWith(RobolectricTestRunner.class)
public class ShowBettingTest extends AppTestBase {
	@Test
	public void showsTheResultTheBetsAndTheWinnings() throws Exception {
		Accounts.User u = logIn();
		u.eggs = 28000;
		Intent issue = XY28Test.openIssue(app, 1);
		int number = issue.getIntExtra("number", 0);
		long[] eggs = new long[28];
		java.util.Arrays.fill(eggs, 1000);
		assertTrue(XY28Test.bet(u, number, eggs).contains("\"status\":\"0\""));

		// before the draw it leads to the betting screen of the same issue
		ShowBetting show = Robolectric.buildActivity(ShowBetting.class, issue).setup().get();
		waitFor("the redirect", () -> show.isFinishing());
		assertEquals(InvestByManual.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

		GameState.clockOffset += 1200000L; // past the draw
		ShowBetting drawn = Robolectric.buildActivity(ShowBetting.class, issue).setup().get();
		waitFor("the result", () -> !text(drawn, R.id.show_revenue).isEmpty());
		// the issue's total counts every user's bets (other tests' users may have bet too)
		assertTrue(Long.parseLong(text(drawn, R.id.allnumber).replace(",", "")) >= 28000);
		for (int i = 0; i < 27; i++) {
			assertEquals("1000", text(drawn, XY28Util.getsMybeteggs_id(i)));
		}
		long revenue = Long.parseLong(text(drawn, R.id.show_revenue));
		assertTrue(revenue >= 1000 * 950.00 / 75 - 1);
		assertEquals(28000 - 28000 + revenue, u.eggs);
		int won = -1;
		for (int i = 0; i < 28; i++) {
			won = text(drawn, XY28Util.getsMygeteggs_id(i)).equals(String.valueOf(revenue)) ? i : won;
		}
		assertEquals(XY28Util.setOpenResultImg(won),
				shadowOf(((TextView) drawn.findViewById(R.id.show_openresult)).getBackground()).getCreatedFromResId());
	}

	private static String text(ShowBetting s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}
}
