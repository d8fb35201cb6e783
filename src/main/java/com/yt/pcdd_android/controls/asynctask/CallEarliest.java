/*
 * Runs first on the caller's thread; anything it throws is logged, not rethrown.
 */
package com.yt.pcdd_android.controls.asynctask;

/**
 * 异步任务开始前执行（在调用doAsync的线程中）
 */
public interface CallEarliest<T> {
	public void onCallEarliest() throws Exception;
}
