/*
 * Pulls a PullToRefreshLayout that wraps a plain View using one-move touch gestures and counts
 * refresh callbacks, checking the pull threshold, that a pull during a refresh is ignored, and
 * that refreshFinish resets the layout. onLoadMore throws, so a pull up that reached load more
 * would fail the test.
 */
package com.yt.pcdd_android.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
	private int refreshes;

	/**
	 * One gesture starting at y=100: down, a single move to distance, then up there; positive
	 * distances pull down.
	 */
	private static void pull(PullToRefreshLayout layout, float distance) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100 + distance, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100 + distance, 0));
	}

	@Test
	public void pullPastThresholdRefreshesOnceAndFinishResets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshLayout layout = new PullToRefreshLayout(activity);
		layout.addView(new View(activity));
		activity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				refreshes++;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				throw new AssertionError("a plain content view offers no load more");
			}
		});
		// 60 dp in pixels, scaled by the display density, e.g. 60 at density 1; pulls of 4 × this
		// are far enough to refresh.
		float threshold = 60 * layout.getResources().getDisplayMetrics().density;

		pull(layout, threshold); // half the finger distance: short of the threshold
		assertEquals(0, refreshes);
		pull(layout, -4 * threshold);
		assertEquals(0, refreshes);
		pull(layout, 4 * threshold);
		assertEquals(1, refreshes);
		pull(layout, 4 * threshold); // still refreshing
		assertEquals(1, refreshes);

		// SUCCEED starts the finishing sequence; idling 1500 ms lets its delayed steps run, and
		// computeScroll settles the scroll to 0, after which a new pull refreshes again.
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		layout.computeScroll();
		assertEquals(0, layout.getScrollY());
		pull(layout, 4 * threshold);
		assertEquals(2, refreshes);
	}
}
