/*
 * A WebView for the ad wall that wires the page-event clients, enables JavaScript and app cache,
 * and exposes a JS bridge whose messages go through WebViewHandler. Page events reach the host
 * only through the WebCallback it sets; while none is set they are dropped.
 */
package com.evlarel.publisher.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evlarel.publisher.utils.JSInterface;

@SuppressLint({"SetJavaScriptEnabled"})
public class AdWebView2 extends WebView {
    private ProgressChromeClient chromeClient;
    WebCallback callback;
    // Built with the view, so bridge messages run on the thread that created the view.
    private Handler handler = new WebViewHandler(this);
    private AdWebViewClient webViewClient;
    
    public AdWebView2(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        this.webViewClient = new AdWebViewClient(this);
        setWebViewClient(this.webViewClient);
        this.chromeClient = new ProgressChromeClient(this);
        setWebChromeClient(this.chromeClient);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        JSInterface jsInterface = new JSInterface(getContext());
        jsInterface.setHandler(this.handler);
        // Page scripts reach the bridge under the name "wall_interface".
        addJavascriptInterface(jsInterface, "wall_interface");
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    // Appends to the current string on every call, so calling twice adds the tag twice.
    public void appendUserAgent(String tag) {
        WebSettings settings = getSettings();
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " adclient " + tag);
    }
}
