/*
 * Checks a URL off the main thread with a GET request and reports error statuses to the offers
 * activity. doInBackground returns the HTTP status, 0 for an empty URL, or 1000 when the request
 * throws. onPostExecute calls onError only for codes of 400 or more, so 0 never triggers it but
 * 1000 does.
 */
package com.evlarel.publisher;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class UrlCheckTask extends AsyncTask {
	final AdsOffersWebView activity;
	private String url;

	UrlCheckTask(AdsOffersWebView activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Only the first URL is used. The finally block shuts down the client's connection manager
	 * whether the request succeeded or threw.
	 */
	protected Integer checkUrl(String... urls) {
		this.url = urls[0];

		if (TextUtils.isEmpty(this.url)) {
			return 0;
		}

		HttpGet request = new HttpGet(urls[0]);
		HttpClient client = new DefaultHttpClient();

		try {
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return 1000;
	}

	/**
	 * For example, 404 calls onError(404, "", url), while 200 or 302 does nothing.
	 */
	protected void handleResult(Integer statusCode) {
		super.onPostExecute(statusCode);

		if (statusCode.intValue() >= 400) {
			this.activity.onError(statusCode.intValue(), "", this.url);
		}
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		return checkUrl((String[]) args);
	}

	@Override
	@SuppressWarnings("all")
	protected void onPostExecute(Object result) {
		handleResult((Integer) result);
	}
}
