/*
 * Opens the URL with 10-second connect and read timeouts, decodes the stream with BitmapFactory,
 * and closes the stream in finally even when decoding throws.
 */
package com.yt.pcdd_android.controls.imgcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 从网址下载图片
 */
public class ImageLoader {
	/**
	 * 下载并解码图片，不是图片时返回 null；网络错误时抛出异常
	 */
	public static Bitmap getBitmapFromUrl(String url) throws Exception {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream is = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
}
