/*
 * Retry button handler: it adds one to the activity's retryCount before reloading the page, so the
 * activity can tell how many retries have happened.
 */
package com.evlarel.publisher;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final AdsOffersWebView activity;

	RetryClickListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.retryCount = this.activity.retryCount + 1;
		this.activity.reload();
	}
}
