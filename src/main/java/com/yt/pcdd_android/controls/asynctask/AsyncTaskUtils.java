/*
 * Runs work on a shared cached thread pool and delivers results to the main thread through one
 * Handler on the main looper. Both entry points first run onCallEarliest on the calling thread,
 * log any exception it throws and carry on, then submit the callable. doProgressAsync also shows a
 * ProgressDialog, fed by progress updates and dismissed before the callback runs.
 */
package com.yt.pcdd_android.controls.asynctask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 异步任务：onCallEarliest在调用线程执行，call在后台线程执行，onCallback投递到主线程执行。
 * 调用线程可以没有Looper（服务中的线程也会调用）。
 */
public class AsyncTaskUtils {
	private static final String TAG = "AsyncTaskUtils";
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static <T> void doAsync(final CallEarliest<T> pCallEarliest, final Callable<T> pCallable, final Callback<T> pCallback) {
		callEarliest(pCallEarliest);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If call throws, the exception is only logged and onCallback never runs. A
					// null result is still delivered.
					postCallback(pCallback, pCallable.call());
				} catch (Exception e) {
					Log.e(TAG, "call failed", e);
				}
			}
		});
	}

	public static <T> void doProgressAsync(final Context pContext, final int styleID, final int pTitleResID, final int pMessageResID,
			final CallEarliest<T> pCallEarliest, final ProgressCallable<T> pCallable, final Callback<T> pCallback) {
		// Resolves both string resources on the calling thread, then delegates.
		doProgressAsync(pContext, styleID, pContext.getString(pTitleResID), pContext.getString(pMessageResID),
				pCallEarliest, pCallable, pCallback);
	}

	/**
	 * 显示进度对话框（styleID为ProgressDialog.STYLE_SPINNER或STYLE_HORIZONTAL），任务结束后关闭再回调
	 */
	public static <T> void doProgressAsync(final Context pContext, final int styleID, final String pTitle, final String pMessage,
			final CallEarliest<T> pCallEarliest, final ProgressCallable<T> pCallable, final Callback<T> pCallback) {
		// The dialog is built and shown on the calling thread, so this overload needs a thread
		// where a Dialog can be created, normally the main thread with an Activity context.
		final ProgressDialog pd = new ProgressDialog(pContext);
		pd.setProgressStyle(styleID);
		pd.setTitle(pTitle);
		pd.setMessage(pMessage);
		pd.setIndeterminate(false);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.show();
		callEarliest(pCallEarliest);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				boolean ok = false;
				try {
					result = pCallable.call(new IProgressListener() {
						@Override
						public void onProgressChanged(final int pProgress) {
							// Each progress report is posted on its own. With setMax(100), a value
							// of 50 fills half the bar.
							MAIN_HANDLER.post(new Runnable() {
								@Override
								public void run() {
									pd.setProgress(pProgress);
								}
							});
						}
					});
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "call failed", e);
				}
				final boolean success = ok;
				final T value = result;
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Dismissing first means the dialog goes away even when the task
							// failed. A dismiss error is logged so that the callback still runs.
							pd.dismiss();
						} catch (Exception e) {
							Log.e(TAG, "dismiss failed", e);
						}
						if (success) {
							pCallback.onCallback(value);
						}
					}
				});
			}
		});
	}

	private static <T> void callEarliest(final CallEarliest<T> pCallEarliest) {
		try {
			pCallEarliest.onCallEarliest();
		} catch (Exception e) {
			Log.e(TAG, "onCallEarliest failed", e);
		}
	}

	private static <T> void postCallback(final Callback<T> pCallback, final T pValue) {
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				pCallback.onCallback(pValue);
			}
		});
	}
}
