/*
 * Background task that delivers one reward broadcast to the receiver's notifier. The values are
 * copied in at construction, and doInBackground calls notifyReceiver.
 */
package com.evlarel.publisher;

import android.os.AsyncTask;

class ReceiveTask extends AsyncTask {
	private String orderId;
	private float receiveAmount;
	private float totalAmount;
	private String currency;
	private String appName;
	final ActivityAdsReceiver owner;

	public ReceiveTask(ActivityAdsReceiver owner, String currencyName, float receiveAmount, float totalAmount,
			String orderId, String appName) {

		super();
		this.owner = owner;

		this.currency = currencyName;

		this.receiveAmount = receiveAmount;

		this.totalAmount = totalAmount;

		this.orderId = orderId;

		this.appName = appName;
	}

	/**
	 * Calls GetReceiveResponse on the task's worker thread, not the main thread, so a notifier
	 * that touches views must switch threads. It does nothing when the notifier is null and
	 * returns false in every case.
	 */
	protected Boolean notifyReceiver(Void... noUse) {
		if (this.owner.notifier != null) {
			owner.notifier.GetReceiveResponse(this.currency, this.receiveAmount, this.totalAmount, this.orderId,
					this.appName);
		}

		return false;
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		return notifyReceiver((Void[]) args);
	}
}
