/*
 * Shows a URL from the "url" intent extra in a WebView with pinch zoom, built-in zoom controls and
 * a progress bar, for logged-in users only. onCreate checks the login and configures the view, and
 * every onResume replaces subUrl with the packed intent URL, loads it and reads backto from it.
 * The back key stops the page's timer and closes the screen, and the top back button follows the
 * backto rules. Pull-to-refresh reloads the current page, or the intent URL when the view shows
 * the error page.
 */
package com.yt.pcdd_android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.yt.pcdd_android.R;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.tools.AndroidUtil;

import java.util.Map;

public class MyWebViewZoom extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	private PullToRefreshLayout pullToRefreshLayout;
	private WebView webView;
	private WebSettings ws;
	private TextView tv_title;
	private ProgressBar pb ;
	private Dialog dialog ;
	private String backto;
	private String subUrl;
	
	/**
	 * The back key ignores backto and history: it calls the page's timerStop() function and then
	 * always finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			webView.loadUrl("javascript:timerStop()");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.mywebview);
		pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);

		SharedPreferences sp=getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE);
		if(!CheckLogin.isLogin(sp)){//如果没有登陆
			Intent intent = new Intent();  
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
		}else{
			
			ImageButton btn_back = (ImageButton)findViewById(R.id.top_back);
			// Here any backto containing "tab_" goes to an app tab even if it is an http URL, and
			// an http backto is never loaded; other values fall through to history or finishing.
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(backto)) {
						if (backto.trim().equals("root")) {
							finish();
						} else if (backto.indexOf("tab_") != -1) {
							JavaScriptInterface jsi = new JavaScriptInterface(MyWebViewZoom.this);
							jsi.toAppTab(backto);
						}else if (webView.canGoBack()&&!Data.isNetError()) {
							webView.goBack();
						}  else {
							finish();
						}
					}else if (webView.canGoBack()&&!Data.isNetError()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			});
			
			// The bar is passed to the chrome client below and starts hidden; its range 0–100 fits
			// a page progress percentage.
			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setMax(100);
			pb.setVisibility(View.GONE);
			 
			
			tv_title = (TextView)findViewById(R.id.top_title);
			setTextViewStyle(tv_title);
			
			webView = (WebView) findViewById(R.id.mywebview);
			ws = this.webView.getSettings();
			ws.setJavaScriptEnabled(true);	
			// Zoom is enabled together with the built-in controls; this is what sets this screen
			// apart from MyWebView, which uses the same layout.
			ws.setSupportZoom(true);   
			ws.setBuiltInZoomControls(true);  
			
			ws.setDefaultTextEncodingName("UTF-8");
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);  
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			

			webView.setWebChromeClient(new HarlanWebChromeClient(this,tv_title,pb));
			webView.setWebViewClient(new HarlanWebViewClient(this));
			webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
		}
	}
	
	/**
	 * Loads subUrl as it is, without the ismenu or istitle handling or the current-page reload
	 * done in MyWebView.
	 */
	public void loadUrl(){
		String url=subUrl;
		
		webView.setWebViewClient(new HarlanWebViewClient(this) {  
            // The empty override means the parent client's page-start handling never runs for
            // loads started here.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }  
  
            public void onPageFinished(WebView view, String url) {  
        		super.onPageFinished(view, url);
        		// Only a load started by onRefresh reports SUCCEED, and the flag is cleared so
        		// that later page loads do not report again.
        		if(isRefresh){
        			isRefresh=false;
        			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        		}
            }  
        }); 
		if(webView != null){
			webView.loadUrl(url);
			dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}
	}
	
	boolean isRefresh = false;
	
	@Override
	protected void onResume() {
		super.onResume();

		String url = "";
		
		try{
			url = getIntent().getStringExtra("url");
		}catch(Exception e){}
		
		if(!TextUtils.isEmpty(url)){
			url = pubParamPackUrl(url);
			// Unlike MyWebView, subUrl is overwritten on every resume, so a page reached through a
			// refresh is replaced again by the intent URL.
			subUrl=url;
			loadUrl();
			Map m=getUrlParam(subUrl);
			if(m!=null&&m.size()>0&&m.get("backto")!=null){
				backto = (String) m.get("backto");
			}
		}else{
			MyToast.Show(getApplicationContext(),"地址为空",Toast.LENGTH_LONG);
			finish();
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 先向下滚动一像素再滚回原位置
			int temp_ScrollY = webView.getScrollY();
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
			webView.scrollTo(webView.getScrollX(), temp_ScrollY);
		} 
		return super.onTouchEvent(event);
	}

	/**
	 * With no connection the refresh ends with FAIL; otherwise the current address, unless it is
	 * the error page, becomes subUrl before loading.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (webView != null) {
			if (!AndroidUtil.isConnect(MyWebViewZoom.this)) {
				MyToast.Cancel();
				MyToast.Show(MyWebViewZoom.this, "当前网络不可用，请检查网络");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				isRefresh = true;
				if(!TextUtils.isEmpty(webView.getUrl())&&webView.getUrl().indexOf("android_asset/html/error.html")<0){
					subUrl=webView.getUrl();
					loadUrl();
				}else{
					loadUrl();
				}
			}
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
}
