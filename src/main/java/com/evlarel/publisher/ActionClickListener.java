/*
 * Dialog button handler that passes the offer's download URL, package name and app name to the
 * offers activity's startDownload, so confirming the dialog starts that offer's download.
 */
package com.evlarel.publisher;

import android.content.DialogInterface;

import com.evlarel.publisher.task.AdTaskRecord;

class ActionClickListener implements DialogInterface.OnClickListener {
	final AdsOffersWebView activity;
	private final AdTaskRecord offer;

	ActionClickListener(AdsOffersWebView activity, AdTaskRecord offer) {
		this.activity = activity;
		this.offer = offer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.startDownload(offer.getDownloadUrl(), offer.getPackageName(), offer.getAppName());
	}
}
