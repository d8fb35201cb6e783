/*
 * Drives the auto-play screens. AutoPlay shows the rule and the saved modes, AutoPlaySetRule picks
 * modes for a row, and AutoPlaying shows a running plan until it is stopped. Modes and start state
 * are put on the server with UrlUtil requests built from user, so each test starts from a known
 * balance and mode list. loaded waits for both of AutoPlay's answers, and holding delays one of
 * them to force the order in which they arrive. Balances are checked on the user object after each
 * start.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AutoPlayTest extends AppTestBase {

	/**
	 * Query prefix with t=2, v=1 and the user's id and current token. It is built on every call,
	 * so a renewed token is always used.
	 */
	private static String user(Accounts.User u) {
		return "t=2&v=1&userid=" + u.userid + "&token=" + u.token;
	}

	/** A mode saved on the server as CreateMode saves it: the given eggs on number 13. */
	private static void mode(Accounts.User u, String name, int eggs) {
		// Builds 28 comma-separated amounts, each followed by a comma, with only position 13
		// non-zero; e.g. eggs 100 gives "0,…,0,100,0,…,0,". The reply must contain a quoted 0.
		String list = "0,0,0,0,0,0,0,0,0,0,0,0,0," + eggs + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,";
		assertTrue(UrlUtil.postURL(user(u) + "&name=" + name + "&eggs=" + list, UrlFinal.CREATEMODE_URL).contains("\"0\""));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** AutoPlay once its rule and mode table have loaded. */
	private static AutoPlay loaded(AutoPlay a) {
		ListView modes = a.findViewById(R.id.listview_mods);
		// Both answers must have arrived: the start issue field is filled and the mode list has an
		// adapter.
		waitFor("the rule and modes", () -> !text(a, R.id.start_number).isEmpty() && modes.getAdapter() != null);
		return a;
	}

	@Test
	public void setTheRuleStartSeeItRunningAndStop() {
		Accounts.User u = logIn();
		u.eggs = 100000;
		mode(u, "A", 100);
		mode(u, "B", 200);
		// Reaches AutoPlay the way a user does, through the link in the xy28 lobby tab.
		GetFreeEggsTest.clickLobbyLink(openTab("xy28", XY28.class), R.id.AutoPlay);
		AutoPlay setup = loaded(started(AutoPlay.class));
		ListView modes = setup.findViewById(R.id.listview_mods);
		// Clicking row 1 of the mode list opens the rule screen for that row.
		modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);

		AutoPlaySetRule rule = started(AutoPlaySetRule.class);
		Spinner win = rule.findViewById(R.id.spinner_winmode);
		waitFor("the spinners", () -> win.getAdapter() != null);
		// Selection 1 is the second mode, B, chosen as the win mode; the lose mode stays on A.
		win.setSelection(1);
		rule.findViewById(R.id.autoplayserrule_submit).performClick();
		waitFor("the rule saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Back on AutoPlay the list loads again, and row 1 shows B for a win and A for a loss.
		setup = loaded(started(AutoPlay.class));
		modes = setup.findViewById(R.id.listview_mods);
		View a = modes.getAdapter().getView(1, null, modes);
		assertEquals("B", ((TextView) a.findViewById(R.id.auto_modewin)).getText().toString());
		assertEquals("A", ((TextView) a.findViewById(R.id.auto_modelose)).getText().toString());

		((EditText) setup.findViewById(R.id.max_number)).setText("3");
		// Sets a limit of 3 issues. The running screen must show that limit and mode A, and the
		// first 100-egg bet on A takes the balance from 100000 to 99900.
		setup.findViewById(R.id.start_autoplay).performClick();
		waitFor("auto-play started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		AutoPlaying running = started(AutoPlaying.class);
		waitFor("the running rule", () -> text(running, R.id.autoing_modename).equals("正在使用的投注模式:A"));
		assertEquals("投注期达到:3", text(running, R.id.max_number));
		assertEquals(100000 - 100, u.eggs);

		running.findViewById(R.id.stop_autoplaying).performClick();
		// Stopping returns to AutoPlay, and the server's status then reports isAutoPlay 0.
		waitFor("auto-play stopped", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		started(AutoPlay.class);
		assertTrue(UrlUtil.getURL(user(u), UrlFinal.AUTO28STATUS_URL).contains("\"isAutoPlay\":\"0\""));
	}

	@Test
	public void startIsRefusedBeforeSendingOrByTheServer() {
		Accounts.User u = logIn();
		u.eggs = 50;
		mode(u, "A", 100);
		AutoPlay setup = loaded(Robolectric.buildActivity(AutoPlay.class).setup().get());
		EditText start = setup.findViewById(R.id.start_number);
		// The start issue is pre-filled with the first allowed issue. For example, with 1000
		// shown, 999 is refused locally with a toast naming 1000.
		int first = Integer.parseInt(start.getText().toString());
		start.setText(String.valueOf(first - 1));
		setup.findViewById(R.id.start_autoplay).performClick();
		waitFor("the start refused", () -> ("开始期号必须大于或等于" + first).equals(ShadowToast.getTextOfLatestToast()));

		start.setText(String.valueOf(first));
		((EditText) setup.findViewById(R.id.max_number)).setText("5001");
		// 5001 is outside the allowed range of 1 to 5000 and is refused before anything is sent.
		setup.findViewById(R.id.start_autoplay).performClick();
		waitFor("the count refused", () -> "投注期数须在1-5000之间".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) setup.findViewById(R.id.max_number)).setText("10");
		// With a valid start and count the request goes out. Each issue of mode A needs 100 eggs
		// and the user has 50, so the server refuses and the balance stays at 50.
		setup.findViewById(R.id.start_autoplay).performClick();
		waitFor("the server's refusal", () -> "金蛋不足，该模式每期需要100金蛋".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, u.eggs);
	}

	@Test
	public void theSavedStartModeIsSelectedWhenTheModesAnswerFirst() throws Exception {
		Accounts.User u = logIn();
		u.eggs = 100000;
		mode(u, "A", 100);
		mode(u, "B", 200);
		// Row 1 of the server's mode list is B, the second mode saved.
		String b = new JSONObject(UrlUtil.getURL(user(u), UrlFinal.GETMODES_URL)).getJSONArray("list").getJSONObject(1)
				.getString("modeid");
		// B saved as the start mode: auto-play started on it for a far issue, then stopped
		assertTrue(UrlUtil.postURL(user(u) + "&startmodeid=" + b + "&startvolume=999999999&maxtime=1&maxeggs=&mineggs=",
				UrlFinal.STARTAUTOPLAY_URL).contains("\"0\""));
		// Stopping leaves B stored as the start mode.
		UrlUtil.postURL(user(u), UrlFinal.STOPAUTOPLAY_URL);
		CountDownLatch modesShown = new CountDownLatch(1);
		// The test opens the latch only after the start-mode spinner has its modes. The saved
		// start mode must therefore still be selected when the rule's answer arrives second.
		Runnable undo = holding(UrlFinal.GETAUTORULE_URL, modesShown); // the rule answers only once the modes are shown
		try {
			AutoPlay setup = Robolectric.buildActivity(AutoPlay.class).setup().get();
			Spinner start = setup.findViewById(R.id.spinner_startmode);
			waitFor("the modes", () -> start.getAdapter() != null);
			modesShown.countDown();
			loaded(setup);
			assertEquals("B", start.getSelectedItem().toString());
		} finally {
			undo.run();
		}
	}

	@Test
	public void theRuleScreenIgnoresSubmitBeforeItsModesAndOpensWithoutAModeId() {
		Accounts.User u = logIn();
		AutoPlaySetRule empty = Robolectric.buildActivity(AutoPlaySetRule.class).setup().get();
		empty.findViewById(R.id.autoplayserrule_submit).performClick(); // no modes in the spinners: nothing sent

		mode(u, "A", 100);
		mode(u, "B", 200);
		AutoPlaySetRule rule = Robolectric.buildActivity(AutoPlaySetRule.class).setup().get();
		Spinner select = rule.findViewById(R.id.spinner_selectmode);
		Spinner lose = rule.findViewById(R.id.spinner_losemode);
		waitFor("the spinners", () -> select.getAdapter() != null && lose.getAdapter() != null);
		// With no rule saved, both spinners start on the first mode, A. Submitting now sends the
		// rule and saves it.
		assertEquals("A", select.getSelectedItem().toString());
		assertEquals("A", lose.getSelectedItem().toString());
		rule.findViewById(R.id.autoplayserrule_submit).performClick();
		waitFor("the rule saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutModesItOffersToSetThemUp() {
		// Enough eggs but no saved modes: AutoPlay shows a dialog whose yes button leads to
		// CustomMode.
		logIn().eggs = 1000;
		Robolectric.buildActivity(AutoPlay.class).setup();
		waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("现在设置", ((TextView) offer.findViewById(R.id.confirm_btn_yes)).getText().toString());
		offer.findViewById(R.id.confirm_btn_yes).performClick();
		started(CustomMode.class);
	}
}
