/*
 * Checks the thread each of doAsync's three stages runs on: the first on the caller before doAsync
 * returns, the second in the background, and the callback on the main looper's thread with the
 * second stage's return value. The stages write shared fields from different threads, hence the
 * synchronized list and the volatile result.
 */
package com.yt.pcdd_android.controls.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskUtilsTest {
	private final List<String> order = Collections.synchronizedList(new ArrayList<String>());
	private final Thread[] threads = new Thread[3];
	private volatile String result;

	/**
	 * Records the order and thread of each stage; the callback sets result last, so a non-null
	 * result means all three have run.
	 */
	private void start() {
		AsyncTaskUtils.<String>doAsync(() -> {
			order.add("early");
			threads[0] = Thread.currentThread();
		}, () -> {
			order.add("call");
			threads[1] = Thread.currentThread();
			return "ok";
		}, value -> {
			order.add("callback");
			threads[2] = Thread.currentThread();
			result = value;
		});
	}

	/**
	 * Polls for up to 500 × 10 ms, about five seconds, idling the main looper each round so a
	 * callback posted to it can run.
	 */
	private void awaitCallback() throws InterruptedException {
		for (int i = 0; i < 500 && result == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void earlyOnCallerThenCallInBackgroundThenCallbackOnMain() throws Exception {
		Thread main = Thread.currentThread();
		start();
		assertEquals("early", order.get(0));
		awaitCallback();
		assertEquals("ok", result);
		assertEquals(List.of("early", "call", "callback"), order);
		assertSame(main, threads[0]);
		assertNotSame(main, threads[1]);
		assertSame(main, threads[2]);
	}

	@Test
	public void callbackReachesMainLooperFromLooperlessThread() throws Exception {
		// A bare Thread has no Looper, yet the callback still arrives on the main looper's thread.
		Thread caller = new Thread(this::start);
		caller.start();
		caller.join();
		awaitCallback();
		assertEquals("ok", result);
		assertSame(caller, threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[2]);
	}
}
