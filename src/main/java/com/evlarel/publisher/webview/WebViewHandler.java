/*
 * Receives messages that JSInterface sends on the view's handler. Code 1 asks the callback to
 * refresh, and code 2 shows its non-empty string payload as a short toast. Other codes are
 * ignored.
 */
package com.evlarel.publisher.webview;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

class WebViewHandler extends Handler {
    final AdWebView2 webView;

    WebViewHandler(AdWebView2 webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                if (this.webView.callback != null) {
                    this.webView.callback.onRefresh();
                    return;
                }
                return;
            case 2:
                String tip = (String) message.obj;
                if (!TextUtils.isEmpty(tip) && this.webView.getContext() != null) {
                    Toast.makeText(this.webView.getContext(), tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
