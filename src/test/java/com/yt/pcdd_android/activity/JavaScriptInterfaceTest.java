/*
 * Drives the "android" JavaScript bridge of the index tab's WebView by calling its methods
 * directly, as a page script would. Each test checks what a call produces: the activity, service,
 * popup or dialog it opens, or the javascript: URL it loads back into a page. Every test starts
 * with bridge(), which logs in, opens the index tab and stores it in index. After that, next()
 * reads the activities that screen starts, idling the main looper first so that work the bridge
 * posts to the UI thread has already run.
 */
package com.yt.pcdd_android.activity;

import static com.yt.pcdd_android.activity.WebTabsTest.HOST;
import static com.yt.pcdd_android.activity.WebTabsTest.assertOwnPage;
import static com.yt.pcdd_android.activity.WebTabsTest.page;
import static com.yt.pcdd_android.activity.WebTabsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.index.Index;
import com.yt.pcdd_android.activity.money.AdWebView;
import com.yt.pcdd_android.activity.money.MoneySwitch;
import com.yt.pcdd_android.activity.money.WallDetail;
import com.yt.pcdd_android.activity.xy28.CustomMode;
import com.yt.pcdd_android.activity.xy28.Mobile;
import com.yt.pcdd_android.activity.xy28.MyCashBox;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.scarebuy.addressmanager.AddressPop;
import com.yt.pcdd_android.screen.ShowUrl;
import com.yt.pcdd_android.service.ScreenLockService;
import com.yt.pcdd_android.tools.h5games.H5GamesWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page bridge "android" as a page of the index tab calls it. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest extends AppTestBase {
	/**
	 * Set by bridge() and read by next() and page(index), so a test must call bridge() before
	 * either of them.
	 */
	private Index index;

	private JavaScriptInterface bridge() {
		logIn();
		index = openTab("index", Index.class);
		// The object registered under the name "android" on the tab's WebView, which is the same
		// object the page's scripts reach.
		return (JavaScriptInterface) shadowOf(webView(index)).getJavascriptInterface("android");
	}

	private Intent next() {
		// Without this idle, an activity started from a posted runnable is not recorded yet and
		// the call below returns null.
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes the intent off the recorded list, so every bridge call that starts a
		// screen is followed by exactly one next().
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void toAppTabSwitchesToEachTab() {
		JavaScriptInterface js = bridge();
		// Pairs of a bridge tab code and the tab tag MainActivity must show for it; "tab_2_sw"
		// lands on money like "tab_2" but also sets the layer checked after the loop.
		String[][] tabs = {{"tab_0", "index"}, {"tab_1", "duijiang"}, {"tab_2", "money"}, {"tab_3", "xy28"}, {"tab_4", TAB.TAB_MYEGGS},
				{"tab_5", "duobao"}, {"tab_6", "shitu"}, {"tab_7", "share"}, {"tab_2_sw", "money"}};
		for (String[] t : tabs) {
			js.toAppTab(t[0]);
			Intent i = next();
			assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
			assertTrue("the tab host is rebuilt", (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// Building MainActivity from the intent shows which tab its extras select; the code is
			// the failure message, e.g. "tab_4" must give TAB.TAB_MYEGGS.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
			assertEquals(t[0], t[1], main.getTabHost().getCurrentTabTag());
		}
		// Read after the loop, so this is the value left by the last code, tab_2_sw.
		assertEquals("tab_2_sw asks for the money tab's second layer", 2, Data.getLay());
		js.toAppTab("tab_3_xjk");
		assertEquals(MyCashBox.class.getName(), next().getComponent().getClassName());
		js.toAppTab("tab_3_mode");
		assertEquals(CustomMode.class.getName(), next().getComponent().getClassName());
		// A full address instead of a tab code opens MyWebView and passes the address unchanged as
		// the "url" extra.
		js.toAppTab(HOST + "page/Task/Task_index.aspx");
		Intent other = next();
		assertEquals(MyWebView.class.getName(), other.getComponent().getClassName());
		assertEquals(HOST + "page/Task/Task_index.aspx", other.getStringExtra("url"));
	}

	@Test
	public void openAdAndWallsOpenTheirScreensWithTheirExtras() {
		JavaScriptInterface js = bridge();
		String click = HOST + "page/TryAD/TryAD_Info.aspx?adid=7";
		js.OpenAd("7", click);
		AdWebView ad = started(AdWebView.class);
		assertEquals("7", ad.getIntent().getStringExtra("adid"));
		// The ad screen loads the click address with the app's user parameters and keycode added.
		assertOwnPage(click, page(ad));

		// The id is a long extra, and the name and reward text also appear in the screen's two
		// title views.
		js.OpenWallDetail(100003L, "渠道一", "奖励100%", "说明", "");
		WallDetail wall = started(WallDetail.class);
		assertEquals(100003L, wall.getIntent().getLongExtra("adid", 0));
		assertEquals("渠道一", wall.getIntent().getStringExtra("adname"));
		assertEquals("渠道一", ((TextView) wall.findViewById(R.id.ad_title1)).getText().toString());
		assertEquals("奖励100%", ((TextView) wall.findViewById(R.id.ad_title2)).getText().toString());

		js.openWall(100005L);
		Intent w = next();
		assertEquals(WallDetail.class.getName(), w.getComponent().getClassName());
		assertEquals(100005L, w.getLongExtra("adid", 0));
		// Browser hands the address to the system with ACTION_VIEW instead of opening an in-app
		// screen.
		js.Browser("http://www.example.com/");
		Intent b = next();
		assertEquals(Intent.ACTION_VIEW, b.getAction());
		assertEquals("http://www.example.com/", b.getDataString());
	}

	@Test
	public void handOnsOpenTheirParts() {
		JavaScriptInterface js = bridge();
		js.Mobile();
		assertEquals(Mobile.class.getName(), next().getComponent().getClassName());
		js.MoneySwitch(HOST + "page/TryAD/TryAD_List/TryAD_List.aspx");
		assertOwnPage(HOST + "page/TryAD/TryAD_List/TryAD_List.aspx", page(started(MoneySwitch.class)));
		js.ShowUrl(HOST + "page/Task/Task_index.aspx");
		Intent show = next();
		assertEquals(ShowUrl.class.getName(), show.getComponent().getClassName());
		assertEquals(HOST + "page/Task/Task_index.aspx", show.getStringExtra("pageUrl"));
		js.H5GamesWebView(HOST + "page/Index/Index.aspx", "1");
		Intent game = next();
		assertEquals(H5GamesWebView.class.getName(), game.getComponent().getClassName());
		assertEquals("1", game.getStringExtra("ifFinish"));
		js.ScreenLockService();
		// Services started from the bridge are recorded on the application, so its shadow is asked
		// rather than the activity's.
		assertEquals(ScreenLockService.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());

		js.CamaraPop();
		assertTrue(shadowOf((android.app.Application) app).getLatestPopupWindow().isShowing());
		// Provinces, cities and areas are comma-separated lists followed by the current choices;
		// "湖南" is index 1 of "广东,湖南", so the province wheel must start at item 1.
		js.AddressPop("广东,湖南", "广州,深圳", "天河,越秀", "湖南", "深圳", "越秀");
		assertTrue(AddressPop.popWindow.isShowing());
		assertEquals(1, AddressPop.mViewProvince.getCurrentItem());

		js.Confirm("提示", "确定吗？", "好", "不");
		// The confirm dialog is kept in the static Notice.myDialog; its yes button makes the
		// bridge load ConfirmCallback.
		Notice.myDialog.findViewById(R.id.confirm_btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The callback goes to the static JavaScriptInterface.webView, which is why that view is
		// checked and not the index tab's.
		assertEquals("javascript:ConfirmCallback()", shadowOf(JavaScriptInterface.webView).getLastLoadedUrl());
		js.ConfirmDuoBao("夺宝", "x", "5", "100");
		AlertDialog duobao = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's yes button calls the page's TouZhu(1).
		duobao.findViewById(R.id.confirm_btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:TouZhu(1)", shadowOf(JavaScriptInterface.webView).getLastLoadedUrl());
		js.TaskAlertDialog("新任务", "有新任务");
		// The new-task button of the task dialog opens a MyWebView.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.newtaskbtn).performClick();
		assertEquals(MyWebView.class.getName(), next().getComponent().getClassName());
		// Notice posts a system notification under id 100 whose title is the second argument.
		js.Notice("通知", "标题", "内容", "tab_1");
		// the notice's own notification (other services' threads may post theirs too)
		assertEquals("标题", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100)
				.extras.getString(android.app.Notification.EXTRA_TITLE));
		js.RestartLogin();
		// RestartLogin asks first, and only its yes button starts Login.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn_yes).performClick();
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void uploadedAvatarIsHandedBackToThePage() {
		bridge();
		// imgUrl and mHandler are static, so the test can play the end of an upload: message 0
		// makes the handler pass imgUrl to the page.
		JavaScriptInterface.imgUrl = HOST + "WebService/UploadImg/img.ashx?id=1";
		JavaScriptInterface.mHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The address reaches the page as a JSON string literal, so quotes or slashes in it cannot
		// break the script.
		assertEquals("javascript:ConfirmModifyUserPortrait(" + org.json.JSONObject.quote(JavaScriptInterface.imgUrl) + ")", page(index));
	}

	@Test
	public void birthdayChoiceClearAndCancelReachThePage() {
		JavaScriptInterface js = bridge();
		int[] buttons = {R.id.ensure, R.id.clearit, R.id.cancel};
		// DatePicker months are zero-based, so updateDate(1990, 4, 17) must give '1990-5-17', with
		// the month not zero-padded.
		String[] calls = {"javascript:BirthdaySelected('1990-5-17')", "javascript:BirthdayCleared()", "javascript:BirthdayCancelled()"};
		for (int i = 0; i < buttons.length; i++) {
			// Each round opens a new popup, so the latest popup window is fetched again every
			// time.
			js.SelectBirthdayPop();
			shadowOf(Looper.getMainLooper()).idle();
			android.view.View pop = shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
			((android.widget.DatePicker) pop.findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
			pop.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(calls[i], page(index));
		}
	}

	/** A page of a screen the index tab's link opened (MyWebView) pays for goods of the stand-in through the bridge. */
	private String pay() {
		bridge();
		standin.AppEndpoints.Goods g = new standin.AppEndpoints.Goods();
		g.name = "金蛋礼包";
		g.price = 6;
		// Registers goods g1 named "金蛋礼包" at price 6 on the server so that AliPay("g1") can find
		// it.
		server.goods.put("g1", g);
		WebView w = webView(index);
		// Following a link from the index page starts MyWebView, and the payment is made from that
		// screen's own bridge.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, HOST + "page/Task/Task_index.aspx");
		MyWebView my = Robolectric.buildActivity(MyWebView.class, next()).setup().get();
		((JavaScriptInterface) shadowOf(webView(my)).getJavascriptInterface("android")).AliPay("g1");
		// The pay result comes back asynchronously, so the test waits until the page is called
		// with AliPayCallback.
		waitFor("the pay result", () -> page(my).startsWith("javascript:AliPayCallback"));
		// PayTask.lastOrder holds the order string sent; price 6 must appear as total_fee "6.00"
		// and the goods name as subject.
		assertTrue(PayTask.lastOrder, PayTask.lastOrder.contains("&subject=\"金蛋礼包\"&body=\"\"&total_fee=\"6.00\""));
		return page(my);
	}

	@Test
	public void alipayUnpaidTellsThePageMinus9() {
		// With no answer set on PayTask, the page receives '-9'.
		assertEquals("javascript:AliPayCallback('-9')", pay());
	}

	@Test
	public void alipayPaidTellsThePage9000() {
		// answer("9000") makes PayTask report a paid order; the finally block clears it so later
		// tests get the default again.
		PayTask.answer("9000");
		try {
			assertEquals("javascript:AliPayCallback('9000')", pay());
		} finally {
			PayTask.answer(null);
		}
	}
}
