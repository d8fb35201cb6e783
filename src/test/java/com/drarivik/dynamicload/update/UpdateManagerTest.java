/*
 * Runs UpdateManager and UpdateFile against the plugin files served at server.host and checks two
 * outcomes. A download that fails its MD5 check leaves neither the target nor the partial file
 * behind, and cancel blocks until the running download has stopped. Results arrive through
 * callbacks, so they are collected in a blocking queue or a copy-on-write list and read after
 * waiting.
 */
package com.drarivik.dynamicload.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.BaseSharedPreferences;
import com.yt.pcdd_android.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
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
		// Waits up to 20 seconds for the completion call, which must report failure with status
		// 1004.
		assertEquals("false 1004", results.poll(20, TimeUnit.SECONDS));
		assertFalse(dest.exists());
		assertFalse(temp.exists());
	}

	/**
	 * cancel stops a running download and returns only once it has stopped; a cancel after the end returns at once (the
	 * plugin manager cancels before each update).
	 */
	@Test
	public void cancelWaitsForTheDownloadToStop() throws Exception {
		AppEnvUtils.initialize(app);
		// Removes a partial file an earlier test may have left, so this download starts from the
		// first byte.
		new File(app.getFilesDir(), "update/dl/dl_dl.apk.temp").delete();
		List<String> events = new CopyOnWriteArrayList<String>();
		// One-element arrays let the lambdas and the anonymous observer reach values that are set
		// after they are created.
		Thread[] canceller = new Thread[1];
		UpdateFile[] file = new UpdateFile[1];
		file[0] = new UpdateFile(1, "{\"path\":\"" + server.host + "plugin/dl.apk\",\"md5\":\"\",\"size\":1}",
				new UpdateFile.IObserver() {
					@Override
					public void onUpdateFileStart() {
					}

					@Override
					public boolean onUpdateFileing(long readed, long total) {
						// Only the first progress call starts the cancel; later calls just return
						// true.
						if (canceller[0] == null) {
							canceller[0] = new Thread(() -> {
								file[0].cancel();
								events.add("cancel returned");
							});
							canceller[0].start();
							// the download goes on once the cancel waits for it (or has returned)
							waitFor("the cancel", () -> canceller[0].getState() == Thread.State.WAITING
									|| canceller[0].getState() == Thread.State.TERMINATED);
							events.add("download went on");
						}
						return true;
					}

					@Override
					public void onUpdateFileComplete(boolean ret, int errcode, String path) {
						events.add("complete " + ret + " " + errcode);
					}
				});
		file[0].run();
		canceller[0].join(20000);
		// The download went on before cancel returned, which shows that cancel waited; the cancel
		// and the failed completion may then come in either order.
		assertEquals("download went on", events.get(0));
		assertTrue(events.toString(), events.containsAll(List.of("cancel returned", "complete false 1")));

		// Once the download has ended, cancel must return within the 20 second join.
		Thread late = new Thread(() -> file[0].cancel());
		late.start();
		late.join(20000);
		assertFalse("a cancel after the end waits for nothing", late.isAlive());
	}
}
