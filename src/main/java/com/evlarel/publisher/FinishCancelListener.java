/*
 * Finishes the offers activity when a dialog using this listener is cancelled, so dismissing the
 * dialog also leaves that screen.
 */
package com.evlarel.publisher;

import android.content.DialogInterface;

class FinishCancelListener implements DialogInterface.OnCancelListener {
	final AdsOffersWebView activity;

	FinishCancelListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
