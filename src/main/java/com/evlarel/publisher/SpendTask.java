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
		return HttpHelper.call(this.appConnect, "spend_amount?amount=" + this.appConnect.spendAmountValue + "&");
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleSpendResponse((String) result);
	}
}
