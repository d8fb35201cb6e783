package com.evlarel.publisher.webview;

public interface WebCallback {
	
    void onClose();

    void onError(int i, String str, String str2);

    void onLoadStarted();

    void onLoadingChanged(boolean loading, String message);

    void onProgress(int progress);

    void onRefresh();

    void onUrlResult(String url, String content);
}
