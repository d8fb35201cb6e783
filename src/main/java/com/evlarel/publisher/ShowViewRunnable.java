/*
 * Makes the offers activity's web view visible when run. As a Runnable, it can be posted to run
 * later on the UI thread.
 */
package com.evlarel.publisher;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final AdsOffersWebView activity;

	ShowViewRunnable(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.webView.setVisibility(View.VISIBLE);
	}
}
