/*
 * Lets the host react to ad web view events: close, errors, load start and end, progress, refresh
 * and fetched URL results.
 */
package com.evlarel.publisher.webview;

public interface WebCallback {
	
    void onClose();

    void onError(int errorCode, String description, String failingUrl);

    void onLoadStarted();

    void onLoadingChanged(boolean loading, String message);

    void onProgress(int progress);

    void onRefresh();

    void onUrlResult(String url, String content);
}
