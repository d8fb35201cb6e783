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
		return HttpHelper.call(this.appConnect, "add_amount?amount=" + this.appConnect.addAmountValue + "&");
	}

	@Override
	protected void onPostExecute(Object result) {
		this.appConnect.handleAddResponse((String) result);
	}
}
