/*
 * Callback that receives the currency name, amount received, total, server order id and app name
 * from a reward broadcast.
 */
package com.evlarel.publisher;

public interface ReceiveNotifier {
	void GetReceiveResponse(String currencyName, float subAmount, float totalAccount,
			String serverOrderId, String appName);
}
