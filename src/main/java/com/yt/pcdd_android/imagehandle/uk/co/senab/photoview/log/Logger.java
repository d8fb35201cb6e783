/*
 * Logging contract of five overloaded pairs, v, d, i, w and e, each taking a tag and a message,
 * with one overload adding a Throwable, and all returning an int.
 */
package com.yt.pcdd_android.imagehandle.uk.co.senab.photoview.log;

public interface Logger {
	
	public int v(String tag, String msg);
	public int v(String tag, String msg, Throwable tr);

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);

}
