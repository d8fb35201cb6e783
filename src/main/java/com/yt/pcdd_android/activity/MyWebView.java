/*
 * Hosts a logged-in web page in a WebView and maps the app's back navigation and an optional
 * bottom tab bar onto it. onCreate checks the stored login, configures the WebView and installs
 * the JS bridge named "android". Each onResume reads the "url" and "ifFinish" extras, and
 * loadUrl() applies the URL's ismenu and istitle parameters and starts the load. Pull-to-refresh
 * sets isRefresh, and the page-finished callback installed by loadUrl() clears it and reports
 * success. The back key and the top back button share the same backto rules, which come from the
 * URL's backto parameter or a pending ScreenMain.screenlockBackTo.
 */
package com.yt.pcdd_android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.R;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.screen.ScreenMain;
import com.yt.pcdd_android.tools.AndroidUtil;

import java.util.Map;

public class MyWebView extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener{
	/**
	 * Taken from the "ifFinish" intent extra on every resume; the value "1" makes back close the
	 * screen at once, skipping all backto and history handling.
	 */
	private String ifFinish;
	private PullToRefreshLayout pullToRefreshLayout;
	private WebView webView;
	private WebSettings ws;
	private TextView tv_title;
	private Dialog dialog ;
	/**
	 * Back target read from the current URL's backto parameter: "root", a "tab_" name, an encoded
	 * http URL, or empty to fall back to WebView history.
	 */
	public String backto;
	/**
	 * URL that loadUrl() loads and that the layout listener reads ismenu from; it starts empty and
	 * is changed by the first resume, by back navigation to an http target and by refresh.
	 */
	public String subUrl;
	private RelativeLayout tabhostMenu;
	/**
	 * Handles only the back key and always consumes it by returning true; the order of checks is
	 * ifFinish, then backto, then WebView history, then finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!TextUtils.isEmpty(ifFinish)&&"1".equals(ifFinish)){
				finish();
				if(webView!=null){
					webView.destroy();
				}
			}else{
				// A pending lock-screen target wins over the URL's backto and is cleared here so
				// that it is used only once.
				if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo) ){
					backto = ScreenMain.screenlockBackTo;
					ScreenMain.screenlockBackTo = "";
				}
				if(!TextUtils.isEmpty(backto)) {
					if (backto.trim().equals("root")) {
						finish();
						if(webView!=null){
							webView.destroy();
						}
					} else if (backto.indexOf("tab_") != -1 && backto.indexOf("http") == -1) {
						// A value such as "tab_2" with no "http" in it switches to a native tab
						// instead of navigating inside the page.
						JavaScriptInterface jsi = new JavaScriptInterface(this);
						jsi.toAppTab(backto);
					} else if (backto.indexOf("http") != -1) {
						// The target is URL-decoded before packing, so an encoded value such as
						// "http%3A%2F%2F..." becomes a loadable address.
						String url = Uri.decode(backto);
						url = pubParamPackUrl(url);
						subUrl = url;
						// backto is replaced only when the new URL carries its own backto
						// parameter; otherwise the old value stays for the next back press.
						Map m = BaseActivity.getUrlParam(subUrl);
						if (m != null && m.size() > 0 && m.get("backto") != null) {
							backto = (String) m.get("backto");
						}
						webView.loadUrl(url);
					} else if (webView.canGoBack()&&!Data.isNetError()) {
						// History is used only while Data.isNetError() is false; 500 ms after
						// goBack the page's pageViewDidAppear() function is called, giving the
						// previous page time to return first.
						webView.goBack();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() { 
				            @Override  
				            public void run() {  
				            	webView.loadUrl("javascript:pageViewDidAppear()");
				            } 
				        }, 500);
					} else {
						finish();
						if(webView!=null){
							webView.destroy();
						}
					}
				}else if (webView.canGoBack()&&!Data.isNetError()) {
					webView.goBack();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() { 
			            @Override  
			            public void run() {  
			            	webView.loadUrl("javascript:pageViewDidAppear()");
			            } 
			        }, 500);
				} else {
					finish();
					if(webView!=null){
						webView.destroy();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	int tabhostMenuHeight;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.mywebview);
		subUrl="";
		backto="";
		tabhostMenu=(RelativeLayout) findViewById(R.id.tabhostMenu);
		// Runs on every layout pass and re-reads ismenu from subUrl, so the tab bar and the
		// WebView's bottom margin follow whichever URL subUrl holds at that moment.
		tabhostMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {        	
        	@SuppressWarnings("unchecked")
			@Override
            public void onGlobalLayout() {
        		String url=subUrl; 
        		Map m=getUrlParam(url);
        		if(m!=null&&m.size()>0&&m.get("ismenu")!=null&&"1".equals(String.valueOf(m.get("ismenu")))){
        			tabhostMenu.setVisibility(View.VISIBLE);
        			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        			lp.bottomMargin=tabhostMenuHeight;
        			webView.setLayoutParams(lp);
        		}else{
        			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );        		
            		webView.setLayoutParams(lp);
        			tabhostMenu.setVisibility(View.GONE);
        		}
            }
        });  
        pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Without a stored login the Login screen is started and this one finishes; webView,
		// tv_title and the back button are then left unset.
		SharedPreferences sp=getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE);
		if(!CheckLogin.isLogin(sp)){//如果没有登陆
			Intent intent = new Intent();  
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
			if(webView!=null){
				webView.destroy();
			}
		}else{

			// Repeats the back-key rules from onKeyDown for the on-screen back button; a change to
			// one should be copied to the other.
			ImageButton btn_back = (ImageButton)findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(ifFinish)&&"1".equals(ifFinish)){
						finish();
						if(webView!=null){
							webView.destroy();
						}
					}else{
						if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo) ){
							backto = ScreenMain.screenlockBackTo;
							ScreenMain.screenlockBackTo = "";
						}
						if(!TextUtils.isEmpty(backto)) {
							if (backto.trim().equals("root")) {
								finish();
								if(webView!=null){
									webView.destroy();
								}
							} else if (backto.indexOf("tab_") != -1 && backto.indexOf("http") == -1) {
								JavaScriptInterface jsi = new JavaScriptInterface(MyWebView.this);
								jsi.toAppTab(backto);
							} else if (backto.indexOf("http") != -1) {
								String url = Uri.decode(backto);
								url = pubParamPackUrl(url);
								subUrl = url;
								Map m = BaseActivity.getUrlParam(subUrl);
								if (m != null && m.size() > 0 && m.get("backto") != null) {
									backto = (String) m.get("backto");
								}
								webView.loadUrl(url);
							} else if (webView.canGoBack()&&!Data.isNetError()) {
								webView.goBack();
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() { 
						            @Override  
						            public void run() {  
						            	webView.loadUrl("javascript:pageViewDidAppear()");
						            } 
						        }, 500);
							} else {
								finish();
								if(webView!=null){
									webView.destroy();
								}
							}
						}else if (webView.canGoBack()&&!Data.isNetError()) {
							webView.goBack();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() { 
					            @Override  
					            public void run() {  
					            	webView.loadUrl("javascript:pageViewDidAppear()");
					            } 
					        }, 500);
						} else {
							finish();
							if(webView!=null){
								webView.destroy();
							}
						}						
					}
					
				}
			});
			
			tv_title = (TextView)findViewById(R.id.top_title);
			setTextViewStyle(tv_title);
			
			webView = (WebView) findViewById(R.id.mywebview);
			ws = this.webView.getSettings();
			ws.setJavaScriptEnabled(true);	
			ws.setDefaultTextEncodingName("UTF-8");
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);  
			// LOAD_NO_CACHE makes every load, including refresh and the reloads done by loadUrl(),
			// fetch from the network.
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			webView.setWebChromeClient(new HarlanWebChromeClient(this,tv_title,null));
			webView.setWebViewClient(new HarlanWebViewClient(this));
			webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
			
		}
	}
	
	/**
	 * Applies the layout rules for subUrl and then starts the load; it needs onCreate to have set
	 * webView and tabhostMenu first.
	 */
	public void loadUrl(){
		String url=subUrl;
		Map m=getUrlParam(url);
		// ismenu=1 shows the tab bar, moves the WebView's bottom edge up by tabhostMenuHeight and
		// wires the five tab icons to onClick.
		if(m!=null&&m.size()>0&&m.get("ismenu")!=null&&"1".equals(String.valueOf(m.get("ismenu")))){
			tabhostMenu.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			lp.bottomMargin=tabhostMenuHeight;
			webView.setLayoutParams(lp);
			ImageView radio_button0=(ImageView)this.findViewById(R.id.radio_button0);
			ImageView radio_button1=(ImageView)this.findViewById(R.id.radio_button1);
			ImageView radio_button2=(ImageView)this.findViewById(R.id.radio_button2);
			ImageView radio_button3=(ImageView)this.findViewById(R.id.radio_button3);
			ImageView radio_button4=(ImageView)this.findViewById(R.id.radio_button4);	
			radio_button0.setOnClickListener(this);
			radio_button1.setOnClickListener(this);
			radio_button2.setOnClickListener(this);
			radio_button3.setOnClickListener(this);
			radio_button4.setOnClickListener(this);
		}else{
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
    		
    		webView.setLayoutParams(lp);
			tabhostMenu.setVisibility(View.GONE);
		}
		// Only istitle=0 hides the title; a missing parameter or any other value keeps it visible.
		if(m!=null&&m.size()>0&&m.get("istitle")!=null&&"0".equals(String.valueOf(m.get("istitle")))){
			if(tv_title!=null){
				tv_title.setVisibility(View.GONE);
			}
		}else{
			if(tv_title!=null){
				tv_title.setVisibility(View.VISIBLE);
			}
		}
		// Replaces the client set in onCreate with one that copies the page title into the header
		// and closes a pending pull-to-refresh with SUCCEED.
		webView.setWebViewClient(new HarlanWebViewClient(this) {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (tv_title != null) {
					tv_title.setText(view.getTitle());
				}
				if (isRefresh) {
					isRefresh = false;
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});		
		if(webView != null){
			webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
			// When the WebView already shows a real page, that page is reloaded instead of subUrl;
			// subUrl is loaded only when the view is blank or on the local error.html page.
			if (!(webView.getUrl() == null || webView.getUrl().equals("") || webView.getUrl().indexOf("android_asset/html/error.html") >= 0)) {
				webView.loadUrl(webView.getUrl());
			}else{
				webView.loadUrl(url);
			}
			dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}	
	}
	
	/**
	 * Set by onRefresh before loading and cleared in onPageFinished, so only a refresh-triggered
	 * load reports to the refresh layout.
	 */
	boolean isRefresh = false;
	
	/**
	 * Closes any open Notice dialog and reloads on each return to the screen; a missing or empty
	 * "url" extra shows a toast and finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Notice.myDialog!=null){
			Notice.myDialog.dismiss();
		}
		
		String url = "";
		
		try{
			url = getIntent().getStringExtra("url");
			ifFinish = getIntent().getStringExtra("ifFinish");
		}catch(Exception e){
			url = "";
		}
		
		if(!TextUtils.isEmpty(url)){
			url = pubParamPackUrl(url);
			// subUrl is taken from the intent only when it is empty, so after back navigation or
			// refresh has changed it a later resume keeps the newer address.
			if(TextUtils.isEmpty(subUrl)){
				subUrl=url;
			}
			loadUrl();
			// backto is read after loadUrl() from subUrl, which on later resumes may differ from
			// the intent URL.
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
	 * With no connection the refresh ends at once with FAIL; otherwise the current page address,
	 * unless it is the error page, becomes subUrl and is loaded again.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (webView != null) {
			if (!AndroidUtil.isConnect(MyWebView.this)) {
				MyToast.Cancel();
				MyToast.Show(MyWebView.this, "当前网络不可用，请检查网络");
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}  else {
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
	/**
	 * Each tab icon opens a fixed app tab; the order is not sequential, for example radio_button1
	 * opens "tab_7" and radio_button3 opens "tab_1".
	 */
	@Override
	public void onClick(View v) {
		int i=v.getId();

		switch(i){
		 	case R.id.radio_button0:
		 		new JavaScriptInterface(this).toAppTab("tab_0");
		 		break;
		 	case R.id.radio_button1:
		 		new JavaScriptInterface(this).toAppTab("tab_7");
		 		break;
		 	case R.id.radio_button2:
		 		new JavaScriptInterface(this).toAppTab("tab_2");
		 		break;
		 	case R.id.radio_button3:
		 		new JavaScriptInterface(this).toAppTab("tab_1");
		 		break;
		 	case R.id.radio_button4:
				new JavaScriptInterface(this).toAppTab("tab_4");
				break;
		 	default:
		 		break;
		}

	}
}
