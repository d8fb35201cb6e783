/*
 * Listens for the reward broadcast and reads the currency name, amounts, order id, app id and app
 * name from its extras. When the app id matches the one this receiver was built with, it hands the
 * values to a ReceiveTask, which calls the ReceiveNotifier. Any exception while reading the extras
 * is swallowed.
 */
package com.evlarel.publisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityAdsReceiver extends BroadcastReceiver {
	ReceiveNotifier notifier;
	private ReceiveTask task;
	private String appId;

	public ActivityAdsReceiver(String appId, ReceiveNotifier notifier) {
		this.notifier = notifier;
		this.appId = appId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.datouniao.AdPublish.ActivityAdsApp")) {
			try {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					String currencyName = bundle.getString("currency_name");
					float receiveAmount = 0f;

					try {

						// Float.valueOf throws on a null or non-numeric string, and the catch
						// turns that into 0. For example, a missing receive_amount gives 0.0.
						receiveAmount = Float.valueOf(bundle.getString("receive_amount"));
					} catch (Exception ex) {
						receiveAmount = 0f;
					}

					float totalAmount = 0f;

					try {
						totalAmount = Float.valueOf(bundle.getString("total_amount"));

					} catch (Exception ex) {
						totalAmount = 0f;
					}

					String orderId = bundle.getString("server_orderid");

					String app_id = bundle.getString("app_id");

					String appName = bundle.getString("app_name");

					// Only broadcasts for this app id reach the callback, and the comparison
					// ignores case. A broadcast without app_id throws here and is dropped by the
					// outer catch.
					if (app_id.equalsIgnoreCase(appId)) {
						task = new ReceiveTask(this, currencyName, receiveAmount, totalAmount, orderId, appName);
						task.execute(new Void[0]);
					}
				}
			} catch (Exception ex) {

			}

		}
	}

}
