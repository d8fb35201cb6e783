/*
 * Shows the web page named by the "pageUrl" intent extra inside a WebView, but only for a user
 * that CheckLogin reports as logged in; otherwise it opens Login and closes. The WebView gets
 * JavaScript, no caching and a bridge object exposed to pages as "android". CookieSyncManager is
 * created in onCreate, started in onResume, stopped in onStop and synced once a page reaches full
 * progress, so cookies set by the page get stored.
 */
package com.yt.pcdd_android.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.util.regex.Pattern;

public class ShowUrl extends BaseActivity {
	static final String LOGTAG = "HTMLViewerActivity";
	/**
	 * Case-insensitive match for http, https or file URLs, the inline, data, about and javascript
	 * schemes, or any text with a user:info@ part; e.g. "tel:123" matches none of these.
	 */
	public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|" + "(?:.*:.*@))(.*)");
	private WebView mWebView;
	private String url = "";
	public static final String TITLE = "title";
	static final int MAXFILESIZE = 8096;
	private String mTitle;
	private ProgressBar pb;
	private TextView top_title;
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true makes the WebView skip a URL that does not match the pattern, while
			// matching URLs load normally.
			if (!ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
				return true;
			}
			return false;
		}
	};

	class WebChrome extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (TextUtils.isEmpty(mTitle)) {
				if (!TextUtils.isEmpty(title)) {

				}
			}
		}

		public void onProgressChanged(WebView view, int progress) {
			// The window progress feature runs from 0 to 10000, so a WebView percentage is
			// multiplied by 100; 100 % gives 10000, a full bar.
			ShowUrl.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
			if (progress == 100) {
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(icicle);
		CookieSyncManager.createInstance(this);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		// Login state is read from the "PCDD_LOGIN_USER" private preferences; on failure only the
		// WebView has been found and no other view is set up.
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE))) {
			Intent i = new Intent();
			i.setClass(ShowUrl.this, Login.class);
			startActivity(i);
			finish();
		} else {
			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setMax(100);
			top_title = (TextView) findViewById(R.id.top_title);
			url = this.getIntent().getStringExtra("pageUrl");
			// An empty or missing URL shows a toast and closes, though the clients and settings
			// below are still applied before the activity goes away.
			if (!TextUtils.isEmpty(url)) {
				mWebView.loadUrl(url);
			} else {
				MyToast.Show(getApplicationContext(), "地址为空", Toast.LENGTH_LONG);
				finish();
			}
			mWebView.setWebChromeClient(new HarlanWebChromeClient(this, top_title, pb));
			mWebView.setWebViewClient(new HarlanWebViewClient(this));
			mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView, userid), "android");
			WebSettings ws = mWebView.getSettings();
			ws.setUseWideViewPort(true);
			ws.setSupportZoom(true);
			ws.setSaveFormData(false);
			ws.setBlockNetworkLoads(false);
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the page has history and there is no network error, the page's
					// timerStop function is run first; the button closes the activity either way.
					if (mWebView.canGoBack() && !Data.isNetError()) {
						mWebView.loadUrl("javascript:timerStop()");
						finish();
					} else {
						finish();
					}
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView's state in the outgoing bundle.
		mWebView.saveState(outState);
	}

	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
		// Always reports the key as handled; with history, BACK steps the page back.
		return true;
	}

	protected void onStop() {
		super.onStop();
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView once the activity is destroyed.
		mWebView.destroy();
	}
}
