/*
 * Shows one page, whose address arrives as the "url" intent extra, in a zoomable WebView that has
 * no cache and exposes the same JavaScript bridge. Without a stored login it opens Login instead,
 * and with an empty address it shows a toast and closes. Pull-to-refresh reloads the same address,
 * and the indicator is closed from onPageFinished of the client that loadUrl installs.
 */
package com.yt.pcdd_android.activity.buy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.HarlanWebChromeClient;
import com.yt.pcdd_android.activity.HarlanWebViewClient;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.tools.AndroidUtil;

public class BuyDetail extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * The address from the "url" extra, set once in onCreate and reloaded by every refresh.
	 */
	private String subUrl;
	private WebView webView;
	private WebSettings ws;
	private ProgressBar pb;
	private TextView tv_title;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the page's timer through JavaScript and then closes. Returning true keeps the
		// base handler from also acting on the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 停止页面定时器
			webView.loadUrl("javascript:timerStop()");
			BuyDetail.this
					.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Dialog dialog;

	/**
	 * 下拉刷新
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.buydetail);

		// 上下拉刷新
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Attached before the login check, like the other listeners here.
		pullToRefreshLayout.setOnRefreshListener(this);
		// check login
		boolean check_user = CheckLogin.isLogin(getSharedPreferences(
				"PCDD_LOGIN_USER", MODE_PRIVATE));
		// 验证登录成功或者免登陆成功
		if (!check_user) {
			// Not logged in: the WebView is never set up and webView stays null.
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			this.finish();
		} else {
			// 回退按钮
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches finish the screen; timerStop is only sent when the page has
					// history and the network is up.
					if (webView.canGoBack() && !Data.isNetError()) {
						webView.loadUrl("javascript:timerStop()");
						BuyDetail.this.finish();
					} else {
						BuyDetail.this
								.finish();
					}

				}
			});

			// 底部加载条指示
			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setMax(100);
			pb.setVisibility(ProgressBar.GONE);

			tv_title = (TextView) findViewById(R.id.top_title);
			this.setTextViewStyle(tv_title);

			// 创建WebView对象
			webView = (WebView) findViewById(R.id.mywebview);

			// 获得WebSettings对象
			ws = webView.getSettings();

			// 让WebView能够执行javaScript
			ws.setJavaScriptEnabled(true);

			// 让WebView支持可以缩放
			ws.setSupportZoom(true);

			// 设置出现缩放工具
			ws.setBuiltInZoomControls(true);

			// 解决中文乱码
			ws.setDefaultTextEncodingName("UTF-8");

			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

			// No cache, so each load and each refresh fetches the page from the network.
			ws.setCacheMode(ws.LOAD_NO_CACHE);

			// 设置WebChromeClient类
			webView.setWebChromeClient(new HarlanWebChromeClient(this, tv_title,
					pb));
			// 设置WebViewClient类
			webView.setWebViewClient(new HarlanWebViewClient(this));
			// Page scripts reach JavaScriptInterface under the global name "android".
			webView.addJavascriptInterface(
					new JavaScriptInterface(this, webView, userid), "android");
			String url = "";
			// The extra is read inside a try so that any failure just leaves url empty and takes
			// the "empty address" path.
			try {
				url = this.getIntent().getStringExtra("url");

			} catch (Exception e1) {
			}
			// TextUtils.isEmpty is true for both null and "", so a missing extra also shows the
			// toast and closes the screen.
			if (!TextUtils.isEmpty(url)) {
				subUrl = url;
				loadUrl();
			} else {
				MyToast.Show(this.getApplicationContext(), "\u5730\u5740\u4e3a\u7a7a",
						Toast.LENGTH_LONG);
				finish();
			}

		}
	}

	public void loadUrl() {
		String url = subUrl;

		// A new client is installed on every call, so a refresh always uses one whose
		// onPageFinished can see isRefresh.
		webView.setWebViewClient(new HarlanWebViewClient(this) {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The flag is cleared before reporting, so later page-finish events, such as
				// redirects, do not finish the indicator a second time.
				if (isRefresh) {
					isRefresh = false;
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});

		// 加载需要显示的网页
		if (webView != null) {
			webView.loadUrl(url);
			// A new loading dialog is made and stored on every load, replacing the reference to
			// the previous one.
			dialog = MyToast.createLoadingDialog(BuyDetail.this, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下时微调滚动位置，促使WebView刷新显示
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Activity.onTouchEvent only gets touches that no view consumed. Scrolling down 1
			// pixel and back to the saved position leaves the WebView where it was while forcing a
			// redraw.
			int temp_ScrollY = webView.getScrollY();
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
			webView.scrollTo(webView.getScrollX(), temp_ScrollY);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Set by onRefresh and cleared in the onPageFinished of the client that loadUrl installs.
	 */
	public boolean isRefresh = false;
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (webView != null) {
			// When offline, no reload happens and the pull ends as FAIL right away.
			if (!AndroidUtil.isConnect(this)) {
				MyToast.Cancel();
				MyToast.Show(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				isRefresh = true;
				// Reloads subUrl through a new client, which closes the indicator as SUCCEED when
				// the page finishes.
				loadUrl();
			}
		}
	}

	/**
	 * Loading more is not supported here.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
}
