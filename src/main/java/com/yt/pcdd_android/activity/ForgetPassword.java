/*
 * Shows the forgot-password web page in a WebView and, each time the screen resumes, may check the
 * server for an app update. onCreate sets up the header, progress bar, WebView settings, the
 * chrome and view clients and a JavaScript bridge, then calls loadUrl to fetch the page with the
 * public parameters attached. HarlanWebChromeClient sets the shared Data network-error flag from
 * page titles, and the header back button reads that flag. versionCheck runs through doAsync in
 * three stages: an empty earliest step, a background request, and a callback that may show an
 * optional or forced upgrade dialog.
 */
package com.yt.pcdd_android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

public class ForgetPassword extends BaseActivity{

	private WebView webView;
	private ProgressBar pb;
	private WebSettings ws;
	private Dialog dialog;
	private TextView tv_title;
	
	
	/**
	 * The back key always opens Login and finishes this screen before the event is passed on, so
	 * it leaves the flow instead of stepping back through page history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		//跳转到登录页面
    		Intent intent = new Intent();
    		intent.setClass(ForgetPassword.this, Login.class);
    		startActivity(intent);
    		finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication.getInstance().addActivity(ForgetPassword.this); 
		setContentView(R.layout.forgetpassword);
		
		//头部返回按钮
		ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Data.isNetError() is set from the page title by HarlanWebChromeClient; while it
				// is set, the screen closes instead of going back in history.
				if(webView.canGoBack() && !Data.isNetError()){
			    	webView.goBack();
			    }else{
			    	finish();
			    }
			}
		});
		
		//加载进度
		pb = (ProgressBar) findViewById(R.id.pb);
		// A maximum of 100 matches the 0–100 progress values that WebView reports to the chrome
		// client.
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		
		//头部标题
		tv_title = (TextView) findViewById(R.id.top_title);
		this.setTextViewStyle(tv_title);
		
		//设置WebView属性，能够执行Javascript脚本
		webView = (WebView) findViewById(R.id.webview_forget);
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With LOAD_NO_CACHE every load goes to the network rather than the WebView cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(new HarlanWebChromeClient(this,tv_title, pb));
		webView.setWebViewClient(new HarlanWebViewClient(this));
		// Page script reaches JavaScriptInterface under the name "android", bound to this
		// activity, this WebView and userid.
		webView.addJavascriptInterface(new JavaScriptInterface(this,webView,userid), "android");
		
		this.loadUrl();
	}
	/**
	 * 加载网页
	 */
	public void loadUrl(){
		String url = this.pubParamPackUrl(UrlFinal.HTML_ForgetPasword);
		
		//页面加载完成时不做额外处理
		webView.setWebViewClient(new HarlanWebViewClient(this){
		    public void onPageFinished(WebView webView,String url){
		    	super.onPageFinished(webView, url);
		    }
		});
		if(null != webView){
			webView.loadUrl(url);
			// The loading dialog is created only once a load has been started.
			dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The check runs on every resume until "later" in the optional dialog clears the flag.
		if(Data.isUpdateVersion){
			//检测版本升级
			this.versionCheck();
		}
	}
	
	/**
	 * 检测版本
	 */
	private void versionCheck(){
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		},
		new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
        	    String keycode = getPubParamKeyCode();
        	    try {
        			// The key code is hashed with MD5 after a fixed string is appended; if hashing
        			// throws, the request is sent without a keycode parameter, because the append
        			// never runs.
        			keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
        			prarmstring += "&keycode=" + keycode;
        		} catch (Exception e) {
        		}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A "-1" result is ignored, and a parse error, a missing field or a non-numeric
				// needUpdate is swallowed by the catch below, so no dialog appears.
				if(!"-1".equals(pCallbackValue)){
					try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if("0".equals(status)){
							jsonobject.getString("msg");
							String needUpdate = jsonobject.getString("needUpdate");
							String releaseNote = jsonobject.getString("releaseNote");
							final String updateUrl = jsonobject.getString("updateUrl");
							releaseNote = Uri.decode(releaseNote);

							// needUpdate 1 is optional: "later" clears the update flag, while
							// "update now" starts UpdateService with a file name such as
							// "pcdd_1.2.apk" for versionName "1.2" and the server URL, then ends
							// the process.
							if(Integer.valueOf(needUpdate) == 1){	//可升级
								TextView tv = new TextView(ForgetPassword.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setPositiveButton("稍后升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Data.setUpdateVersion(false);
									}
								});
								builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent updateIntent = new Intent(ForgetPassword.this, UpdateService.class);
										updateIntent.putExtra("titleId", "pcdd_"+versionName+".apk");
										updateIntent.putExtra("updateUrl", updateUrl);
										updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startService(updateIntent);
										System.exit(0);
									}
								});
								builder.setCancelable(true);
								builder.show();
							}else if(Integer.valueOf(needUpdate) == 2){	//强制升级
								AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword.this);
								TextView tv = new TextView(ForgetPassword.this);
								tv.setText(releaseNote);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent updateIntent = new Intent(ForgetPassword.this, UpdateService.class);
										updateIntent.putExtra("titleId", "pcdd_"+versionName+".apk");
										updateIntent.putExtra("updateUrl", updateUrl);
										updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
}
