/*
 * Loads an image into an ImageView through two cache levels shared by all instances. A memory hit
 * is applied at once on the calling thread. Otherwise a new thread tries the SD-card file, then
 * the network, and writes a fresh download to the file. It then stores the bitmap in memory and
 * posts it to the view. When every source fails, the view is left untouched.
 */
package com.yt.pcdd_android.controls.imgcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 异步加载图片：先查内存缓存，再查 SD 卡上的缓存文件，都没有时在后台线程下载，
 * 下载后存入两级缓存，并在主线程显示到 ImageView 上。
 */
public class AsyncBitmapLoaderSD {
	/** 所有实例共用的内存缓存 */
	private static final MemoryCache memoryCache = new MemoryCache();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final ImageView imageView, final String imageURL) {
		Bitmap bitmap = memoryCache.get(imageURL);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final File file = getCacheFile(imageURL);
		new Thread() {
			@Override
			public void run() {
				Bitmap loaded = null;
				// A file that exists but does not decode gives null, and the code falls through to
				// a download.
				if (file != null && file.exists()) {
					loaded = BitmapFactory.decodeFile(file.getPath());
				}
				if (loaded == null) {
					try {
						loaded = ImageLoader.getBitmapFromUrl(imageURL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (loaded != null && file != null) {
						saveFile(loaded, file);
					}
				}
				if (loaded != null) {
					memoryCache.put(imageURL, loaded);
					final Bitmap result = loaded;
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(result);
						}
					});
				}
			}
		}.start();
	}

	/** SD 卡上的缓存文件，没有 SD 卡时返回 null */
	private File getCacheFile(String imageURL) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ddz_img_cache");
		// The file name is the URL's hashCode in hex, so the same URL always maps to the same
		// file.
		return new File(dir, Integer.toHexString(imageURL.hashCode()));
	}

	private void saveFile(Bitmap bitmap, File file) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
