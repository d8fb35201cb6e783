/*
 * Logs under tag "pcdd" with the value appended directly to msg, so d("cost ", 12) logs "cost 12";
 * msg must carry its own separator.
 */
package com.yt.pcdd_android.tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

import android.util.Log;

/**
 * 锁屏性能日志（时间戳或耗时毫秒数）
 */
public class MyLog {
	private static final String TAG = "pcdd";
	public static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public static void d(String msg, long value) {
		Log.d(TAG, msg + value);
	}
}
