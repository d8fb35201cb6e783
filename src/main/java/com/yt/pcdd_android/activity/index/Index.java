/*
 * Hosts the app's main index tab as a WebView page and keeps the user's session state current each
 * time the tab comes back into view. onCreate sets up the WebView and exposes a JavaScript bridge.
 * onResume runs an optional version check, fetches user info and unread counts, and reloads the
 * page only while Data.indexIsRefresh is set. Pull-to-refresh sets that flag and isRefresh before
 * calling loadUrl. The page-finished callback then clears both flags and reports success to the
 * refresh layout. A server status of "-8" sends the user to Login.
 */
package com.yt.pcdd_android.activity.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.activity.HarlanWebChromeClient;
import com.yt.pcdd_android.activity.HarlanWebViewClient;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript must stay enabled because the page talks back to the app through the "android"
 * bridge, so the lint warning is suppressed.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Index extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener {
	private WebView webView;// 网页控件
	private ProgressBar pb;// 进度条
	private PullToRefreshLayout pullToRefreshLayout;//自定义视图对象
	/**
	 * Only a pull gesture sets this flag, so onPageFinished calls refreshFinish just for loads the
	 * user started by pulling.
	 */
	public boolean isRefresh = false;//是否刷新网页状态判识
	/**
	 * Holds the loading dialog that loadUrl creates each time it starts a page load.
	 */
	private Dialog dialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows one of two Notice logout prompts, chosen by the ISMOBILE value that
		// getUserInfo stored in Data. The event still goes to super afterwards, so the default
		// back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Data.getIsMobile()==0){
				Notice.LoginOutOverInfo(Index.this);
			}else{
				Notice.LoginOut(Index.this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with SysApplication, which keeps a list of added activities.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.index);
		//自定义刷新
		pullToRefreshLayout = (PullToRefreshLayout) Index.this
				.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);

		pb = (ProgressBar) findViewById(R.id.pb);
		// A maximum of 100 matches WebView progress percentages. The bar starts hidden and is
		// handed to the chrome client.
		pb.setMax(100);
		pb.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview_index);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		// This client is only a placeholder, since loadUrl replaces it with one that overrides
		// onPageFinished.
		webView.setWebViewClient(new HarlanWebViewClient(this));
		// 设置android供js调用的接口
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView,
				userid), "android");

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);// 启用支持JavaScript
		// LOAD_NO_CACHE makes every load fetch the page fresh, so a reload always shows current
		// data.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Setting the flag here guarantees that the first onResume loads the page.
		Data.indexIsRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version check runs only while Data.isUpdateVersion is set. The "later" button calls
		// Data.setUpdateVersion(false).
		if (Data.isUpdateVersion) {
			versionCheck();
		}
		getUserInfo();
		unreadmsgcount();
		// Ordinary resumes skip the reload, because onPageFinished clears this flag once a load
		// completes.
		if (Data.indexIsRefresh) {
			loadUrl();
		}
	}

	public void loadUrl() {
		final String url = pubParamPackUrl(UrlFinal.HTML_INDEX);
		// A new client is installed per load so its onPageFinished can reset the shared flags for
		// this activity.
		webView.setWebViewClient(new HarlanWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//刷新标识恢复
				Data.indexIsRefresh = false;
				if(Index.this.isRefresh){
					Index.this.isRefresh = false;
					Index.this.pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
		if (webView != null) {
			webView.loadUrl(url);
			// This dialog is created right after the load call for the new page.
			dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}
	}

	/**
	 * 调用服务器取当前用户资料信息
	 */
	private void getUserInfo() {
		// doAsync takes three stages: an empty earliest step, a Callable that builds the request
		// and returns the response text, and a Callback that parses that text.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// 请求头信息
				String prarmstring = getPubParam();;// 拼装请求头信息
				String keycode=getPubParamKeyCode();
				try{
				// The keycode is MD5-hashed with a fixed suffix and appended as "&keycode=". If
				// hashing throws, the request is still sent without a keycode.
				keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
				prarmstring+="&keycode="+keycode;
				}catch(Exception e){}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Status "0" means success, and only the first element of "items" is read. If
					// YEGGS is not numeric, Double.valueOf throws after ISMOBILE has already been
					// stored, and the catch keeps the old balance.
					if ("0".equals(status)) {
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						if (jsonarray != null && jsonarray.length() > 0) {
							JSONObject item = (JSONObject) jsonarray.get(0);
							// 重新设置数据类对象
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							String yeggs = item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
						}
						// 异常状态码
					} else if ("-8".equals(status)) {
						// 跳转到登录界面
						Intent intent = new Intent();
						intent.setClass(Index.this, Login.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * 版本检查
	 */
	private void versionCheck() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// 请求头信息
				String prarmstring = getPubParam();// 拼装请求头信息
				String keycode=getPubParamKeyCode();
				try{
				keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
				prarmstring+="&keycode="+keycode;
				}catch(Exception e){}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onCallback(String pCallbackValue) {
				// A response of exactly "-1" is ignored without any parsing.
				if (!"-1".equals(pCallbackValue)) {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							jsonobject.getString("msg");
							String needUpdate = jsonobject
									.getString("needUpdate");

							final String releaseNote = jsonobject
									.getString("releaseNote");

							final String updateUrl = jsonobject
									.getString("updateUrl");

							// The release note arrives URL-encoded, so for example "a%20b" is
							// shown as "a b".
							String decodedReleaseNote = Uri.decode(releaseNote);
							// 可以选择性提示可以更新
							if (Integer.valueOf(needUpdate) == 1) {
								final TextView tv = new TextView(Index.this);
								tv.setText(decodedReleaseNote);
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
										Index.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								// 点击稍后更新按钮
								builder.setPositiveButton("稍后升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 设置更新标识
												Data.setUpdateVersion(false);
											}
										});
								// 点击马上更新按钮
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 转入更新服务
												Intent intent = new Intent(
														Index.this,
														UpdateService.class);
												// The file title is built from versionName, so a
												// versionName of "1.2" gives "pcdd_1.2.apk".
												intent.putExtra("titleId",
														"pcdd_" + versionName
																+ ".apk");
												intent.putExtra("updateUrl",
														updateUrl);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(intent);
												// The process ends right after the update service is
												// started, so the app cannot run on while the
												// download proceeds.
												System.exit(0);
											}
										});
								// The optional dialog can be dismissed. Dismissing it leaves
								// isUpdateVersion unchanged, so the check runs again on the next
								// resume.
								builder.setCancelable(true);
								builder.show();
								// 强行更新
							} else if (Integer.valueOf(needUpdate) == 2) {
								final TextView tv = new TextView(Index.this);
								tv.setText(decodedReleaseNote);
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
										Index.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								// 点击马上更新按钮
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 转入更新服务
												Intent intent = new Intent(
														Index.this,
														UpdateService.class);
												intent.putExtra("titleId",
														"pcdd_" + versionName
																+ ".apk");
												intent.putExtra("updateUrl",
														updateUrl);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(intent);
												System.exit(0);
											}
										});
								// The forced dialog has no "later" button and cannot be cancelled,
								// so upgrading is the only way out.
								builder.setCancelable(false);
								builder.show();
							}
						}
					} catch (Exception e) {
						return;
					}
				}
			}
		});
	}

	/**
	 * 刷新当前页面 1. 如果页面从未加载过，则加载页面 2. 否则刷新页面
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (webView != null) {
			// 判识网络是否可用
			if (!AndroidUtil.isConnect(this)) {
				MyToast.Cancel();
				MyToast.Show(this, "当前网络不可用，请检查网络");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				return;
			} else {
				// Both flags are set before the load so that onPageFinished reports SUCCEED and
				// clears them.
				isRefresh = true;
				Data.indexIsRefresh = true;
				// Both branches call loadUrl, so a blank page, the error page and a normal page
				// are all replaced by a fresh load of the full index URL.
				if (TextUtils.isEmpty(webView.getUrl())
						|| webView.getUrl()
								.indexOf("android_asset/html/error.html") >= 0
						|| webView.getUrl().indexOf("about:blank") >= 0) {
					loadUrl();
				} else {
					loadUrl();//刷新事件，采用重新加载新界面的方法
				}
			}
		}
	}

	/**
	 * The listener interface requires this method, and pull-up has no action on this tab.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
}
