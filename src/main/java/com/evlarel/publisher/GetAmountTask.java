package com.evlarel.publisher;

import android.os.AsyncTask;

/** Asks the wall server for the user's balance. */
class GetAmountTask extends AsyncTask {
	final AppConnect appConnect;

	GetAmountTask(AppConnect appConnect) {
		super();
		this.appConnect = appConnect;
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		AppConnect c = this.appConnect;
		String url = HttpHelper.url("get_amount?")
				+ HttpHelper.signedParams(c.urlParams, c.appId, c.secretKey, c.deviceId, c.userId);
		return new HttpHelper().request(url, "", null);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleGetAmountResponse((String) result);
	}
}
