/*
 * Wraps an LruCache whose capacity is one eighth of the heap limit in bytes. sizeOf counts bytes
 * as well, so a 64 MB limit holds about 8 MB of bitmaps.
 */
package com.yt.pcdd_android.controls.imgcache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存，最多占用八分之一的可用内存，超出时先丢弃最久未用的图片
 */
public class MemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, bitmap);
	}
}
