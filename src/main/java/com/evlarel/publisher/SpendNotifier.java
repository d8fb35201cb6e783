package com.evlarel.publisher;

public interface SpendNotifier {
	void GetSpendResponse(String currencyName, float amount);

	void GetSpendResponseFailed(String errorMsg);
}
