/*
 * Decides where each link goes and forwards page lifecycle events to the view's WebCallback. A
 * return marker closes the view. On the ad wall's host, request-task URLs are fetched in the
 * background and handed to the callback, while other wall URLs load in place. All other non-empty
 * URLs open externally through ACTION_VIEW.
 */
package com.evlarel.publisher.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlarel.publisher.HttpHelper;

class AdWebViewClient extends WebViewClient {
    final AdWebView2 webView;

    AdWebViewClient(AdWebView2 webView) {
        super();
        this.webView = webView;
    }

    private void fetchUrl(String url) {
        new UrlLoadTask(this).execute(new String[]{url});
    }

    /**
     * Accepts only http or https URLs whose host equals HttpHelper's base host or ends with "."
     * plus that host. For base host x.com, m.x.com matches but notx.com does not.
     */
    private static boolean isAdWallUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        host = host.toLowerCase();
        String wallHost = Uri.parse(HttpHelper.url("")).getHost();
        return host.equals(wallHost) || host.endsWith("." + wallHost);
    }

    /**
     * Reports 100 on every page finish, whatever the progress events said.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.webView.callback != null) {
            this.webView.callback.onProgress(100);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (this.webView.callback != null) {
            this.webView.callback.onProgress(0);
            this.webView.callback.onLoadStarted();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.webView.callback != null) {
            this.webView.callback.onError(errorCode, description, failingUrl);
        }
    }

    /**
     * Always returns true, so the WebView never follows a link itself. Checking for the return
     * marker first means such a URL closes the view even on the wall host.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("dtn:return")) {
            if (this.webView.callback != null) {
                this.webView.callback.onClose();
            }
        } else if (isAdWallUrl(url)) {
            // The match ignores case. The response goes to onUrlResult and is not displayed.
            if (url.toLowerCase().indexOf("requesttask") > -1) {
                fetchUrl(url);
            } else {
                view.loadUrl(url);
            }
        } else if (!TextUtils.isEmpty(url)) {
            try {
                this.webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
