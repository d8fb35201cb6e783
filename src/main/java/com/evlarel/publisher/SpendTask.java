package com.evlarel.publisher;

import android.os.AsyncTask;

/** Takes {@link AppConnect#spendAmountValue} off the user's balance. */
class SpendTask extends AsyncTask {
	final AppConnect appConnect;

	SpendTask(AppConnect appConnect) {
		super();
		this.appConnect = appConnect;
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		AppConnect c = this.appConnect;
		String url = HttpHelper.url("spend_amount?") + "amount=" + c.spendAmountValue + "&"
				+ HttpHelper.signedParams(c.urlParams, c.appId, c.secretKey, c.deviceId, c.userId);
		return new HttpHelper().request(url, "", null);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleSpendResponse((String) result);
	}
}
