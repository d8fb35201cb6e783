/*
 * Drives the custom betting mode screens end to end. The lobby menu opens CustomMode, whose add
 * button starts CreateMode and whose rows start CustomModeEdit, where a popup offers update, save
 * as and delete. Each step fills the name and per-number amounts, clicks, and waits for the
 * started screen to finish. The CustomMode controller is then paused and resumed so the list
 * reloads, and shows() compares its rows. The second test checks that CreateMode refuses an
 * all-empty amount form and a name already used.
 */
package com.yt.pcdd_android.activity.xy28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.common.XY28Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;


@RunWith(RobolectricTestRunner.class)
public class CustomModeTest extends AppTestBase {

	/** Picks an entry of the popup menu last shown. */
	private static void menu(int item) {
		// Reads whatever popup Robolectric recorded last, so this must be called right after the
		// click that opened the menu; item is passed as both position and id.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = p.getContentView().findViewById(R.id.custom_lvGroup);
		lv.performItemClick(null, item, item);
	}

	/** Waits until CustomMode lists these rows (name and total of each mode). */
	private static void shows(CustomMode screen, String... rows) {
		// The list is fetched once, but the adapter is read again on every poll because a reload
		// may replace it.
		ListView list = screen.findViewById(R.id.custommode_xListView);
		List<String> shown = new ArrayList<String>();
		waitFor("the rows " + Arrays.toString(rows), () -> {
			// waitFor retries the check, so rows from an earlier poll are dropped before reading
			// again.
			shown.clear();
			ListAdapter a = list.getAdapter();
			// Positions 0 and getCount()-1 are skipped as the header and footer, so only mode rows
			// are compared. A null adapter gives an empty list, which matches a call with no rows.
			for (int i = 1; a != null && i < a.getCount() - 1; i++) {
				shown.add(((TextView) a.getView(i, null, list).findViewById(R.id.custommode_itme_name)).getText().toString());
			}
			// The match is exact and ordered: an extra, missing or reordered mode keeps the wait
			// going.
			return shown.equals(Arrays.asList(rows));
		});
	}

	/**
	 * Writes into the amount field of one of the 28 numbers, located through XY28Util; the text is
	 * not checked here, so refusals come from the screen itself.
	 */
	private static void amount(Activity a, int number, String eggs) {
		((EditText) a.findViewById(XY28Util.getsMyInvbeteggs_id(number))).setText(eggs);
	}

	@Test
	public void createEditSaveAsAndDeleteModesFromTheLobbyMenu() {
		logIn();
		openTab("xy28", XY28.class).findViewById(R.id.xy28_menu_button).performClick();
		menu(0);
		// Building from the intent the lobby started gives CustomMode the same extras the real
		// start would; setup() runs it through create, start and resume.
		ActivityController<CustomMode> c = Robolectric.buildActivity(CustomMode.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		CustomMode modes = c.get();
		// A freshly logged-in user has no modes, so the empty-list title must show before anything
		// is added.
		waitFor("no modes yet", () -> modes.findViewById(R.id.title1).getVisibility() == View.VISIBLE);

		modes.findViewById(R.id.custommode_add).performClick();
		CreateMode create = started(CreateMode.class);
		((EditText) create.findViewById(R.id.mode_name)).setText("小单");
		amount(create, 3, "100");
		// Amounts 100 on number 3 and 50 on number 5 make the total 150 that the row shows.
		amount(create, 5, "50");
		create.findViewById(R.id.mode_create).performClick();
		waitFor("the mode saved", create::isFinishing);

		// CustomMode loads its list when resumed, so the new mode appears only after this pause
		// and resume.
		c.pause().resume();
		shows(modes, "小单(150)");
		ListView list = modes.findViewById(R.id.custommode_xListView);
		// Position 1 is the first mode row, just after the header.
		list.performItemClick(null, 1, 0);
		CustomModeEdit edit = started(CustomModeEdit.class);
		// The edit screen must come up already filled with the saved amounts.
		assertEquals("50", ((EditText) edit.findViewById(XY28Util.getsMyInvbeteggs_id(5))).getText().toString());
		((EditText) edit.findViewById(R.id.mode_name)).setText("大单");
		// Adding 1000 on number 20 brings the total to 100 + 50 + 1000 = 1150.
		amount(edit, 20, "1000");
		edit.findViewById(R.id.mode_operating).performClick();
		// Item 0 of the operating popup updates the mode under its new name.
		menu(0);
		waitFor("the mode updated", edit::isFinishing);
		CountDownLatch laidOut = new CountDownLatch(1);
		// The reply to the list request is held back on the latch, and undo releases that hold.
		Runnable undo = holding(UrlFinal.GETMODES_URL, laidOut); // the reload answers only once the list is laid out again
		try {
			c.pause().resume();
			// Changing only the height forces a layout pass without a new measure, so the test
			// covers rows redrawn by layout alone.
			list.layout(0, 0, list.getWidth(), list.getHeight() + 1); // a new height, no new measure
		} finally {
			// Run in finally so the hold on the list request ends even if resume or layout throws.
			undo.run();
		}
		shows(modes, "大单(1150)");

		list.performItemClick(null, 1, 0);
		edit = started(CustomModeEdit.class);
		edit.findViewById(R.id.mode_operating).performClick();
		// Item 1 is save as, which asks for the new name in an AlertDialog.
		menu(1);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("大单2");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the copy saved", edit::isFinishing);
		// After the copy is saved the edit screen starts another activity with tab extra
		// "custommode".
		assertEquals("custommode", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("tab"));
		c.pause().resume();
		// The copy keeps the amounts, so both rows total 1150, with the original listed first.
		shows(modes, "大单(1150)", "大单2(1150)");

		list.performItemClick(null, 1, 0);
		edit = started(CustomModeEdit.class);
		edit.findViewById(R.id.mode_operating).performClick();
		// Item 2 deletes the mode being edited.
		menu(2);
		waitFor("the mode deleted", edit::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		c.pause().resume();
		// Only the copy is left after the delete.
		shows(modes, "大单2(1150)");
	}

	@Test
	public void emptyOrDuplicateModesAreRefused() {
		logIn();
		// Built with no intent, so CreateMode starts with an empty form.
		CreateMode create = Robolectric.buildActivity(CreateMode.class).setup().get();
		((EditText) create.findViewById(R.id.mode_name)).setText("一");
		create.findViewById(R.id.mode_create).performClick();
		// With no amounts the total is 0, outside the range the refusal toast names, and the
		// screen stays open.
		waitFor("the empty mode refused", () -> "投注总额必须在1-100000000之间".equals(ShadowToast.getTextOfLatestToast()));
		// Ten on number 0 gives a total of 10, inside the range, so the same name now saves.
		amount(create, 0, "10");
		create.findViewById(R.id.mode_create).performClick();
		waitFor("the mode saved", create::isFinishing);

		create = Robolectric.buildActivity(CreateMode.class).setup().get();
		((EditText) create.findViewById(R.id.mode_name)).setText("一");
		// The amounts differ from the first mode; only the repeated name causes the refusal.
		amount(create, 1, "20");
		create.findViewById(R.id.mode_create).performClick();
		waitFor("the same name refused", () -> "模式名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
	}
}
