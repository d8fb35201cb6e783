/*
 * Downloads each URL in the list, in order, on a new background thread into one directory, and
 * stops at the first error. Both listener calls come from that background thread, so a listener
 * that touches views must switch to the main thread itself. Files written before a failure are
 * left in place.
 */
package com.yt.pcdd_android.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import android.util.Log;

/**
 * 在后台线程中把一组地址依次下载到目录，全部成功后onFinish，否则onFailed
 */
public class DownLoadUtil {
	private String dirPath;
	private List urls;
	private DownloadStateListener listener;

	public interface DownloadStateListener {
		public void onFinish();

		public void onFailed();
	}

	public DownLoadUtil(String dirPath, List urls, DownloadStateListener listener) {
		this.dirPath = dirPath;
		this.urls = urls;
		this.listener = listener;
	}

	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				File dir = new File(dirPath);
				dir.mkdirs();
				try {
					for (int i = 0; i < urls.size(); i++) {
						String url = String.valueOf(urls.get(i));
						download(url, new File(dir, i + "_" + fileName(url)));
					}
				} catch (Exception e) {
					Log.e("DownLoadUtil", "download failed", e);
					listener.onFailed();
					return;
				}
				listener.onFinish();
			}
		}.start();
	}

	private static String fileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		return q >= 0 ? name.substring(0, q) : name;
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// HttpURLConnection throws here for HTTP error statuses, which ends the loop and reports
		// onFailed.
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}
}
