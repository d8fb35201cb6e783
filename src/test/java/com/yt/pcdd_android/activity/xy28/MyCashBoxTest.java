/*
 * Tests the MyCashBox tab moving eggs between the balance and the cash box. A deposit needs no
 * password, while a withdrawal needs the cash box password, and both balances redraw after the
 * server answers. The last withdrawal uses a password made of characters that have meaning in form
 * encoding, so it only succeeds if they reach the server unchanged.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MyCashBoxTest extends AppTestBase {
	@Test
	public void depositsAndWithdrawsWithThePassword() {
		Accounts.User u = logIn();
		u.eggs = 1000;
		MyCashBox box = openTab(TAB.TAB_MyCashBox, MyCashBox.class);
		// The balance is shown with thousands separators.
		waitFor("the balances", () -> "1,000".equals(text(box, R.id.my_eggsnum)));

		box.findViewById(R.id.cashbox_radio_in).performClick();
		((TextView) box.findViewById(R.id.cashbox_eggs_in)).setText("300");
		box.findViewById(R.id.cashbox_submit).performClick();
		waitFor("the deposit", () -> "300".equals(text(box, R.id.my_cashnum)));
		// 300 moved into the box leaves 1000 - 300 = 700.
		assertEquals("700", text(box, R.id.my_eggsnum));

		box.findViewById(R.id.cashbox_radio_out).performClick();
		((TextView) box.findViewById(R.id.cashbox_eggs_out)).setText("100");
		((TextView) box.findViewById(R.id.cashbox_eggs_psw)).setText("wrong");
		box.findViewById(R.id.cashbox_submit).performClick();
		waitFor("the refusal", () -> "小金库密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused withdrawal leaves the cash box at 300.
		assertEquals(300, u.cash);

		((TextView) box.findViewById(R.id.cashbox_eggs_psw)).setText(u.password);
		box.findViewById(R.id.cashbox_submit).performClick();
		// 100 out of the box leaves 200 there and 800 in the balance.
		waitFor("the withdrawal", () -> "200".equals(text(box, R.id.my_cashnum)));
		assertEquals("800", text(box, R.id.my_eggsnum));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// Setting cashPassword on the user changes the password the withdrawal is checked against.
		u.cashPassword = "ab&cd+1=%";
		((TextView) box.findViewById(R.id.cashbox_eggs_out)).setText("100");
		((TextView) box.findViewById(R.id.cashbox_eggs_psw)).setText("ab&cd+1=%");
		box.findViewById(R.id.cashbox_submit).performClick();
		waitFor("the withdrawal with the new password", () -> "100".equals(text(box, R.id.my_cashnum)));
		// 200 - 100 = 100 left in the box; 800 + 100 = 900 in the balance.
		assertEquals("900", text(box, R.id.my_eggsnum));
	}

	private static String text(MyCashBox b, int id) {
		return ((TextView) b.findViewById(id)).getText().toString();
	}
}
