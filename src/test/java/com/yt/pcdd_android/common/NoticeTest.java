/*
 * Drives Notice's static dialog and notification helpers on a logged-in DuoBao tab screen and its
 * WebView, pressing dialog buttons and checking what follows: a JavaScript call loaded into the
 * page, an activity started, the screen finished or a notification posted. Notice.myDialog holds
 * the most recently shown dialog and is how the tests reach its buttons. After a click the main
 * looper is idled, so any work the click posted runs before the page's last URL is read.
 */
package com.yt.pcdd_android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.duobao.DuoBao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notice's dialogs as a page (through the bridge) and the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestBase {
	private DuoBao screen;
	private WebView web;

	/**
	 * Logs in, opens the duobao tab as a DuoBao screen and takes its WebView through WebTabsTest's
	 * helper; every test that uses web or screen calls this first.
	 */
	private void open() {
		logIn();
		screen = openTab("duobao", DuoBao.class);
		web = com.yt.pcdd_android.activity.WebTabsTest.webView(screen);
	}

	/**
	 * Shows an Alert bound to url, presses its yes button and returns the WebView's last loaded
	 * URL; for urls that start an activity or finish the screen the return value is ignored and
	 * the screen is checked instead.
	 */
	private String alert(String url) {
		Notice.Alert(web, screen, "提示", "内容", "好", url);
		Notice.myDialog.findViewById(R.id.noticeyesbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void alertButtonFollowsItsUrl() {
		open();
		assertEquals("javascript:AlertJumpJs()", alert("JumpJs"));
		// tab_5 opens MainActivity on the duobao tab rather than loading anything into the page.
		alert("tab_5");
		Intent tab = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("duobao", tab.getStringExtra("tab"));
		alert("back");
		assertTrue("no history: back closes the screen", screen.isFinishing());
		// With the error page on top of a failed page in history, refresh loads the entry beneath
		// it, not the error page itself.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/failed.html");
		shadowOf(web).pushEntryToHistory("file:///android_asset/html/error.html");
		assertEquals("refresh on the error page reloads the failed page", "http://127.0.0.1:1/failed.html", alert("refresh"));
	}

	@Test
	public void eachConfirmButtonClosesItsOwnDialog() {
		open();
		Notice.Confirm(web, screen, "一");
		// Kept before the second Confirm replaces Notice.myDialog, so each dialog can be checked
		// on its own.
		android.app.AlertDialog first = Notice.myDialog;
		Notice.Confirm(web, screen, "二");
		first.findViewById(R.id.confirm_btn_no).performClick();
		assertTrue(!first.isShowing() && Notice.myDialog.isShowing());
	}

	@Test
	public void aLaterNoticeOpensItsOwnPage() {
		// Both notices are posted under notification id 100, so the second replaces the first and
		// its tap intent must carry the second page's url.
		Notice.Notice(app, "新消息", "标题", "内容", "http://127.0.0.1:1/a.html");
		Notice.Notice(app, "新消息", "标题", "内容", "http://127.0.0.1:1/b.html");
		android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(100);
		assertEquals("http://127.0.0.1:1/b.html", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
	}

	@Test
	public void noticeDialogGoesToItsTabAndRestartLoginLeavesForLogin() {
		open();
		Notice.NoticeDialog(screen, "公告", "内容", "去看看", "tab_6");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.noticeyesbtn).performClick();
		assertEquals("shitu", shadowOf(screen).getNextStartedActivity().getStringExtra("tab"));

		// The first dialog's yes opens the bind-mobile page; on the second, no brings up a further
		// dialog whose yes goes to Login and finishes the screen.
		Notice.RestartLoginOutOverInfo(screen);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn_yes).performClick();
		Intent bind = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), bind.getComponent().getClassName());
		assertEquals(UrlFinal.HTML_BindMobile, bind.getStringExtra("url"));
		Notice.RestartLoginOutOverInfo(screen);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn_no).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn_yes).performClick();
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void confirmDuoBaoCapsTheCountAndTellsThePage() {
		open();
		// The count is capped at 3 with 100 each: typing 9 is cut back to 3 and the second title
		// shows 3 × 100 = 300; an 11-digit entry, too large for an int, is also cut to 3.
		Notice.ConfirmDuoBao(web, screen, "夺宝", "x", "3", "100");
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.EditText count = d.findViewById(R.id.confirm_number);
		count.setText("9");
		assertEquals("3", count.getText().toString());
		assertEquals("=(300金蛋)", ((android.widget.TextView) d.findViewById(R.id.confirm_title2)).getText().toString());
		count.setText("12345678901");
		assertEquals("3", count.getText().toString());
		d.findViewById(R.id.confirm_btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:TouZhu(3)", shadowOf(web).getLastLoadedUrl());
	}
}
