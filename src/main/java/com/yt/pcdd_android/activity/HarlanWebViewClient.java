package com.yt.pcdd_android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yt.pcdd_android.activity.buy.BuyDetail;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.tools.AndroidUtil;

import java.util.Map;

public class HarlanWebViewClient extends WebViewClient {
	
	public Context context;
	public String className;
	
	public HarlanWebViewClient(Context cont){
		this.context = cont;
		// Routing compares this string with literal class names, so renaming one of those
		// activities changes where its links go.
		className = context.getClass().getSimpleName();
	}
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        if(url.indexOf("http://") < 0)
        {
            return false;
        }
        else
        {
        	if(!TextUtils.isEmpty(url))
        	{
        		if("H5GamesWebView".equals(className)){
        			//游戏首页
        			view.loadUrl(url);
        			return true;
        		}else if("BuyDetail".equals(className)){
        			//订单明细
        			view.loadUrl(url);
        			return true;
        		}else if("Buy".equals(className)){
        			//打开订单明细
            		Intent intent = new Intent();
            		intent.setClass(context, BuyDetail.class);
            		intent.putExtra("url", url);
            		context.startActivity(intent);
            		return true;
        		}else if("MyWebViewZoom".equals(className)){
        			// MyWebViewZoom loads in place and then falls through to return true below.
        			view.loadUrl(url);
        		}else if(!BaseTabActivity.isSiteUrl(url, System.getProperty("pcdd.site", "app-site.example"))){
            		Intent intent = new Intent();
            		intent.setClass(context, MyWebViewZoom.class);
            		intent.putExtra("url", url);
            		context.startActivity(intent);
            	}else{
            		if("MyWebView".equals(className)){
	            		MyWebView my = (MyWebView) context;
	            		// The packed URL is stored in subUrl, and a backto query value is copied
	            		// to the activity; "...?backto=home" sets backto to "home" before the page
	            		// loads.
	            		String packedUrl = my.subUrl = BaseTabActivity.pubParamPackUrl(url);
	            		Map<String, String> map = BaseActivity.getUrlParam(my.subUrl);
	            		if(null != map && map.size()>0){
	            			if(null != map.get("backto")){
	            				my.backto = map.get("backto");
	            			}
	            		}
	            		view.loadUrl(packedUrl);
            		}else if("DuoBao".equals(className) && url.indexOf("duobao") > 0){
            			//夺宝
            			String packedUrl = BaseTabActivity.pubParamPackUrl(url);
            			view.loadUrl(packedUrl);
            		}else{
	                	Intent intent = new Intent();
	                	intent.setClass(context, MyWebView.class);
	                	intent.putExtra("url", url);
	                	context.startActivity(intent);
            		}
            	}
        	}
        	
	        // Returning true stops the WebView from loading the original URL itself, since each
	        // branch above has already handled it.
	        return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	MyToast.Cancel();
        view.getSettings().setBlockNetworkImage(false);//解决图片不显示
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url); 
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
    	// The bundled error page replaces the failed one, and the extra toast appears only when
    	// AndroidUtil reports no connection.
    	view.loadUrl("file:///android_asset/html/error.html");
    	MyToast.Cancel();
    	if(!AndroidUtil.isConnect(context)){
    		MyToast.Show(context, "当前网络不可用，请检查网络");
    	}
    }
}
