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
		return HttpHelper.call(this.appConnect, "get_amount?");
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleGetAmountResponse((String) result);
	}
}
