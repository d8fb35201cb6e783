/*
 * Finishes the offers activity when the dialog button using this listener is pressed, closing the
 * whole screen rather than only the dialog.
 */
package com.evlarel.publisher;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final AdsOffersWebView activity;

	FinishClickListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
