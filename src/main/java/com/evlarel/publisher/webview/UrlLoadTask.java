/*
 * Fetches one ad-wall URL off the main thread through HttpHelper and reports the loading state and
 * the result to the web view's callback. onPreExecute shows a wait message, and onPostExecute
 * hides it and then passes the URL and response.
 */
package com.evlarel.publisher.webview;

import android.os.AsyncTask;

import com.evlarel.publisher.HttpHelper;

class UrlLoadTask extends AsyncTask {
    private String url;
    final AdWebViewClient client;

    UrlLoadTask(AdWebViewClient client) {
        super();
        this.client = client;
    }

    protected String requestContent(String... urls) {
        this.url = urls[0];
        // A null URL skips the request and delivers a null result.
        return this.url != null ? new HttpHelper().request(this.url, "", this.client.webView.getContext()) : null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (this.client.webView.callback != null) {
            this.client.webView.callback.onLoadingChanged(false, null);
            this.client.webView.callback.onUrlResult(this.url, result);
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        // The cast works because AdWebViewClient passes a String[] as the whole varargs array.
        return requestContent((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.client.webView.callback != null) {
            this.client.webView.callback.onLoadingChanged(true, "请稍后...");
        }
    }
}
