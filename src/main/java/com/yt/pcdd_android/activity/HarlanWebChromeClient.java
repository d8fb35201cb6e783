/*
 * Mirrors each page title into an optional header TextView, drives an optional progress bar and
 * handles JavaScript dialogs with toasts or a notice instead of WebView's own dialogs. Title text
 * also sets the shared Data network-error flag that screens check before going back in history.
 * Each constructor sets only the views it is given, and every callback skips views that are null.
 * The context must be an Activity, because it is cast to one and later used to start Login and to
 * finish.
 */
package com.yt.pcdd_android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;

public class HarlanWebChromeClient extends WebChromeClient {

	private TextView textview = null;
    private ProgressBar progressBar = null;
    private Context context = null;
    private Activity activity;
    
    public HarlanWebChromeClient(Context context){
    	// The cast throws ClassCastException if the context is not an Activity.
    	this.activity = (Activity) context;
		this.context = context;
    }
    
    //加载进度
    @SuppressWarnings("deprecation")
    public HarlanWebChromeClient(Context context, ProgressBar progressBar) {
    	this.activity = (Activity) context;
    	this.context = context;
    	this.progressBar = progressBar;
    	if(progressBar!=null){
    	    progressBar.setMax(100);
    	}
    }
    
    //加载标题
    @SuppressWarnings("deprecation")
    public HarlanWebChromeClient(Context context, TextView titleview) {
    	this.activity = (Activity) context;
    	this.context = context;
        textview = titleview;
    }
    
    @SuppressWarnings("deprecation")
    public HarlanWebChromeClient(Context context, TextView titleview, ProgressBar progressBar) {
    	this.activity = (Activity) context;
    	this.context = context;
        textview = titleview;
        this.progressBar = progressBar;
        if(progressBar!=null){
    	    progressBar.setMax(100);
    	}
    }
	
	@Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A null or empty title changes neither the header nor the error flag.
        if (textview!=null && !TextUtils.isEmpty(title)) {
            int index = title.indexOf("网络异常");
            int index1 = title.indexOf("找不到网");
            // A title that contains either error phrase sets the flag and keeps the previous
            // header text; a title such as "网络异常" sets the flag and leaves the header as it was.
            if(title != null && (index!=-1 || index1!=-1)){
            	Data.setNetError(true);
            }else{
            	textview.setText(title);
            	Data.setNetError(false);
            }
        }
    }
    
    public void onProgressChanged(WebView view, int newProgress) {
        if(progressBar!=null){
            progressBar.setProgress(newProgress);
            // The bar is only hidden here at 100; nothing in this class makes it visible.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }
	
    @SuppressWarnings("deprecation")
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // An alert whose text is exactly "-8" or "-9" opens Login and finishes the host activity;
        // any other text is shown as a long toast.
        if("-8".equals(message)||"-9".equals(message)){
        	Intent intent = new Intent();
        	intent.setClass(activity, Login.class);
        	activity.startActivity(intent);
        	activity.finish();
        }else{
        	MyToast.Show(context, message, Toast.LENGTH_LONG);
        }
    	// Confirming the result lets the page script continue after alert() returns.
    	result.confirm();
        return true;
    }
    
    @SuppressWarnings("deprecation")
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    	// The result is confirmed at once, whatever Notice.Confirm does, so confirm() in the page
    	// always returns true.
    	Notice.Confirm(view, context, message);
    	result.confirm();
    	return true;
    }
    
    @SuppressWarnings("deprecation")
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
    	// The message is only shown, and the prompt is confirmed without any text entered by the
    	// user.
    	MyToast.Show(context, message, Toast.LENGTH_LONG);
    	result.confirm();
        return true;
    }
	
    @SuppressWarnings("deprecation")
    public boolean onJsBeforeUnload(WebView view, String url, String message,final JsResult result) {
    	MyToast.Show(context, message, Toast.LENGTH_LONG);
    	// Confirming lets the page always unload without asking.
    	result.confirm();
        return true;
    }

}
