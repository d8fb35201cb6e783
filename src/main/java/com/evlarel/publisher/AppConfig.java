package com.evlarel.publisher;

import android.content.Context;

public class AppConfig {
	private Context ctx;
	private String appID;
	private String secretKey;
	private String clientUserID;
	private ReceiveNotifier receiveNotifier;

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getClientUserID() {
		return clientUserID;
	}

	public void setClientUserID(String clientUserID) {
		this.clientUserID = clientUserID;
	}

	public ReceiveNotifier getReceiveNotifier() {
		return receiveNotifier;
	}
}
