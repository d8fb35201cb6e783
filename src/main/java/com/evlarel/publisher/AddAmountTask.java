package com.evlarel.publisher;

import android.os.AsyncTask;

/** Adds {@link AppConnect#addAmountValue} to the user's balance. */
class AddAmountTask extends AsyncTask {
	final AppConnect appConnect;

	AddAmountTask(AppConnect appConnect) {
		super();
		this.appConnect = appConnect;
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		AppConnect c = this.appConnect;
		String url = HttpHelper.url("add_amount?") + "amount=" + c.addAmountValue + "&"
				+ HttpHelper.signedParams(c.urlParams, c.appId, c.secretKey, c.deviceId, c.userId);
		return new HttpHelper().request(url, "", null);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleAddResponse((String) result);
	}
}
