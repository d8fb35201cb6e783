/*
 * Lets web pages reach app features: page calls start activities, open share, photo, birthday,
 * address and payment popups, or show dialogs. The WebView given to the three-argument constructor
 * becomes the shared static target. Popups anchor to it, and the two static handlers call back
 * into it with javascript: URLs. Page calls arrive on a WebView background thread, so most UI work
 * is posted to the activity with runOnUiThread. Each registration replaces webView, so callbacks
 * go to the most recently registered view.
 */
package com.yt.pcdd_android.activity;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yt.pcdd_android.activity.money.AdWebView;
import com.yt.pcdd_android.activity.money.MoneySwitch;
import com.yt.pcdd_android.activity.money.WallDetail;
import com.yt.pcdd_android.activity.xy28.Mobile;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.modifyuserimg.CamaraPop;
import com.yt.pcdd_android.modifyuserimg.SelectBirthdayPop;
import com.yt.pcdd_android.scarebuy.addressmanager.AddressPop;
import com.yt.pcdd_android.screen.ShowUrl;
import com.yt.pcdd_android.service.ScreenLockService;
import com.yt.pcdd_android.tools.h5games.DLPluginManagerUtil;
import com.yt.pcdd_android.tools.h5games.H5GamesWebView;

/**
 * 网页调用的接口，以"android"注册到WebView
 */
public class JavaScriptInterface {
	/** 最近注册了本接口的WebView，回调网页时使用 */
	public static WebView webView;
	/** 上传成功的头像地址 */
	public static String imgUrl;
	/** 消息0：头像上传成功，把imgUrl传给网页 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main looper, so loadUrl runs on the UI thread whichever
			// thread sends the message; imgUrl must be set before message 0 is sent.
			if (msg.what == 0) {
				// JSONObject.quote escapes imgUrl and wraps it in quotes, so quotes or backslashes
				// in the address stay inside the script's string argument.
				webView.loadUrl("javascript:ConfirmModifyUserPortrait(" + JSONObject.quote(imgUrl) + ")");
			}
		}
	};
	/** 选生日的结果交给网页：1 日期（月份从1起），2 清除，0 取消 */
	public static Handler birthdayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle date = msg.getData();
				// The month arrives 0-based, hence the +1: year 2000, month 0, day 5 yields
				// '2000-1-5', without zero padding.
				webView.loadUrl("javascript:BirthdaySelected('" + date.getInt("year") + "-"
						+ (date.getInt("month") + 1) + "-" + date.getInt("day") + "')");
			} else if (msg.what == SelectBirthdayPop.CLEAR_IT) {
				webView.loadUrl("javascript:BirthdayCleared()");
			} else if (msg.what == SelectBirthdayPop.REFRESH) {
				webView.loadUrl("javascript:BirthdayCancelled()");
			}
		}
	};

	private Activity activity;

	public JavaScriptInterface(Activity activity) {
		this.activity = activity;
	}

	/** 注册到view时使用；view成为网页回调的目标 */
	public JavaScriptInterface(Activity activity, WebView view, String userid) {
		this.activity = activity;
		// This overwrites the static target for every instance, including instances already
		// registered on other pages.
		webView = view;
	}

	public static JavaScriptInterface getInstatnce(Activity activity) {
		// Returns a fresh instance on each call, with no WebView attached.
		return new JavaScriptInterface(activity);
	}

	/**
	 * 跳转到App的Tab（tab_0首页 tab_1兑奖 tab_2赚钱 tab_2_sw赚钱第2层 tab_3幸运28 tab_3_xjk现金库 tab_3_mode下注方案
	 * tab_4我的 tab_5夺宝 tab_6师徒 tab_7分享），其它值作为网址打开。回到主界面时清掉其上的页面并按新Tab重建主界面
	 */
	@JavascriptInterface
	public void toAppTab(String tab) {
		Intent intent = new Intent();
		// Notice.GoTab fills in the intent's target from tab; the component check below relies on
		// that target being set.
		Notice.GoTab(activity, intent, tab);
		if (MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			// CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		activity.startActivity(intent);
	}

	/** 用系统浏览器打开 */
	@JavascriptInterface
	public void Browser(String url) {
		// ACTION_VIEW lets the system choose the app that handles the URL's scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/** 打开积分墙 */
	@JavascriptInterface
	public void openWall(long adid) {
		Intent intent = new Intent(activity, WallDetail.class);
		// adid is put as a long extra, so WallDetail has to read it as a long.
		intent.putExtra("adid", adid);
		activity.startActivity(intent);
	}

	/** 打开积分墙详情页 */
	@JavascriptInterface
	public void OpenWallDetail(long adid, String title, String Award, String description, String img) {
		Intent intent = new Intent(activity, WallDetail.class);
		intent.putExtra("adid", adid);
		intent.putExtra("adname", title);
		// title goes into both adname and title1; title2 and title3 take the award and the
		// description.
		intent.putExtra("title1", title);
		intent.putExtra("title2", Award);
		intent.putExtra("title3", description);
		intent.putExtra("adimg", img);
		activity.startActivity(intent);
	}

	/** 打开试玩广告 */
	@JavascriptInterface
	public void OpenAd(String adid, String clickurl) {
		Intent intent = new Intent(activity, AdWebView.class);
		// Here adid stays a String extra, unlike in openWall and OpenWallDetail.
		intent.putExtra("adid", adid);
		intent.putExtra("clickurl", clickurl);
		activity.startActivity(intent);
	}

	// 以下由网页调用，转交给各自的部件（界面操作在UI线程执行）

	@JavascriptInterface
	public void Sina(String text, String imageurl, String url) {
		// Each share call builds its Share object on the UI thread and anchors it to the shared
		// webView.
		activity.runOnUiThread(() -> new Share(activity).Sina(webView, text, imageurl, url));
	}

	@JavascriptInterface
	public void Qzon(String title, String text, String imageurl, String url) {
		activity.runOnUiThread(() -> new Share(activity).Qzon(webView, title, text, imageurl, url));
	}

	@JavascriptInterface
	public void WeiBo(String title, String text, String imageurl, String url) {
		activity.runOnUiThread(() -> new Share(activity).WeiBo(webView, title, text, imageurl, url));
	}

	@JavascriptInterface
	public void QQFriend(String title, String text, String imageurl, String url) {
		activity.runOnUiThread(() -> new Share(activity).QQFriend(webView, title, text, imageurl, url));
	}

	@JavascriptInterface
	public void WeiXin(int type, String title, String text, String imageurl, String url, String G_AppId, String G_AppSecret) {
		activity.runOnUiThread(() -> new Share(activity).WeiXin(webView, type, title, text, imageurl, url, G_AppId, G_AppSecret));
	}

	@JavascriptInterface
	public void ShortMessage(String text, String url) {
		activity.runOnUiThread(() -> new Share(activity).ShortMessage(webView, text, url));
	}

	@JavascriptInterface
	public void showOnekeyshare(String title, String message, String imageurl, String clickurl, String G_AppId, String G_AppSecret) {
		activity.runOnUiThread(() -> new Share(activity).showOnekeyshare(webView, title, message, imageurl, clickurl, G_AppId, G_AppSecret));
	}

	/** 微信朋友圈多图分享：图片地址以逗号分隔 */
	@JavascriptInterface
	public void shareMultiplePictureToTimeLine(String title, String imageurls) {
		// split keeps inner empty items: "a,,b" gives three entries, the middle one empty.
		new Share(activity).shareMultiplePictureToTimeLine(activity, title, java.util.Arrays.asList(imageurls.split(",")));
	}

	/** 选头像：上传成功后经mHandler把imgUrl交给网页 */
	@JavascriptInterface
	public void CamaraPop() {
		// mHandler later delivers the uploaded image address back to the page as message 0.
		activity.runOnUiThread(() -> new CamaraPop(activity).showPopup(webView, mHandler));
	}

	@JavascriptInterface
	public void SelectBirthdayPop() {
		activity.runOnUiThread(() -> new SelectBirthdayPop(activity).showPopup(webView, birthdayHandler));
	}

	/** 支付宝支付（网页所在的界面为BaseActivity） */
	@JavascriptInterface
	public void AliPay(String goodsid) {
		// The cast requires the hosting activity to be a BaseActivity; any other host throws
		// ClassCastException.
		activity.runOnUiThread(() -> ((BaseActivity) activity).AliPay(goodsid));
	}

	/** 省市县选择：各级为逗号分隔的列表 */
	@JavascriptInterface
	public void AddressPop(String province, String city, String country, String selectedProvince, String selectedCity, String selectedCountry) {
		activity.runOnUiThread(() -> {
			// getInstance hands back the popup that is used, so these fields replace any values
			// set by an earlier call before the three update calls rebuild the lists.
			AddressPop pop = AddressPop.getInstance(activity);
			pop.showPopup(webView);
			pop.mprovince = province;
			pop.mcity = city;
			pop.mcountry = country;
			pop.selectedProvince = selectedProvince;
			pop.selectedCity = selectedCity;
			pop.selectedCountry = selectedCountry;
			pop.updateProvince();
			pop.updateCities();
			pop.updateAreas();
		});
	}

	@JavascriptInterface
	public void Confirm(String titleText, String message, String okbtnText, String nobtnText) {
		// Confirm, Alert and ConfirmDuoBao receive the shared webView; the dialog methods below
		// take only the activity.
		activity.runOnUiThread(() -> Notice.Confirm(webView, activity, titleText, message, okbtnText, nobtnText));
	}

	@JavascriptInterface
	public void Alert(String titleText, String content, String btnText, String url) {
		activity.runOnUiThread(() -> Notice.Alert(webView, activity, titleText, content, btnText, url));
	}

	@JavascriptInterface
	public void ConfirmDuoBao(String title, String title1, String number, String price) {
		activity.runOnUiThread(() -> Notice.ConfirmDuoBao(webView, activity, title, title1, number, price));
	}

	@JavascriptInterface
	public void NoticeDialog(String titleText, String content, String btnText, String url) {
		activity.runOnUiThread(() -> Notice.NoticeDialog(activity, titleText, content, btnText, url));
	}

	@JavascriptInterface
	public void TaskAlertDialog(String titleText, String content) {
		activity.runOnUiThread(() -> Notice.TaskAlertDialog(activity, titleText, content));
	}

	@JavascriptInterface
	public void Notice(String noticetitle, String texttitle, String textmessage, String url) {
		// Called directly on the JavaScript thread, without runOnUiThread.
		Notice.Notice(activity, noticetitle, texttitle, textmessage, url);
	}

	@JavascriptInterface
	public void RestartLogin() {
		activity.runOnUiThread(() -> Notice.RestartLogin(activity));
	}

	@JavascriptInterface
	public void RestartLoginOutOverInfo() {
		activity.runOnUiThread(() -> Notice.RestartLoginOutOverInfo(activity));
	}

	/** 绑定手机 */
	@JavascriptInterface
	public void Mobile() {
		// Mobile, MoneySwitch, ShowUrl and H5GamesWebView only start activities, and startActivity
		// may be called from a background thread.
		activity.startActivity(new Intent(activity, Mobile.class));
	}

	@JavascriptInterface
	public void MoneySwitch(String url) {
		activity.startActivity(new Intent(activity, MoneySwitch.class).putExtra("url", url));
	}

	@JavascriptInterface
	public void ShowUrl(String pageUrl) {
		activity.startActivity(new Intent(activity, ShowUrl.class).putExtra("pageUrl", pageUrl));
	}

	@JavascriptInterface
	public void H5GamesWebView(String url, String ifFinish) {
		// ifFinish is passed through as text for H5GamesWebView to interpret.
		activity.startActivity(new Intent(activity, H5GamesWebView.class).putExtra("url", url).putExtra("ifFinish", ifFinish));
	}

	/** H5游戏插件 */
	@JavascriptInterface
	public void DLPluginManagerUtil(String aid) {
		// getInstance receives aid and the shared webView, and start runs on the UI thread.
		activity.runOnUiThread(() -> DLPluginManagerUtil.getInstance(activity, aid, webView).start());
	}

	/** 锁屏服务 */
	@JavascriptInterface
	public void ScreenLockService() {
		// Starts ScreenLockService with no extras; a repeated call reaches the running service
		// again instead of creating a second one.
		activity.startService(new Intent(activity, ScreenLockService.class));
	}
}
