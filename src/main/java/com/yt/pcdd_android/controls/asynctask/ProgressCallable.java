/*
 * Background work that gets a listener for progress updates and returns the result.
 */
package com.yt.pcdd_android.controls.asynctask;

/**
 * 在后台线程中执行并报告进度的方法体
 */
public interface ProgressCallable<T> {
	public T call(final IProgressListener pProgressListener) throws Exception;
}
