package com.yt.pcdd_android.controls.imgcache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AsyncBitmapLoaderSDTest {
	/**
	 * Null until the loader has set something, otherwise the bitmap inside the BitmapDrawable it
	 * set.
	 */
	private static Bitmap shown(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void downloadedBitmapIsServedFromMemoryAfterwards() throws Exception {
		File file = File.createTempFile("img", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = file.toURI().toString();

		AsyncBitmapLoaderSD loader = new AsyncBitmapLoaderSD();
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadBitmap(first, url);
		assertNull(shown(first)); // loaded in the background
		// Waits up to about five seconds, idling the main looper so the view update posted from
		// the background can run.
		for (int i = 0; i < 500 && shown(first) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(shown(first));

		// With the file deleted, a brand-new loader can only answer from memory, and it does so at
		// once: the same Bitmap object shows without any waiting or idling.
		assertTrue(file.delete());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		new AsyncBitmapLoaderSD().loadBitmap(second, url);
		assertSame(shown(first), shown(second));
	}
}
