/*
 * Hosts the user's egg page in a WebView with pull-to-refresh and reloads it on every resume. Each
 * onResume may run a version check, refreshes the user's balances into the shared Data holder
 * through a signed request, and reloads the page. loadUrl installs a WebViewClient that, when
 * onRefresh has set isRefresh, reports the pull gesture as finished once the page has loaded. The
 * back key returns to MainActivity on its index tab.
 */
package com.yt.pcdd_android.activity.myeggs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

public class MyEggs extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener{
	private WebView webView;
	/**
	 * Set by onRefresh and cleared in onPageFinished; it tells the page-load callback whether a
	 * pull gesture is still waiting to be finished.
	 */
	public  boolean isRefresh = false;
	private String weburl;
	private Dialog dialog;
	/**重写物理键**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity on the "index" tab and closes this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(MyEggs.this, MainActivity.class);
			intent.putExtra("tab", "index");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private PullToRefreshLayout pullToRefreshLayout;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.myeggs);
		
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		
		webView = (WebView) findViewById(R.id.webview_myeggs);
		// Pages loaded here can call JavaScriptInterface methods through the object named
		// "android".
		webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");

		webView.setWebChromeClient(new HarlanWebChromeClient(this));
		webView.setWebViewClient(new HarlanWebViewClient(this));
		webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);//打开javascript支持
		// Every load bypasses the cache, so a refresh always fetches the page again.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//加快网页加载速度
		
		//标题
		TextView top_title = (TextView)findViewById(R.id.top_title);
		setTextViewStyle(top_title);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//版本更新检测
		if(Data.isUpdateVersion){
			versionCheck();
		}
		
		//更新数据
		getUserInfo();
		// Runs on every resume, so coming back from another screen reloads the page.
		loadUrl();
	}
	
	/**加载页面**/
	public void loadUrl(){
		String url = pubParamPackUrl(UrlFinal.HTML_MYEGGS);
		
		webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
		// A new client is installed on each load so onPageFinished can end a pending pull gesture
		// as SUCCEED.
		webView.setWebViewClient(new HarlanWebViewClient(this){
			 @Override
			 public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
				 if(isRefresh){
					 isRefresh = false;
					 pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				 }
			 }
		});
		
		if(webView!=null){
			webView.loadUrl(url);
			dialog = MyToast.createLoadingDialog(MyEggs.this, "加载中，请稍后..");
		}
		
	}
	
	/**刷新个人信息**/
	private void getUserInfo(){
		doAsync(new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, 
		new Callable<String>() {
			@Override
			public String call() throws Exception {	
				// The MD5 of the key code plus the sign key is appended as keycode; if hashing
				// throws, the request goes out without it.
				String prarmstring=getPubParam();
				String keycode=getPubParamKeyCode();
				
				try {
					keycode= PCMd5.MD5(keycode+"YOUR_SIGN_KEY");
					prarmstring=prarmstring+"&keycode="+keycode;
				} catch (Exception e){}
				return UrlUtil.getURL(prarmstring,UrlFinal.UserInfo_URL);
			}
		},
		new Callback<String>(){
			@Override
			public void onCallback(final String pCallbackValue){
				try{
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Status "0" with a non-empty items array copies the first row into Data; "-8"
					// means not logged in and sends the user to Login; any other status or a parse
					// error changes nothing.
					if("0".equals(status)){
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						if(jsonarray!=null && jsonarray.length()>0){
							JSONObject o = (JSONObject)jsonarray.get(0);
							int ISMOBILE = o.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							
							int PERFECT = o.getInt("PERFECT");
							Data.setPERFECT(PERFECT);
							
							String goldeggs = o.getString("GOLDEGGS");
							// GOLDEGGS becomes a long and YEGGS a double; a non-numeric value
							// throws, the catch swallows it, and any fields after it stay
							// unchanged.
							Data.setGoldeggs(Long.valueOf(goldeggs));
							
							String yeggs = o.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
						}
					}else if("-8".equals(status)){//未登录
						Intent intent = new Intent();
						intent.setClass(MyEggs.this, Login.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e){
				}
			
			}});
	}
	
	/**版本检测**/
	private void versionCheck(){
		doAsync(new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, 
		new Callable<String>() {
			@Override
			public String call() throws Exception {	
				String prarmstring=getPubParam();
				String keycode=getPubParamKeyCode();
				
				try {
					keycode= PCMd5.MD5(keycode+"YOUR_SIGN_KEY");
					prarmstring=prarmstring+"&keycode="+keycode;
				} catch (Exception e){}
				return UrlUtil.getURL(prarmstring,UrlFinal.VERSIONCHECK_URL);
			}
		},
		new Callback<String>(){
			@Override
			public void onCallback(final String pCallbackValue){
				
				// A "-1" response is skipped entirely, with no parsing and no dialog.
				if(!"-1".equals(pCallbackValue)){
				try{
				JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
				String status = jsonobject.getString("status");
				if("0".equals(status)){
				String newVersion = jsonobject.getString("msg");
				String needUpdate = jsonobject.getString("needUpdate");
				String releaseNote = jsonobject.getString("releaseNote");
				final String updateUrl = jsonobject.getString("updateUrl");
				releaseNote = Uri.decode(releaseNote);
				
				//1 可选更新
				if(Integer.valueOf(needUpdate)==1){
					final TextView tv = new TextView(MyEggs.this);
					tv.setText(releaseNote);
					
					final AlertDialog.Builder builder=new AlertDialog.Builder(MyEggs.this);
					builder.setTitle("系统升级");
					builder.setView(tv);	
					builder.setPositiveButton("稍后升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Data.setUpdateVersion(false);
						}
					});
					builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent updateIntent = new Intent(MyEggs.this, UpdateService.class);
							// The download is named after the current versionName, e.g.
							// "pcdd_1.2.apk".
							updateIntent.putExtra("titleId","pcdd_"+versionName+".apk");
							updateIntent.putExtra("updateUrl",updateUrl);
							updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							//启动服务
							startService(updateIntent);
							
							// The process exits right after UpdateService is started, leaving the
							// download to the service.
							System.exit(0);
						}
					});
					builder.setCancelable(true);
					builder.show();
				}else if(Integer.valueOf(needUpdate)==2){
					//2 强制更新
					final AlertDialog.Builder builder=new AlertDialog.Builder(MyEggs.this);
					final TextView tv = new TextView(MyEggs.this);
					tv.setText(releaseNote);
					
					builder.setTitle("系统升级");
					builder.setView(tv);	
					builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(MyEggs.this, UpdateService.class);
							updateIntent.putExtra("titleId","pcdd_"+versionName+".apk");
							updateIntent.putExtra("updateUrl",updateUrl);
							updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							//启动服务
							startService(updateIntent);
							
							System.exit(0);
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
				}
				
				} catch (Exception e){
				}
			}
			
			}});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network the gesture ends at once as FAIL and no load is tried; otherwise
		// isRefresh is set before loadUrl so that onPageFinished ends it as SUCCEED.
		if(!AndroidUtil.isConnect(this)){
			MyToast.Cancel();
			MyToast.Show(this, "当前网络不可用，请检查网络");
			
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		}else{
			if(webView!=null){
				isRefresh = true;
			    loadUrl();
			}
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}
}
