/*
 * Receives the background result on the main thread; the value may be null.
 */
package com.yt.pcdd_android.controls.asynctask;

/**
 * 后台线程结束后在主线程中回调
 */
public interface Callback<T> {
	public void onCallback(final T pCallbackValue);
}
