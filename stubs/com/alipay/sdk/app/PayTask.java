/*
 * pay makes no payment through Alipay: it records the order and returns the status at once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt here): no payment is made. pay answers in the
 * result form the app parses (resultStatus={..};memo={..};result={..}) and answers unpaid (6001, cancelled by the
 * user) unless a test's own call to answer() sets another status.
 */
public class PayTask {
	private static volatile String status;
	/** the order info of the last pay call */
	public static volatile String lastOrder;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		String s = status == null ? "6001" : status;
		return "resultStatus={" + s + "};memo={" + (s.equals("6001") ? "用户取消" : "") + "};result={" + orderInfo + "}";
	}

	/** For tests: the status the next payments answer (null: unpaid again). */
	public static void answer(String resultStatus) {
		status = resultStatus;
	}
}
