/*
 * Exercises InvestByManual on an issue opened from the lobby. It covers filling amounts with add
 * buttons, multipliers, undo, clear and standard-mode popups, saving the form as a mode, reloading
 * odds and placing the bet. Results are checked on the Accounts.User balance and the issue's bet
 * count. Other tests cover refusals before sending, the countdown stopping once the screen is
 * destroyed, and the redirect to ShowBetting inside MainActivity once the issue is drawn. open()
 * keeps the controller and activity in fields that every helper reads, so it must run first.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.common.XY28Final;
import com.yt.pcdd_android.common.XY28Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Accounts;
import standin.GameState;

@RunWith(RobolectricTestRunner.class)
public class InvestByManualTest extends AppTestBase {
	private InvestByManual inv;
	private ActivityController<InvestByManual> controller;

	@Test
	public void amountsModesAndTheBet() {
		Accounts.User u = logIn();
		u.eggs = 100000;
		open(XY28Test.openIssue(app, 0), 100000);
		// title34 shows the issue's count of bets with thousands separators; the count is kept to
		// compare after betting.
		long placed = Long.parseLong(text(R.id.title34).replace(",", ""));
		amount(13, "100");
		click(XY28Util.getsMyInvbeteggsBtn20_id(13));
		assertEquals("200", text(XY28Util.getsMyInvbeteggs_id(13)));
		click(XY28Util.getsMyInvbeteggsBtn5_id(13));
		click(XY28Util.getsMyInv_Numberimg_id(0));
		// Before the multiplier the total is 101, which the saved mode below shows as 1 on number
		// 0 and 100 on number 13.
		assertEquals("101", text(R.id.title42));
		click(R.id.inv_beishu_btn_7);
		// The multiplier button scales every amount tenfold: 101 becomes 1010.
		assertEquals("1010", text(R.id.title42));
		// undo empties what is filled and fills the rest with the standard amounts; again restores
		click(R.id.inv_backselect_btn);
		assertEquals("", text(XY28Util.getsMyInvbeteggs_id(13)));
		assertEquals(String.valueOf(XY28Final.INV_NUB[1]), text(XY28Util.getsMyInvbeteggs_id(1)));
		click(R.id.inv_backselect_btn);
		// A second undo restores the filled amounts and the total exactly.
		assertEquals("1000", text(XY28Util.getsMyInvbeteggs_id(13)));
		assertEquals("1010", text(R.id.title42));

		click(R.id.save_mode_btn);
		Intent create = shadowOf(inv).getNextStartedActivity();
		assertEquals(CreateMode.class.getName(), create.getComponent().getClassName());
		assertEquals(1010, create.getLongExtra("totalEggs", 0));
		// The mode is passed as 28 values in number order, each followed by a comma, with the
		// total in a separate extra.
		assertEquals("10,0,0,0,0,0,0,0,0,0,0,0,0,1000,0,0,0,0,0,0,0,0,0,0,0,0,0,0,", create.getStringExtra("eggs"));

		click(R.id.inv_clear_btn);
		assertEquals("0", text(R.id.title42));
		pick(R.id.standard_mode_btn, 1); // odd numbers
		// The standard odd-numbers mode fills 14 numbers for a total of 500 and leaves even number
		// 0 blank.
		assertEquals("500", text(R.id.title42));
		assertEquals("", text(XY28Util.getsMyInvbeteggs_id(0)));

		((TextView) inv.findViewById(XY28Util.getsMyPeilv_id(0))).setText("");
		// Blanking an odds field first shows that the button really fetched the odds again.
		click(R.id.inv_peilv_btn);
		waitFor("the odds", () -> "950.00".equals(text(XY28Util.getsMyPeilv_id(0))));

		click(R.id.inv_betting_btn);
		// Betting asks for confirmation in an AlertDialog; nothing is sent until its positive
		// button is clicked.
		confirm();
		// Success is accepted either as a started activity or as the screen finishing.
		waitFor("the bet", () -> shadowOf(inv).getNextStartedActivity() != null || inv.isFinishing());
		// The 500 bet is taken from the 100000 balance.
		assertEquals(99500, u.eggs);
		assertEquals("投注成功", ShadowToast.getTextOfLatestToast());
		// the issue's count of bets now holds the 14 odd numbers bet on
		open(XY28Test.openIssue(app, 0), 99500);
		assertEquals(placed + 14, Long.parseLong(text(R.id.title34).replace(",", "")));

		// on the next issue the last bet comes back as a mode
		open(XY28Test.openIssue(app, 1), 99500);
		// On a later issue this button refills the form from the previous bet: total 500 again,
		// number 27 at its standard amount.
		click(R.id.history_inv_btn);
		waitFor("the last bet", () -> "500".equals(text(R.id.title42)));
		assertEquals(String.valueOf(XY28Final.INV_NUB[27]), text(XY28Util.getsMyInvbeteggs_id(27)));
	}

	@Test
	public void refusesMoreThanTheBalanceBeforeSendingAndAnEmptyBet() {
		Accounts.User u = logIn();
		u.eggs = 100;
		Intent issue = XY28Test.openIssue(app, 0);
		open(issue, 100);
		// 101 exceeds the balance of 100, so the screen refuses locally without sending anything.
		amount(13, "101");
		click(R.id.inv_betting_btn);
		assertEquals("您的金蛋还不够参与投注，需要兑换更多的金蛋才能玩哦！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content)).getText().toString());
		// The latest AlertDialog has an empty title, showing the bet confirmation was never
		// raised.
		assertEquals("no confirmation asked", "", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(R.id.inv_clear_btn);
		click(R.id.inv_betting_btn);
		confirm();
		// An empty bet passes the confirmation and is refused afterwards; the loading dialog
		// closes, the screen stays and the balance is untouched.
		waitFor("the refusal", () -> "请输入投注金蛋".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("the loading closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(inv.isFinishing());
		assertEquals(100, u.eggs);

		// once the screen is left its countdown stops
		String left = text(R.id.title314);
		// After destroy, three seconds of main-looper time must leave the countdown text
		// unchanged.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(R.id.title314));
	}

	@Test
	public void aDrawnIssueOpensItsDetailsInTheMainScreen() {
		logIn();
		Intent issue = XY28Test.openIssue(app, 0);
		int number = issue.getIntExtra("number", 0);
		// Moving the GameState clock 1200000 ms (20 minutes) ahead puts the issue opened above
		// past its draw.
		GameState.clockOffset += 1200000L; // past the draw
		inv = Robolectric.buildActivity(InvestByManual.class, issue).setup().get();
		waitFor("the redirect", () -> inv.isFinishing());
		MainActivity main = started(MainActivity.class);
		// The redirect opens MainActivity on the ShowBetting tab with the issue number in the
		// title.
		assertEquals(TAB.TAB_ShowBetting, main.getTabHost().getCurrentTabTag());
		ShowBetting show = (ShowBetting) main.getCurrentActivity();
		assertEquals("第" + number + "期明细", ((TextView) show.findViewById(R.id.top_title)).getText().toString());
		TextView result = show.findViewById(R.id.show_openresult);
		waitFor("the result", () -> result.getBackground() != null);
		int image = shadowOf(result.getBackground()).getCreatedFromResId();
		// The result background must be one of the 28 images that XY28Util.setOpenResultImg maps
		// numbers 0 to 27 to.
		assertTrue(java.util.stream.IntStream.range(0, 28).anyMatch(i -> XY28Util.setOpenResultImg(i) == image));
	}

	/**
	 * Waits until the odds for number 0 have loaded, the balance in Data equals eggs, and the
	 * countdown text ends in the seconds unit, so later asserts see a settled screen.
	 */
	private void open(Intent issue, long eggs) {
		controller = Robolectric.buildActivity(InvestByManual.class, issue).setup();
		inv = controller.get();
		waitFor("odds and balance", () -> "950.00".equals(text(XY28Util.getsMyPeilv_id(0)))
				&& Data.getGoldeggs() == eggs && text(R.id.title314).endsWith("秒"));
	}

	private void amount(int n, String eggs) {
		((TextView) inv.findViewById(XY28Util.getsMyInvbeteggs_id(n))).setText(eggs);
	}

	private String text(int id) {
		return ((TextView) inv.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		inv.findViewById(id).performClick();
	}

	/**
	 * The popup's list is taken as child 1 of its content view, so this depends on that layout's
	 * order.
	 */
	private void pick(int button, int item) {
		click(button);
		ListView list = (ListView) ((android.view.ViewGroup) shadowOf(inv.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(1);
		list.performItemClick(null, item, item);
	}

	/**
	 * Clicks the positive button of the most recent AlertDialog, so it must follow the click that
	 * raised it.
	 */
	private void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
