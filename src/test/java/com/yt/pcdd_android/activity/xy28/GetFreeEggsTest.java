/*
 * Checks the relief screen GetFreeEggs, reached through a link in the lobby's header rows. It
 * grants eggs to a user with a bound mobile and a low balance, and otherwise refuses with a
 * message in getfreeeggs_msg. The tests set fields on the logged-in Accounts.User directly before
 * the screen loads, then wait for the message. clickLobbyLink and message are shared with
 * MobileTest.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class GetFreeEggsTest extends AppTestBase {

	/** Clicks a link of the lobby's header rows (MyBetting, GetFreeEggs, AutoPlay, XY28Rule) once the list shows. */
	static void clickLobbyLink(XY28 lobby, int id) {
		ListView list = lobby.findViewById(R.id.xy28_xListView);
		// The links live in rows built by the adapter, so the scan waits until it holds more than
		// four entries.
		waitFor("the lobby list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is inflated anew and the first one holding the id gets the click; if none
			// holds it the test fails.
			View link = a.getView(i, null, list).findViewById(id);
			if (link != null) {
				link.performClick();
				return;
			}
		}
		fail("no such link in the lobby");
	}

	static String message(GetFreeEggs screen) {
		return ((TextView) screen.findViewById(R.id.getfreeeggs_msg)).getText().toString();
	}

	@Test
	public void claimFromTheLobby() {
		Accounts.User u = logIn();
		u.mobile = "13800000001";
		u.eggs = 100;
		clickLobbyLink(openTab("xy28", XY28.class), R.id.GetFreeEggs);
		GetFreeEggs screen = started(GetFreeEggs.class);
		waitFor("the claim", () -> message(screen).startsWith("领取成功"));
		// The claim adds 1000 to the 100 set above, giving 1100.
		assertEquals(1100, u.eggs);
	}

	@Test
	public void refusedWhenUnboundOrRich() {
		Accounts.User u = logIn();
		u.eggs = 10;
		GetFreeEggs unbound = Robolectric.buildActivity(GetFreeEggs.class).setup().get();
		waitFor("the refusal", () -> message(unbound).equals("您还未完成手机绑定，不能领取救济！"));
		// When the number is unbound the button stays visible; MobileTest uses it to reach the
		// binding flow.
		assertEquals(View.VISIBLE, unbound.findViewById(R.id.getfreeeggs_btn).getVisibility());

		u.mobile = "13800000002";
		u.eggs = 3000;
		u.cash = 2000;
		GetFreeEggs rich = Robolectric.buildActivity(GetFreeEggs.class).setup().get();
		// Eggs 3000 plus cash 2000 make the 5000 quoted, and with that much the button is hidden.
		waitFor("the refusal", () -> message(rich).contains("已有5000"));
		assertEquals(View.GONE, rich.findViewById(R.id.getfreeeggs_btn).getVisibility());
	}
}
