/*
 * Background work whose return value goes to Callback; an exception suppresses the callback.
 */
package com.yt.pcdd_android.controls.asynctask;

/**
 * 在后台线程中执行的方法体
 */
public interface Callable<T> {
	public T call() throws Exception;
}
