package com.yt.pcdd_android.activity;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yt.pcdd_android.activity.money.AdWebView;
import com.yt.pcdd_android.activity.money.WallDetail;
import com.yt.pcdd_android.common.Notice;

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
			if (msg.what == 0) {
				webView.loadUrl("javascript:ConfirmModifyUserPortrait(" + JSONObject.quote(imgUrl) + ")");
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
		webView = view;
	}

	public static JavaScriptInterface getInstatnce(Activity activity) {
		return new JavaScriptInterface(activity);
	}

	/**
	 * 跳转到App的Tab（tab_0首页 tab_1兑奖 tab_2赚钱 tab_2_sw赚钱第2层 tab_3幸运28 tab_3_xjk现金库 tab_3_mode下注方案
	 * tab_4我的 tab_5夺宝 tab_6师徒 tab_7分享），其它值作为网址打开。回到主界面时清掉其上的页面并按新Tab重建主界面
	 */
	@JavascriptInterface
	public void toAppTab(String tab) {
		Intent intent = new Intent();
		Notice.GoTab(activity, intent, tab);
		if (MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		activity.startActivity(intent);
	}

	/** 用系统浏览器打开 */
	@JavascriptInterface
	public void Browser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/** 打开积分墙 */
	@JavascriptInterface
	public void openWall(long adid) {
		Intent intent = new Intent(activity, WallDetail.class);
		intent.putExtra("adid", adid);
		activity.startActivity(intent);
	}

	/** 打开积分墙详情页 */
	@JavascriptInterface
	public void OpenWallDetail(long adid, String title, String Award, String description, String img) {
		Intent intent = new Intent(activity, WallDetail.class);
		intent.putExtra("adid", adid);
		intent.putExtra("adname", title);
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
		intent.putExtra("adid", adid);
		intent.putExtra("clickurl", clickurl);
		activity.startActivity(intent);
	}
}
