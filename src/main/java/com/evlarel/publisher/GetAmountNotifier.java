package com.evlarel.publisher;

public interface GetAmountNotifier {
	void GetAmountResponse(String currencyName, float amount);
}
