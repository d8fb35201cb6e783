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

    protected String requestContent(String... strArr) {
        this.url = strArr[0];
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
    protected Object doInBackground(Object... objArr) {
        return requestContent((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((String) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.client.webView.callback != null) {
            this.client.webView.callback.onLoadingChanged(true, "请稍后...");
        }
    }
}
