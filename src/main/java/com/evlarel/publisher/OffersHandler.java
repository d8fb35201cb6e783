/*
 * Runs on the looper of the thread that created it and forwards download progress messages to the
 * offers activity. It handles only what == 1, which carries the package name in obj and the
 * progress in arg1.
 */
package com.evlarel.publisher;

import android.os.Handler;
import android.os.Message;

class OffersHandler extends Handler {
	final AdsOffersWebView activity;

	OffersHandler(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Other message codes are ignored.
		switch (msg.what) {
		case 1:
			String packageName = (String) msg.obj;
			int progress = msg.arg1;

			this.activity.updateDownloadProgress(packageName, progress);

			break;
		}
	}
}
