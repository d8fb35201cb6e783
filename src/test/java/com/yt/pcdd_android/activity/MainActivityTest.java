/*
 * Tests MainActivity's tab host: the bottom buttons switch tabs, the "tab" extra chooses the first
 * tab, and the unread badge follows the server's messages. BUTTONS lines up by index with each
 * test's list of tab tags.
 */
package com.yt.pcdd_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.buy.Buy;
import com.yt.pcdd_android.activity.duijiang.DuiBa;
import com.yt.pcdd_android.activity.duijiang.DuiJiang;
import com.yt.pcdd_android.activity.duobao.DuoBao;
import com.yt.pcdd_android.activity.index.Index;
import com.yt.pcdd_android.activity.money.MoneyNew;
import com.yt.pcdd_android.activity.myeggs.MyEggs;
import com.yt.pcdd_android.activity.shareit.ShareIt;
import com.yt.pcdd_android.activity.shitu.ShiTu;
import com.yt.pcdd_android.activity.xy28.CustomMode;
import com.yt.pcdd_android.activity.xy28.GetFreeEggs;
import com.yt.pcdd_android.activity.xy28.MyBetting;
import com.yt.pcdd_android.activity.xy28.MyCashBox;
import com.yt.pcdd_android.activity.xy28.XY28;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.AppEndpoints;

/** The tab host: the five bottom buttons, the "tab" extra, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
	/**
	 * In order: indexIt is index, shareIt is share, taskIt is money, exchangeAmtIt is duijiang and
	 * myEggsIt is myeggs.
	 */
	private static final int[] BUTTONS = {R.id.indexIt, R.id.shareIt, R.id.taskIt, R.id.exchangeAmtIt, R.id.myEggsIt};

	@Test
	public void bottomButtonsSwitchTabsKeepingOneSelected() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] tabs = {"index", "share", "money", "duijiang", "myeggs"};
		for (int i = BUTTONS.length - 1; i >= 0; i--) {
			main.findViewById(BUTTONS[i]).performClick();
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
			for (int b = 0; b < BUTTONS.length; b++) {
				// After each click only that button may be selected and the other four not.
				assertEquals(tabs[i] + " selects only its button", b == i, main.findViewById(BUTTONS[b]).isSelected());
			}
		}
	}

	@Test
	public void tabExtraOpensTheNamedTab() {
		logIn();
		Object[][] tabs = {{"index", Index.class}, {"xy28", XY28.class}, {"duobao", DuoBao.class}, {"money", MoneyNew.class},
				{"share", ShareIt.class}, {"duijiang", DuiJiang.class}, {"myeggs", MyEggs.class}, {"mybetting", MyBetting.class},
				{"mycashbox", MyCashBox.class}, {"custommode", CustomMode.class}, {"getfreeeggs", GetFreeEggs.class},
				{"duiba", DuiBa.class}, {"buy", Buy.class}, {"shitu", ShiTu.class}};
		for (Object[] t : tabs) {
			// openTab returns the opened screen, and none of them may be finishing right after it
			// opens.
			assertFalse(t[0] + " stays open", openTab((String) t[0], ((Class<?>) t[1]).asSubclass(Activity.class)).isFinishing());
		}
		// The "share" extra must also move the button selection from indexIt to shareIt.
		MainActivity shared = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("tab", "share")).setup().get();
		assertEquals(true, shared.findViewById(R.id.shareIt).isSelected());
		assertEquals(false, shared.findViewById(R.id.indexIt).isSelected());
	}

	@Test
	public void unreadBadgeFollowsTheMessageBroadcast() throws Exception {
		Accounts.User u = logIn();
		AppEndpoints.Message m = new AppEndpoints.Message();
		// The nanoTime id keeps this message apart from others on the server, and it is removed in
		// finally.
		m.id = System.nanoTime();
		m.userid = u.userid;
		m.noticetitle = "您有一条新消息";
		server.messages.add(m);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View badge = main.findViewById(R.id.radio_lay);
			// Awaited because the unread count arrives asynchronously; the same round also shows
			// the message title as a toast.
			waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
			assertEquals("您有一条新消息", ShadowToast.getTextOfLatestToast());

			main.findViewById(R.id.myEggsIt).performClick();
			// Opening the myeggs tab hides the badge at once.
			assertEquals(View.GONE, badge.getVisibility());
			// The badge comes back because the money tab asks the server for the count again.
			main.findViewById(R.id.taskIt).performClick(); // the money tab asks for the count again
			waitFor("the badge back", () -> badge.getVisibility() == View.VISIBLE);

			// Marks the message read on the server, so the next count asked for is zero and the
			// badge hides.
			u.readMessages.add(String.valueOf(m.id));
			main.findViewById(R.id.indexIt).performClick();
			waitFor("the badge gone", () -> badge.getVisibility() == View.GONE);
		} finally {
			server.messages.remove(m);
		}
	}
}
