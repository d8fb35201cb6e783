/*
 * Forwards calls from the wall page's JavaScript to a Handler set with setHandler; until one is
 * set, the calls are dropped. The methods run on a WebView background thread, so posting messages
 * moves the work onto the handler's own thread.
 */
package com.evlarel.publisher.utils;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/** The wall page's "wall_interface": its calls go to the web view's handler (1 = back, 2 = tip). */
public class JSInterface {
    private Handler handler;

    public JSInterface(Context context) {
        super();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void goBack() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1);
        }
    }

    @JavascriptInterface
    public void showTip(String tip) {
        if (this.handler != null) {
            this.handler.obtainMessage(2, tip).sendToTarget();
        }
    }
}
