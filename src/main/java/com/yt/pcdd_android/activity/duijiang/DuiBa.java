/*
 * Shows the prize-exchange web page in a WebView inside a pull-to-refresh layout. The page reloads
 * on every onResume and on every pull-down. isRefresh marks a load started by a pull, so the
 * page-finished callback can end the refresh animation. The page's JavaScript gets a
 * JavaScriptInterface under the name android, which also makes this WebView the target of that
 * interface's callbacks.
 */
package com.yt.pcdd_android.activity.duijiang;

import android.content.Intent;
import android.os.Bundle;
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
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.tools.AndroidUtil;

/**
 * 兑吧兑奖页（主界面的"duiba"标签），沿用兑奖页的布局
 */
public class DuiBa extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener {

	private WebView webView;

	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Set only by onRefresh and cleared once the page finishes, so ordinary loads from onResume
	 * never end a refresh.
	 */
	private boolean isRefresh = false;

	/**
	 * 返回首页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to MainActivity on its index tab and finishes this page, instead of
		// going back through web history.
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
		setContentView(R.layout.duijiang);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview_duijiang);
		webView.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		webView.setWebViewClient(new HarlanWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A load that finishes while no refresh is pending does nothing here.
				if (isRefresh) {
					isRefresh = false;
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
		// Registered after the clients are set and before any load, so the first page loaded from
		// onResume already sees the android object.
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView, userid), "android");
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every reload fetch the page from the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setTextViewStyle((TextView) findViewById(R.id.top_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUrl();
	}

	private void loadUrl() {
		webView.loadUrl(pubParamPackUrl(UrlFinal.HTML_DuiBa));
		// The loading dialog is shown on every load, pull refreshes included.
		MyToast.createLoadingDialog(this, "加载中，请稍后..");
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, the refresh ends at once as FAIL and no load starts.
		if (!AndroidUtil.isConnect(this)) {
			MyToast.Cancel();
			MyToast.Show(this, "当前网络不可用，请检查网络");
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		} else {
			isRefresh = true;
			loadUrl();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more has nothing to fetch, so it finishes at once as SUCCEED.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
}
