/*
 * Passes WebView load progress (0–100) to the owning view's callback when one is set.
 */
package com.evlarel.publisher.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final AdWebView2 webView;

    ProgressChromeClient(AdWebView2 webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (this.webView.callback != null) {
            this.webView.callback.onProgress(progress);
        }
        super.onProgressChanged(view, progress);
    }
}
