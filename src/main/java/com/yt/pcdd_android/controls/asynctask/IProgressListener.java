/*
 * The worker reports progress here; each call is posted to the main thread.
 */
package com.yt.pcdd_android.controls.asynctask;

/**
 * 后台任务报告进度（0-100）
 */
public interface IProgressListener {
	public void onProgressChanged(final int pProgress);
}
