/*
 * Shows the treasure-hunt web page inside a tab activity and reloads it on every resume, together
 * with user info and the unread-message count. onCreate configures a WebView with JavaScript,
 * UTF-8 default encoding and no cache, exposes a JavaScriptInterface under the name "android", and
 * wires both the hardware back key and the title-bar back button to return to MainActivity's
 * "index" tab. onResume runs the optional version check, the user-info request, the unread count
 * and loadUrl, in that order. The two requests go through doAsync with a background Callable and a
 * Callback that writes into Data. The isRefresh flag is raised by onRefresh and cleared by the
 * page-finished hook from loadUrl, so only a reload started by a pull reports back to the layout.
 */
package com.yt.pcdd_android.activity.duobao;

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
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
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
 * 夺宝页
 */
public class DuoBao extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener {

	private ProgressBar pb;

	private Dialog dialog;

	private PullToRefreshLayout pullToRefreshLayout;

	private ImageButton btn_back;

	private WebView webView;

	/**
	 * True only between a successful-network pull in onRefresh and the next finished page. The
	 * hook in loadUrl resets it, so ordinary resume loads do not call refreshFinish.
	 */
	public boolean isRefresh = false;
	
	
	/**
	 * 重写返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves for MainActivity with "tab" = "index" and finishes this page, the
		// same as the title-bar back button set up in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("tab", "index");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.duobao);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		// The bar uses the 0 to 100 range of WebView load progress and stays hidden at start.
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview_duobao);
		webView.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		webView.setWebViewClient(new HarlanWebViewClient(this));
		webView.getSettings();
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Pages that declare no charset are decoded as UTF-8.
		ws.setDefaultTextEncodingName("UTF-8");
		// No cache, so each load and refresh fetches the treasure-hunt page again.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // The clients are installed a second time here. loadUrl later swaps the view client for
        // one that also finishes refreshes.
        webView.setWebChromeClient(new HarlanWebChromeClient(this,pb));
        webView.setWebViewClient(new HarlanWebViewClient(this));
		// userid, inherited from BaseTabActivity, is handed to the bridge that page scripts reach
		// as "android".
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView,
				userid), "android");
		TextView top_title = (TextView) this.findViewById(R.id.top_title);
		setTextViewStyle(top_title);
		btn_back = (ImageButton) findViewById(R.id.top_back);
		// The title-bar back button performs the same navigation as the hardware back key.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DuoBao.this, MainActivity.class);
				intent.putExtra("tab", "index");
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version request is made only while Data.isUpdateVersion is set. Choosing "later" in
		// the dialog clears it for later resumes.
		if (Data.isUpdateVersion) {
			versionCheck();
		}
		getUserInfo();
		unreadmsgcount();
		loadUrl();
	}

	public void loadUrl() {

		String url = pubParamPackUrl(UrlFinal.HTML_DUOBAO);
		// A new client is installed on every load. Its onPageFinished clears isRefresh before
		// ending the pull with SUCCEED, so one pull yields exactly one success report.
		webView.setWebViewClient(new HarlanWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isRefresh) {
					isRefresh = false;
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}

		});
		if (webView != null) {
			webView.loadUrl(url);
			// The loading dialog is created only after a load has been started, and it is kept in
			// the dialog field.
			dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}

	}

	/**
	 * Loads account data off the UI thread. Status "0" fills Data with ISMOBILE and the YEGGS
	 * balance; status "-8" redirects to Login and closes this activity.
	 */
	private void getUserInfo() {

		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					// keycode is the MD5 of the public key code plus a fixed suffix. If hashing
					// fails, the request is sent unsigned rather than aborted.
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						// Only the first element of "items" matters. Null or empty arrays leave
						// Data as it was.
						if (jsonarray != null && jsonarray.length() > 0) {
							JSONObject item = (JSONObject) jsonarray.get(0);
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							String yeggs = item.getString("YEGGS");
							// YEGGS is parsed with Double.valueOf. For example, "8" becomes 8.0,
							// and bad text throws into the empty catch with ISMOBILE already
							// stored.
							Data.setYeggs(Double.valueOf(yeggs));
						}
					} else if ("-8".equals(status)) {// 跳转登录页
						Intent intent = new Intent();
						intent.setClass(DuoBao.this, Login.class);
						startActivity(intent);
						finish();

					}
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * 版本检测
	 */
	private void versionCheck() {
		// Uses the same signed-request pattern as getUserInfo, against the version-check address.
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);

			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// A "-1" reply is ignored, and any parse error below is swallowed, so failures
				// show nothing.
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
							final String updateUrl = jsonobject
									.getString("updateUrl");
							// releaseNote is percent-decoded before display. For example,
							// "%E2%80%A6"-style sequences become readable text.
							releaseNote = Uri.decode(releaseNote);
							// 更新功能
							if (Integer.valueOf(needUpdate) == 1) {
								TextView tv = new TextView(DuoBao.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DuoBao.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								// 监听对话框里面的button点击事件
								builder.setPositiveButton(
										"稍后升级",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int i) {
												// This only clears the update flag. The dialog
												// closes, and this page is not checked again on
												// resume.
												Data.setUpdateVersion(false);

											}
										});
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int i) {
												Intent updateIntent = new Intent(
														DuoBao.this,
														UpdateService.class);
												// The download title combines versionName into
												// "pcdd_<version>.apk". For example, "2.0" gives
												// "pcdd_2.0.apk".
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												// The process is ended right after the update
												// service is requested.
												System.exit(0);
											}
										});
								builder.setCancelable(true);
								builder.show();
							} else if (Integer.valueOf(needUpdate) == 2) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DuoBao.this);
								TextView tv = new TextView(DuoBao.this);
								tv.setText(releaseNote);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int i) {
												Intent updateIntent = new Intent(
														DuoBao.this,
														UpdateService.class);
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												System.exit(0);
											}
										});
								builder.setCancelable(false);
								builder.show();
							}
						}
					} catch (Exception e) {

					}
				}

			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (webView != null) {
			// Offline pulls show a toast and end with FAIL. isRefresh stays false, so no later
			// load reports success.
			if (!AndroidUtil.isConnect(this)) {
				MyToast.Cancel();
				MyToast.Show(this, "当前网络不可用，请检查网络");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				isRefresh = true;
				// Both branches reload the treasure-hunt page, so an error page or about:blank is
				// replaced just as a normal page is.
				if (!TextUtils.isEmpty(webView.getUrl())
						&& (webView.getUrl().indexOf(
								"android_asset/html/error.html") < 0)
						&& webView.getUrl().indexOf("about:blank") < 0) {
					loadUrl();
				} else {
					loadUrl();
				}
			}
		}

	}

	/**
	 * Pulling up performs no action on this page.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
}
