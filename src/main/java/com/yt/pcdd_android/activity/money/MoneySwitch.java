/*
 * Shows a logged-in user's money page inside a WebView, with a bottom tab bar and pull-to-refresh
 * around it. onCreate sends users who are not logged in to Login; otherwise it sets up the WebView
 * and the JavaScript bridge. onResume then reads the "url" extra, stores the packed address in
 * subUrl and calls loadUrl. The layout listener reads isback and ismenu from subUrl to show or
 * hide the back button and the tab bar. onRefresh reloads the page through the same subUrl and
 * loadUrl path, and versionCheck runs an update check on every resume.
 */
package com.yt.pcdd_android.activity.money;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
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
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.refresh.PullToRefreshLayout.OnRefreshListener;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资金页面的activity(需登录)
 * 
 */
public class MoneySwitch extends BaseActivity implements OnRefreshListener,OnClickListener {
	private ImageButton top_back;
	private TextView tv_title;
	private WebView webView;
	private Dialog dialog;
	private WebSettings ws;
	private ImageView radio_button2;
	/**
	 * Address of the page to load; onResume, onRefresh and the layout listener all read or set it
	 * through getUrlParam and loadUrl.
	 */
	private String subUrl;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Set by onRefresh and cleared in loadUrl's onPageFinished, so only a pull-triggered load
	 * reports back to the refresh layout.
	 */
	boolean isRefresh=false;
	private RelativeLayout tabhostMenu;
	/**
	 * Last measured tab bar height, used as the WebView's bottom margin so the page is not covered
	 * by the menu.
	 */
	int tabhostMenuHeight;
	 /* 监听返回键响应网页回退 */  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key steps back through WebView history unless Data.isNetError() is set.
        // Otherwise a backpre value of "1" in the current URL closes the activity, and any other
        // case switches to tab_2. The event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//回退键 
        	Map map=getUrlParam(webView.getUrl());
        	if(webView.canGoBack()&&Data.isNetError()==false){
        		webView.goBack();
        	}else if(map!=null&&map.size()>0&&map.get("backpre")!=null){
        		String backpre=String.valueOf(map.get("backpre"));
        		if(!TextUtils.isEmpty(backpre)&&"1".equals(backpre)){
        			finish();
        		}else{
        			new JavaScriptInterface(MoneySwitch.this).toAppTab("tab_2");
        		}
        	}else{
        		new JavaScriptInterface(MoneySwitch.this).toAppTab("tab_2");
        	}
        	// Runs on every path, including after finish(), so the page's timerStop() is called as
        	// it is left.
        	webView.loadUrl("javascript:timerStop()"); 
        	return true;
        } 
        return super.onKeyDown(keyCode, event);  
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.moneyswitch);
		ImageView radio_button0=(ImageView)findViewById(R.id.radio_button0);
		ImageView radio_button1=(ImageView)findViewById(R.id.radio_button1);
		ImageView radio_button2=(ImageView)findViewById(R.id.radio_button2);
		ImageView radio_button3=(ImageView)findViewById(R.id.radio_button3);
		ImageView radio_button4=(ImageView)findViewById(R.id.radio_button4);
		radio_button0.setOnClickListener(this);
		radio_button1.setOnClickListener(this);
		radio_button2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
		radio_button4.setOnClickListener(this);
		top_back=(ImageButton) findViewById(R.id.top_back);
		tabhostMenu = (RelativeLayout) findViewById(R.id.tabhostMenu);
		ViewTreeObserver viewTreeObserver = tabhostMenu.getViewTreeObserver();  
		// Runs after every layout pass, not once, so the back button and tab bar follow whatever
		// subUrl holds at that moment.
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {  
		    @Override  
		    public void onGlobalLayout() {  
		    	tabhostMenuHeight=tabhostMenu.getMeasuredHeight();
		    	String url =subUrl;
				Map params=getUrlParam(url);
				// For example, subUrl "...?isback=1&ismenu=0" shows top_back, makes the WebView
				// fill the screen and hides the tab bar.
				if(params!=null&&params.size()>0&&params.get("isback")!=null&&"1".equals(String.valueOf(params.get("isback")))){
					top_back.setVisibility(View.VISIBLE);
				}else{
				top_back.setVisibility(View.GONE);
				}
				if(params!=null&&params.size()>0&&params.get("ismenu")!=null&&"0".equals(String.valueOf(params.get("ismenu")))){
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					webView.setLayoutParams(lp);
				  	tabhostMenu.setVisibility(View.GONE);
				}else{
					tabhostMenu.setVisibility(View.VISIBLE);
				    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				    // Keeps the page bottom above the visible tab bar, using the height measured
				    // just above.
				    lp.bottomMargin=tabhostMenuHeight;
				    webView.setLayoutParams(lp);	
				}
		    }  
		});
		radio_button2=(ImageView)findViewById(R.id.radio_button2);
		radio_button2.setSelected(true);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Without a saved login this opens Login and closes itself, and the WebView setup in the
		// else branch is skipped.
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",
				MODE_PRIVATE))) {
			Intent intent = new Intent();
			intent.setClass(MoneySwitch.this, Login.class);
			startActivity(intent);
			finish();
		} else {
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same decision as the back key in onKeyDown: history first, then backpre,
					// then tab_2.
					Map map=getUrlParam(webView.getUrl());
		        	if(webView.canGoBack()&&Data.isNetError()==false){
		        		webView.goBack();
		        	}else if(map!=null&&map.size()>0&&map.get("backpre")!=null){
		        		String backpre=String.valueOf(map.get("backpre"));
		        		if(!TextUtils.isEmpty(backpre)&&"1".equals(backpre)){
		        			finish();
		        		}else{
		        			new JavaScriptInterface(MoneySwitch.this).toAppTab("tab_2");
		        		}
		        	}else{
		        		new JavaScriptInterface(MoneySwitch.this).toAppTab("tab_2");
		        	}
		        	webView.loadUrl("javascript:timerStop()"); 
				}


			});
			tv_title = (TextView) findViewById(R.id.top_title);
			setTextViewStyle(tv_title);
			webView = (WebView) findViewById(R.id.mywebview);
			ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setDefaultTextEncodingName("UTF-8");
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Caching is off, so every load and refresh fetches fresh content.
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebChromeClient(new HarlanWebChromeClient(MoneySwitch.this,
					tv_title, null));
			webView.setWebViewClient(new HarlanWebViewClient(MoneySwitch.this));
			// Exposes JavaScriptInterface, built with the WebView and userid, to page scripts
			// under the name "android".
			webView.addJavascriptInterface(new JavaScriptInterface(MoneySwitch.this,webView,userid),
					"android");

		}

	}

    public void loadUrl() {
    	String url=subUrl;
    	// Installs a new client on each call; its onPageFinished ends a pending pull-to-refresh
    	// with SUCCEED and clears isRefresh.
    	webView.setWebViewClient(new HarlanWebViewClient(MoneySwitch.this){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		if(isRefresh){
        			isRefresh=false;
        			
        			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

        	}
        	}
        	});
		if (webView != null) {
			webView.loadUrl(url);
			// The loading dialog is created right after the load starts.
			dialog = MyToast.createLoadingDialog(MoneySwitch.this, "加载中，请稍后..");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the update check on every resume, not just on first launch.
		versionCheck();
		String url = "";
		try {
			url = getIntent().getStringExtra("url");
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(url)) {
			// The raw "url" extra is passed through pubParamPackUrl before it is stored. An empty
			// or missing extra shows a toast and closes the activity.
			url = pubParamPackUrl(url);
			subUrl=url;
			loadUrl();
		} else {
			MyToast.Show(getApplicationContext(), "地址为空", Toast.LENGTH_LONG);
			finish();
		}
	}
	 @Override  
		public boolean onTouchEvent(MotionEvent event) {  
		       if (event.getAction() == MotionEvent.ACTION_DOWN)  
		        {  
		           // On each touch down, nudges the WebView scroll position by one pixel and
		           // restores it at once, leaving the visible position unchanged.
		           int temp_ScrollY = webView.getScrollY();  
		           webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);  
		           webView.scrollTo(webView.getScrollX(), temp_ScrollY);  
		        }  
		       return super.onTouchEvent(event);  
		} 
	 private void versionCheck() {
			// The earliest step does nothing; call() builds the request off the UI thread and
			// onCallback handles the reply.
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
						// Keycode becomes the MD5 of the public keycode plus a fixed suffix. If
						// hashing throws, the keycode parameter is left out.
						keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
						prarmstring += "&keycode=" + keycode;
					} catch (Exception ex) {
					}
					return UrlUtil.getURL(prarmstring,
							UrlFinal.VERSIONCHECK_URL);
				}
			}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {

					// "-1" is taken as a failed request and ignored. Any JSON or number parse
					// error below is caught and silently skips the prompt.
					if (!"-1".equals(pCallbackValue)) {
						JSONObject jsonobject;
						try {
							jsonobject = JsonUtil
									.JsonStringFormat(pCallbackValue);
							String status = jsonobject.getString("status");
							if ("0".equals(status)) {
								jsonobject.getString("msg");
								final String needUpdate = jsonobject
										.getString("needUpdate");
								String releaseNote = jsonobject.getString("releaseNote");
								final String updateUrl = jsonobject.getString("updateUrl");
								releaseNote = Uri.decode(releaseNote);
								// needUpdate 1 offers an optional update in a cancelable dialog
								// whose "later" button calls Data.setUpdateVersion(false).
								// needUpdate 2 allows only the update button and cannot be
								// cancelled. Other values show nothing.
								if (Integer.valueOf(needUpdate) == 1) {
									TextView tv=new TextView(MoneySwitch.this);
									tv.setText(releaseNote);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MoneySwitch.this);
									builder.setTitle("系统升级");
									builder.setView(tv);
									builder.setPositiveButton("稍后升级",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int i) {
											Data.setUpdateVersion(false);
										}

									});
									builder.setNegativeButton("马上升级",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int i) {
											Intent updateIntent = new Intent(
													MoneySwitch.this,
													UpdateService.class);
											// The download is named from versionName, for example
											// "pcdd_" + "1.2" + ".apk" gives "pcdd_1.2.apk".
											updateIntent.putExtra(
													"titleId",
													"pcdd_" + versionName
													+ ".apk");
											updateIntent.putExtra(
													"updateUrl",
													updateUrl);
											updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startService(updateIntent);
											// The whole process exits right after the service is
											// started, so the app cannot be used while the update
											// downloads.
											System.exit(0);
										}
									});
									builder.setCancelable(true);
									builder.show();
								} else if (Integer.valueOf(needUpdate) == 2) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MoneySwitch.this);
									TextView tv=new TextView(MoneySwitch.this);
									tv.setText(releaseNote);
									builder.setTitle("系统升级");
									builder.setView(tv);
									builder.setNegativeButton(
											"马上升级",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int i) {
													Intent updateIntent = new Intent(
															MoneySwitch.this,
															UpdateService.class);
													updateIntent
													.putExtra(
															"titleId",
															"pcdd_"
															+ versionName
															+ ".apk");
													updateIntent
													.putExtra(
															"updateUrl",
															updateUrl);
													updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startService(updateIntent);
													System.exit(0);
												}
											});
									builder.setCancelable(false);
									builder.show();
								}
							}
						} catch (Exception ex) {

						}
					}
				}
			});
		}
	 @Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	         // 下拉刷新操作
	    	
	         if(webView!=null){
				// With no network, the refresh is reported as FAIL at once and nothing is loaded.
				if (!AndroidUtil.isConnect(MoneySwitch.this)) {
					MyToast.Cancel();
					MyToast.Show(MoneySwitch.this, "当前网络不可用，请检查网络");
									pullToRefreshLayout
											.refreshFinish(PullToRefreshLayout.FAIL);
					
				} else {
					isRefresh=true;
				// Refreshes the page the user has navigated to by copying webView.getUrl() into
				// subUrl. On the local error page, or with no current URL, subUrl is left
				// unchanged, so the last real address is retried.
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
	  * Splits the text after the first "?" into name/value pairs; without "?" the whole string is
	  * parsed. For example "p?isback=1&ismenu=0" gives {isback=1, ismenu=0}. Pairs are read only
	  * when an "&" is present, so "p?isback=1" gives an empty map. Pairs with an empty name or
	  * value, or more than one "=", are skipped. Null or blank input returns an empty map, never
	  * null.
	  */
	 public static Map getUrlParam(String url) {
			Map map = new HashMap();
			if (url == null || "".equals(url.trim())) {
				return map;
			}
			String s = url.substring(url.indexOf("?") + 1, url.length());
			if (s.indexOf("&") != -1) {
				String[] temp = s.split("&");
				for (int i = 0; i < temp.length; i++) {
					String tempItem = temp[i];
					if (tempItem == null || "".equals(tempItem.trim())) {
						continue;
					}
					if (tempItem.indexOf("=") != -1) {
						String[] params = tempItem.split("=");
						if (params.length == 2) {
							if (!TextUtils.isEmpty(params[0])
									&& !TextUtils.isEmpty(params[1])) {
								map.put(params[0], params[1]);
							}
						}

					}

				}
			}
			return map;
		}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		// Button-to-tab mapping: 0→tab_0, 1→tab_1, 2→tab_2, 3→tab_6, 4→tab_4.
		case R.id.radio_button0:
			new JavaScriptInterface(this).toAppTab("tab_0");
			break;
		case R.id.radio_button1:
			new JavaScriptInterface(this).toAppTab("tab_1");
			break;
		case R.id.radio_button2:
			new JavaScriptInterface(this).toAppTab("tab_2");
			break;
		case R.id.radio_button3:
			new JavaScriptInterface(this).toAppTab("tab_6");
			break;
		case R.id.radio_button4:
			new JavaScriptInterface(this).toAppTab("tab_4");
			break;

		default:
			break;
		}

	}

}
