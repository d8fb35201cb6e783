/*
 * Shows the lottery lobby page in a WebView for a logged-in user, or sends the user to Login and
 * closes when no login is stored. The lobby address is not fixed: GetBuyURL signs the shared
 * request parameters, asks the server for the address off the main flow, and loadUrl then opens
 * the decoded address kept in S_URL. Pull-to-refresh runs that same request again, with isRefresh
 * telling the callback to close the refresh indicator. On each resume, while Data.isUpdateVersion
 * is set, versionCheck asks the server whether an update is needed and shows either an optional or
 * a forced upgrade dialog.
 */
package com.yt.pcdd_android.activity.buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.activity.HarlanWebChromeClient;
import com.yt.pcdd_android.activity.HarlanWebViewClient;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 购彩大厅
 */
public class Buy extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * 声明WebView
	 */
	private WebView webView;

	/**
	 * Holds the loading dialog made by the most recent loadUrl call; it is replaced on each load.
	 */
	private Dialog dialog;
	private ProgressBar pb;
	/**
	 * Lobby address from the last successful GetBuyURL, already URL-decoded; it stays empty until
	 * the first response with status "0".
	 */
	private String S_URL = "";
	private String G_URL = "";
	/**
	 * Set by onRefresh before a refetch and cleared by the GetBuyURL callback, so the refresh
	 * indicator is closed only for refreshes the user started.
	 */
	public boolean isRefresh = false;

	/**
	 * 返回键：回到首页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity on its "index" tab and finishes this screen, rather than
		// stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(Buy.this, MainActivity.class);
			intent.putExtra("tab", "index");
			startActivity(intent);
			finish();
		}

		// The event still goes on to the base handler after the redirect, since true is never
		// returned here.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 下拉刷新
	 */
	private PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.buy);

		// 上下拉刷新
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Registered before the login check, so the listener is attached even when the activity is
		// about to finish.
		pullToRefreshLayout.setOnRefreshListener(this);

		// check login
		boolean check_user = CheckLogin.isLogin(getSharedPreferences(
				"PCDD_LOGIN_USER", MODE_PRIVATE));
		// 验证登录成功或者免登陆成功
		if (!check_user) {
			// With no stored login, nothing below is set up: webView stays null, and onRefresh
			// does nothing in that case.
			Intent intent = new Intent();
			intent.setClass(Buy.this, Login.class);
			startActivity(intent);
			finish();
		} else {
			// 回退按钮
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the page has history and the network is up, this reloads the lobby
					// address from S_URL instead of going back one page; otherwise the screen
					// closes.
					if (webView.canGoBack() && !Data.isNetError()) {
						webView.loadUrl(S_URL);

					} else {
						Buy.this.finish();
					}

					// Runs in both branches, so the page's timerStop function is called even when
					// the activity is finishing.
					webView.loadUrl("javascript:timerStop()");
				}
			});

			// 底部加载条指示
			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setMax(100);
			pb.setVisibility(ProgressBar.GONE);

			// 创建WebView对象
			webView = (WebView) findViewById(R.id.webview_duijiang);
			// 设置WebChromeClient类
			webView.setWebChromeClient(new HarlanWebChromeClient(this, pb));
			// 设置WebViewClient类
			webView.setWebViewClient(new HarlanWebViewClient(this));
			// Page scripts reach JavaScriptInterface through the global name "android", with
			// userid passed in.
			webView.addJavascriptInterface(
					new JavaScriptInterface(this, webView, userid), "android");
			// 获得WebSettings对象
			WebSettings ws = webView.getSettings();
			// 让WebView能够执行javaScript
			ws.setJavaScriptEnabled(true);
			// 不使用cache
			ws.setCacheMode(ws.LOAD_NO_CACHE);
			// 购彩大厅url
			GetBuyURL();

			TextView tv_title = (TextView) findViewById(R.id.top_title);
			this.setTextViewStyle(tv_title);

		}
	}

	/**
	 * Loads whatever S_URL holds when called; GetBuyURL calls it only after it has stored a
	 * decoded address.
	 */
	public void loadUrl() {
		String url = S_URL;
		// Replaces the client set in onCreate with one that only defers to HarlanWebViewClient, so
		// each load starts with a fresh client instance.
		webView.setWebViewClient(new HarlanWebViewClient(this) {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// 加载需要显示的网页
		if (webView != null) {
			webView.loadUrl(url);
			dialog = MyToast.createLoadingDialog(Buy.this, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data.isUpdateVersion is cleared by the "later" button in versionCheck, which stops the
		// check from repeating on every resume.
		if (Data.isUpdateVersion) {
			versionCheck();
		}
	}

	// 设置购彩大厅URL
	private void GetBuyURL() {
		// 1.提交参数：为获取请求地址做准备

		AsyncTaskUtils.doAsync(new CallEarliest<String>() {
			// 0.准备启动
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {

			// Runs in the background task. It builds the query from getPubParam and appends
			// keycode, the MD5 of getPubParamKeyCode plus a fixed suffix.
			@Override
			public String call() throws Exception {
				String prarmstring = Buy.getPubParam();
				String keycode = Buy.getPubParamKeyCode();
				// If hashing throws, the keycode parameter is left out and the request is still
				// sent.
				try {
					keycode = PCMd5.MD5(keycode	+ "PCDD_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.HTML_Buy);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// The refresh indicator is reported as SUCCEED as soon as any response arrives,
				// before the body is parsed, so even a failed parse shows success.
				if (isRefresh) {
					isRefresh = false;
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Only status "0" loads a page. "-8" and every other status leave the current
					// page unchanged without telling the user.
					if ("0".equals(status)) {
						S_URL = jsonobject.getString("Url");
						S_URL = URLDecoder.decode(S_URL, "UTF-8");
						loadUrl();
					} else if ("-8".equals(status)) {
					}
				} catch (Exception e) {
					// Any parse problem, such as a body that is not JSON or a missing "status" or
					// "Url" key, lands here and shows the network error toast.
					MyToast.Show(Buy.this, "\u7f51\u7edc\u94fe\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
				}
			}
		});
	}

	/**
	 * 版本检查
	 */
	private void versionCheck() {
		// Signs the request in the same way as GetBuyURL but asks VERSIONCHECK_URL; all failures
		// in the callback are swallowed silently.
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String prarmstring = Buy.getPubParam();
				String keycode = Buy.getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode	+ "PCDD_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// A body of exactly "-1" is skipped without parsing.
				if (!"-1".equals(pCallbackValue)) {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							jsonobject.getString("msg");
							String needUpdate = jsonobject
									.getString("needUpdate");
							String releaseNote = jsonobject
									.getString("releaseNote");
							String updateUrl = jsonobject.getString("updateUrl");
							// The release note arrives URI-encoded, for example %20 for a space,
							// and is decoded before it is shown as the dialog text.
							releaseNote = Uri.decode(releaseNote);
							// needUpdate must be numeric: "1" gives an optional dialog and "2" a
							// forced one. Any other number shows nothing, and a non-numeric value
							// throws and is ignored by the outer catch.
							if (Integer.valueOf(needUpdate) == 1) {		
								TextView tv = new TextView(Buy.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										Buy.this);
								builder.setTitle("\u7cfb\u7edf\u5347\u7ea7");
								builder.setView(tv);
								builder.setPositiveButton("\u7a0d\u540e\u5347\u7ea7",	new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												// Turning the flag off means onResume will not check
												// again.
												Data.setUpdateVersion(false);
											}
								});
								
								builder.setNegativeButton("\u9a6c\u4e0a\u5347\u7ea7",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int which) {
												Intent updateIntent = new Intent(Buy.this,	UpdateService.class);
												// The download is named from versionName, so with
												// versionName "2.1" the service receives titleId
												// "pcdd_2.1.apk".
												updateIntent.putExtra("titleId","pcdd_" + versionName + ".apk");
												updateIntent.putExtra("updateUrl", updateUrl);
												updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												// Ends the whole process straight after starting the
												// download service.
												System.exit(0);
											}
										});
								builder.setCancelable(true);
								builder.show();
							}else if(Integer.valueOf(needUpdate)==2){
								// The forced case has only the update button and cannot be
								// cancelled, so the user can only update or leave the app.
								AlertDialog.Builder builder = new AlertDialog.Builder(Buy.this);
								TextView tv = new TextView(Buy.this);
								tv.setText(releaseNote);
								builder.setTitle("\u7cfb\u7edf\u5347\u7ea7");
								builder.setView(tv);
								builder.setNegativeButton("\u9a6c\u4e0a\u5347\u7ea7",new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,int which) {
												Intent updateIntent = new Intent(Buy.this,	UpdateService.class);
												updateIntent.putExtra("titleId","pcdd_" + versionName + ".apk");
												updateIntent.putExtra("updateUrl", updateUrl);
												updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												System.exit(0);
											}
								});
								builder.setCancelable(false);
								builder.show();
							}

						}
					} catch (Exception e) {}
				}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With webView null, after the login redirect, the pull is ignored and the indicator is
		// not finished here.
		if (webView != null) {
			// When offline, any toast already showing is cancelled before the new one, and the
			// pull ends as FAIL without a request.
			if (!AndroidUtil.isConnect(this)) {
				MyToast.Cancel();
				MyToast.Show(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				// 购彩大厅url
				isRefresh = true;
				// A refresh fetches the lobby address again rather than reloading the current
				// page; the callback closes the indicator.
				GetBuyURL();
			}
		}
	}

	/**
	 * Loading more is not supported; the method is empty.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
}
