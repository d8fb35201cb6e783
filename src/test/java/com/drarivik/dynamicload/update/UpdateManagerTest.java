package com.drarivik.dynamicload.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.BaseSharedPreferences;
import com.yt.pcdd_android.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UpdateManager against the stand-in's plugin update server: a download whose MD5 does not match the one the server
 * announces is thrown away.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends AppTestBase {
	@Test
	public void downloadWhoseMd5DoesNotMatchIsThrownAway() throws Exception {
		AppEnvUtils.initialize(app);
		BaseSharedPreferences.init(app);
		File dest = new File(app.getFilesDir(), "update.apk");
		// a stale partial download of another file: the download resumes after it, and the whole does not match
		File temp = new File(app.getFilesDir(), "update/dl/dl_dl.apk.temp");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "old".getBytes());

		BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		UpdateManager.getInstance().updateApk(dest.getPath(), true, new UpdateManager.IUpdateObserver() {
			@Override
			public void onUpdateStart() {
			}

			@Override
			public void onUpdateing(long readed, long total) {
			}

			@Override
			public void onUpdateComplete(boolean ret, int status) {
				results.add(ret + " " + status);
			}
		});
		assertEquals("false 1004", results.poll(20, TimeUnit.SECONDS));
		assertFalse(dest.exists());
		assertFalse(temp.exists());
	}
}
