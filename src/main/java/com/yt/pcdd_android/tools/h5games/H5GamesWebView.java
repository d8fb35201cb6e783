/*
 * Activity that shows the page named by the "url" intent extra in a WebView with JavaScript and
 * DOM storage on and caching off. It can also show a native bottom tab bar. onCreate sends a
 * logged-out user to Login; otherwise it configures the WebView. onResume rereads the URL on every
 * resume, loads it through loadUrl and records its "backto" parameter. The ismenu=1 parameter
 * decides whether tabhostMenu is visible. When it is, the WebView gets a bottom margin equal to
 * the menu's height, which a global layout listener measures. Tab taps are forwarded to
 * JavaScriptInterface.toAppTab.
 */
package com.yt.pcdd_android.tools.h5games;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.yt.pcdd_android.common.MyToast;

import java.util.Map;

/**
 * 动态加载H5游戏
 */
    
public class H5GamesWebView extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private  WebSettings ws;
	private String subUrl;
	private String backto;
	private String ifFinish;
	private TextView tv_title;
	private Dialog dialog;
	/**
	 * Stays 0 until the first layout pass, so a loadUrl that runs before it gives the WebView no
	 * bottom margin.
	 */
	int tabhostMenuHeight;
	private RelativeLayout tabhostMenu;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听back操作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.h5game_webview);	
		tabhostMenu=(RelativeLayout)findViewById(R.id.tabhostMenu);
		ViewTreeObserver vto2 =tabhostMenu.getViewTreeObserver();  
		// This runs on every global layout, so it re-measures the menu and reapplies the WebView
		// margin after each layout change.
		vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener (){          
			@Override      
			public void onGlobalLayout() {      
				tabhostMenuHeight= tabhostMenu.getMeasuredHeight(); 
				String url = subUrl;
				Map<String,Object> map = H5GamesWebView.getUrlParam(url); 
				// The menu shows only when the map is non-empty, has an "ismenu" entry and that
				// entry's String.valueOf is "1". A value of "0" or no entry hides the menu.
				if(null != map && map.size() > 0 && null != map.get("ismenu") && "1".equals(String.valueOf(map.get("ismenu")))){
					tabhostMenu.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
					lp1.bottomMargin=tabhostMenuHeight;
					webView.setLayoutParams(lp1);
				}else{
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
					webView.setLayoutParams(lp1);
					tabhostMenu.setVisibility(View.GONE);
				}
			}      
		}); 
		// A logged-out user is sent to Login and this activity finishes before the WebView is
		// configured.
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",MODE_PRIVATE))) {
			Intent intent = new Intent();
			intent.setClass(H5GamesWebView.this, Login.class);
			startActivity(intent);
			finish();
		} else {
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Calls the page's timerStop function before leaving.
					webView.loadUrl("javascript:timerStop()");
					finish();
				}
			});
			tv_title=(TextView)findViewById(R.id.top_title);
			webView = (WebView) findViewById(R.id.mywebview); 
			ws = webView.getSettings();  
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setDefaultTextEncodingName("UTF-8");
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE); 
			webView.setWebChromeClient(new HarlanWebChromeClient(H5GamesWebView.this,tv_title,null)); 
			webView.setWebViewClient(new HarlanWebViewClient(H5GamesWebView.this));
			// Exposes a JavaScriptInterface to page scripts under the name "android".
			webView.addJavascriptInterface(new JavaScriptInterface(H5GamesWebView.this, webView,userid), "android");
			setTextViewStyle(tv_title);
		}
	}
	/**
	 * Applies the menu layout for subUrl and binds the tab listeners only when the menu is shown.
	 * It then replaces the WebViewClient, loads the page and opens a loading dialog.
	 */
	public void loadUrl(){
		String url = subUrl; 
		Map<String,Object> map = getUrlParam(url); 
		if(null != map && map.size() > 0 && null != map.get("ismenu") && "1".equals(String.valueOf(map.get("ismenu")))){
			tabhostMenu.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
			lp1.bottomMargin=tabhostMenuHeight;
			webView.setLayoutParams(lp1);
			ImageView radio_button0,radio_button1,radio_button2,radio_button3,radio_button4;
			radio_button0=(ImageView)findViewById(R.id.radio_button0);
			radio_button1=(ImageView)findViewById(R.id.radio_button1);
			radio_button2=(ImageView)findViewById(R.id.radio_button2);
			radio_button3=(ImageView)findViewById(R.id.radio_button3);
			radio_button4=(ImageView)findViewById(R.id.radio_button4);
			radio_button0.setOnClickListener(this);
			radio_button1.setOnClickListener(this);
			radio_button2.setOnClickListener(this);
			radio_button3.setOnClickListener(this);
			radio_button4.setOnClickListener(this);
		}else{
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
			webView.setLayoutParams(lp1);
			tabhostMenu.setVisibility(View.GONE);
		}
		// Replaces the client set in onCreate; the override only delegates to the superclass.
		webView.setWebViewClient(new HarlanWebViewClient(H5GamesWebView.this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}});
		if (webView != null) {
			webView.loadUrl(url);
			// The loading dialog is kept in the dialog field and is not closed in this class.
			dialog=MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extras are read on every resume, so returning to the activity reloads the page.
		String url ="";
		try {
			 url = getIntent().getStringExtra("url"); 
			 ifFinish = getIntent().getStringExtra("ifFinish");
		} catch (Exception e) {
			url = "";
		}

		// A missing or empty url shows a toast and closes the activity.
		if (!TextUtils.isEmpty(url)) {
			subUrl = url;
			loadUrl();
			Map<String,Object> map = getUrlParam(subUrl);
			// backto changes only when the URL carries that parameter; otherwise the earlier value
			// stays.
			if(null != map && map.size() > 0 && null != map.get("backto"))
				backto = (String)map.get("backto"); 
		}else{
			MyToast.Show(getApplicationContext(),"地址为空", Toast.LENGTH_LONG);
			finish();
		}

	} 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) { // 按下时将WebView滚动一像素再复位
			int temp_ScrollY = webView.getScrollY();
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
			webView.scrollTo(webView.getScrollX(), temp_ScrollY);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Button 3 maps to "tab_6", not "tab_3"; the other buttons map to their own index.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.radio_button0:
			new JavaScriptInterface(H5GamesWebView.this).toAppTab("tab_0");
			break;
		case R.id.radio_button1:
			new JavaScriptInterface(H5GamesWebView.this).toAppTab("tab_1");
			break;
		case R.id.radio_button2:
			new JavaScriptInterface(H5GamesWebView.this).toAppTab("tab_2");
			break;
		case R.id.radio_button3:
			new JavaScriptInterface(H5GamesWebView.this).toAppTab("tab_6");
			break;
		case R.id.radio_button4:
			new JavaScriptInterface(H5GamesWebView.this).toAppTab("tab_4");
			break;
		}
	}
	@Override
	protected void onPause() {
		if(webView!=null){
			// Reloads the page whenever the activity is paused.
			webView.reload();
		}
		super.onPause();
	}
}
