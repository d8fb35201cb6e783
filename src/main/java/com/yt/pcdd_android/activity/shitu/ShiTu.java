/*
 * Shows a page in a WebView under a pull-to-refresh layout, with a progress bar that is handed to
 * the chrome client. Back-key presses return the user to the main screen. Every onResume may run a
 * version check, then refreshes the user's fields in the shared Data store, calls unreadmsgcount,
 * and reloads the page unconditionally. The isRefresh flag links a pull gesture to the next
 * finished page, so the layout is told SUCCEED only for loads that the gesture started. The
 * version check and user-info requests run through doAsync: an empty early hook, a Callable that
 * signs and fetches the request, and a Callback that parses the reply.
 */
package com.yt.pcdd_android.activity.shitu;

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

public class ShiTu extends BaseTabActivity implements com.yt.pcdd_android.refresh.PullToRefreshLayout.OnRefreshListener{

	private PullToRefreshLayout pullToRefreshLayout;
	private ProgressBar pb;
	private WebView webView;
	/**
	 * True only between a pull gesture and the next onPageFinished; it is private to this
	 * activity.
	 */
	private boolean isRefresh;
	private Dialog dialog;
	
	/**
	 * The back key opens MainActivity with tab=index and finishes this activity. The event is then
	 * still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//返回键回到首页
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			intent.setClass(ShiTu.this, MainActivity.class);
			intent.putExtra("tab", "index");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(ShiTu.this);
		setContentView(R.layout.shitu);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		// The bar works on a 0 to 100 scale and stays hidden until the chrome client, which
		// receives it below, changes it.
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview_shitu);
		webView.setWebChromeClient(new HarlanWebChromeClient(this,pb));
		webView.setWebViewClient(new HarlanWebViewClient(this));
		// The page reaches this bridge under the name "android", which needs the JavaScript
		// setting enabled below.
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView, userid), "android");
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		TextView top_title = (TextView) findViewById(R.id.top_title);
		setTextViewStyle(top_title);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		//如果有更新提示，则执行版本更新要求
		if(Data.isUpdateVersion){
			versionCheck();
		}
		getUserInfo();
		unreadmsgcount();
		// Unlike ShareIt, there is no flag here, so the page reloads on every resume.
		loadUrl();
	}
	
	/**
	 * Builds the page address, replaces the WebViewClient so the end of each load can close a
	 * pending refresh, and then loads the page.
	 */
	public void loadUrl(){
		String url = pubParamPackUrl(UrlFinal.HTML_SHITU);
		
		webView.setWebViewClient(new HarlanWebViewClient(this){
			  @Override
			  public void onPageFinished(WebView view, String url) {
				  // The superclass handling runs first; the layout is told SUCCEED only when a
				  // pull gesture started this load.
				  super.onPageFinished(view, url);
				  if(isRefresh){
					  isRefresh=false;
					  pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				  }
			  }
		});
		
		if(webView!=null){
			webView.loadUrl(url);
			// The loading dialog appears only after the load has begun and is held in the dialog
			// field.
			dialog = MyToast.createLoadingDialog(ShiTu.this, "加载中，请稍后..");
		}
	}
	
	/**
	 * Requests the account record and stores ISMOBILE and YEGGS in Data; a status of "-8" sends
	 * the user to Login instead.
	 */
	private void getUserInfo() {
		this.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
				//MD5加密参数
				keycode = PCMd5.MD5(keycode+"YOUR_KEYCODE_SALT");
				prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					//处理返回参数转成json
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
                    if("0".equals(status)){
						String items = jsonobject.getString("items");
						
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						// An empty items array leaves Data untouched.
						if(jsonarray!=null && jsonarray.length()>0){
							JSONObject item = (JSONObject) jsonarray.get(0);
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							
							String yeggs = item.getString("YEGGS");
							// A non-numeric YEGGS is caught silently after ISMOBILE has already
							// been stored.
							Data.setYeggs(Double.valueOf(yeggs));
						}
                    }else if("-8".equals(status)){
                    	// Only status "-8" redirects; other non-zero statuses are ignored.
                    	Intent intent = new Intent();
						intent.setClass(ShiTu.this, Login.class);
						startActivity(intent);
						finish();
                    }
				} catch (Exception e) {}
 			}
		});
	}

	/**
	 * Fetches the update decision and shows a dialog according to needUpdate.
	 */
	private void versionCheck() {
		this.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
				//MD5加密参数
				keycode = PCMd5.MD5(keycode+"YOUR_KEYCODE_SALT");
				prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A raw "-1" reply ends the callback before parsing.
				if("-1".equals(pCallbackValue))
                	return;
				
				try {
					//处理返回参数转成json
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
                    if("0".equals(status)){
						jsonobject.getString("msg");
						String needUpdate = jsonobject.getString("needUpdate");
						String releaseNote = jsonobject.getString("releaseNote");
						String updateUrl = jsonobject.getString("updateUrl");
						releaseNote=Uri.decode(releaseNote);
						// 1 gives an optional prompt and 2 a forced one; any other value shows
						// nothing.
						if(Integer.valueOf(needUpdate)==1){//非强制更新，则提示是否需要更新
							TextView tv=new TextView(ShiTu.this);
							tv.setText(releaseNote);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ShiTu.this);
							builder.setTitle("系统升级");
							builder.setView(tv);
							// "稍后升级" clears Data.isUpdateVersion, so no further checks run on
							// later resumes in any activity that reads the flag.
							builder.setPositiveButton("稍后升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
                                   //不启动更新程序，本次不再提示
									Data.setUpdateVersion(false);
								}
							});
							
							builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent updateIntent = new Intent(ShiTu.this, UpdateService.class);
									updateIntent.putExtra("titleId", "pcdd_" + versionName + ".apk");
									updateIntent.putExtra("updateUrl", updateUrl);
				                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startService(updateIntent);
									
									// The app exits immediately after the update service is
									// started.
									System.exit(0);//退出程序
								}
							});
							builder.setCancelable(true);
							builder.show();
						}else if(Integer.valueOf(needUpdate)==2){//强制更新
							AlertDialog.Builder builder = new AlertDialog.Builder(ShiTu.this);
							TextView tv=new TextView(ShiTu.this);
							tv.setText(releaseNote);
							builder.setTitle("系统升级");
							builder.setView(tv);
							
							builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent updateIntent = new Intent(ShiTu.this, UpdateService.class);
									updateIntent.putExtra("titleId", "pcdd_" + versionName + ".apk");
									updateIntent.putExtra("updateUrl", updateUrl);
				                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startService(updateIntent);

									System.exit(0);//退出程序
								}
							});
							// The forced prompt ignores back and outside taps, so the upgrade
							// button is the only way out.
							builder.setCancelable(false);
							builder.show();
						}
                    }
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With no WebView, the gesture is never finished.
		if(webView!=null){
			if(!AndroidUtil.isConnect(this)){
				MyToast.Cancel();
				MyToast.Show(this, "当前网络不可用，请检查网络");
				// When offline, the gesture ends at once with FAIL.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}else{
				isRefresh=true;
				// Both branches call loadUrl, so an error page, a blank page or an empty URL is
				// replaced by a fresh load of the page's base address.
				if(!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().indexOf("android_asset/html/error.html")<0 && webView.getUrl().indexOf("about:blank")<0){
					loadUrl();
				}else{
					loadUrl();
		    	}
			}
		}
	}

	/**
	 * Pulling up does nothing here.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
	
}
