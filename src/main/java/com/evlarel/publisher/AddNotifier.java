package com.evlarel.publisher;

public interface AddNotifier {
	void GetAddResponse(String currencyName, float amount);

	void GetAddResponseFailed(String errorMsg);
}
