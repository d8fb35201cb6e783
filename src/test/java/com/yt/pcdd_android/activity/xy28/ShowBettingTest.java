/*
 * Checks ShowBetting, the issue detail screen. Before the draw it finishes and starts
 * InvestByManual for the same issue. After the GameState clock is moved past the draw, it shows
 * the result image, the user's 1000 on every number and the winnings for the drawn number. The
 * drawn number is found by matching the result background against XY28Util.setOpenResultImg.
 */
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
		// 1000 on each of the 28 numbers stakes the whole 28000 balance; the reply must carry
		// status "0".
		assertTrue(XY28Test.bet(u, number, eggs).contains("\"status\":\"0\""));

		// before the draw it leads to the betting screen of the same issue
		ShowBetting show = Robolectric.buildActivity(ShowBetting.class, issue).setup().get();
		// An undrawn issue sends the user to betting.
		waitFor("the redirect", () -> show.isFinishing());
		assertEquals(InvestByManual.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

		GameState.clockOffset += 1200000L; // past the draw
		ShowBetting drawn = Robolectric.buildActivity(ShowBetting.class, issue).setup().get();
		waitFor("the result", () -> !text(drawn, R.id.show_revenue).isEmpty());
		// the issue's total counts every user's bets (other tests' users may have bet too)
		assertTrue(Long.parseLong(text(drawn, R.id.allnumber).replace(",", "")) >= 28000);
		for (int i = 0; i < 28; i++) {
			assertEquals("1000", text(drawn, XY28Util.getsMybeteggs_id(i)));
		}
		int drawnNumber = -1;
		// Keeps the number whose image matches the background; if none matches it stays -1 and the
		// ODDS lookup below throws.
		for (int i = 0; i < 28; i++) {
			drawnNumber = XY28Util.setOpenResultImg(i) == shadowOf(
					((TextView) drawn.findViewById(R.id.show_openresult)).getBackground()).getCreatedFromResId() ? i
							: drawnNumber;
		}
		// the stake on the drawn number times the stand-in's odds for it (in hundredths)
		long revenue = Long.parseLong(text(drawn, R.id.show_revenue));
		// For example, odds of 1500 on the drawn number give 1000 * 1500 / 100 = 15000.
		assertEquals(1000 * GameState.ODDS[drawnNumber] / 100, revenue);
		assertEquals(String.valueOf(revenue), text(drawn, XY28Util.getsMygeteggs_id(drawnNumber)));
		// The whole balance was staked, so the balance now holds only the winnings.
		assertEquals(28000 - 28000 + revenue, u.eggs);
	}

	private static String text(ShowBetting s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}
}
