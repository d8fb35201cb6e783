package com.evlarel.publisher;

class ShowViewRunnable implements Runnable {
	final AdsOffersWebView activity;

	ShowViewRunnable(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.webView.setVisibility(0);
	}
}
