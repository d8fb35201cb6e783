/*
 * Drives XListView's pull gestures with synthetic touch events on a laid-out 480×800 list of three
 * rows and counts how often the listener's refresh and load-more callbacks fire. Each callback
 * fires once per qualifying gesture and not again until stopRefresh or stopLoadMore resets the
 * list.
 */
package com.yt.pcdd_android.controls.listview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	private int refreshes, loads;

	/**
	 * Measuring and laying out gives the list and its header real sizes, which the pull distances
	 * below are judged against.
	 */
	@Before
	public void setUp() {
		list = new XListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * One gesture starting at y=400: down, a move halfway, a move to the full distance, then up
	 * there; negative distances drag up, positive ones down.
	 */
	private void drag(float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400 + distance / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400 + distance, 0));
	}

	@Test
	public void pullUpLoadsMoreOnlyWhenEnabledAndNotAlreadyLoading() {
		// Load more is off until setPullLoadEnable(true), so this first pull up counts nothing.
		drag(-300);
		assertEquals(0, loads);
		list.setPullLoadEnable(true);
		drag(-300);
		assertEquals(1, loads);
		drag(-300);
		assertEquals(1, loads);
		list.stopLoadMore();
		drag(-300);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}

	@Test
	public void pullDownPastTheHeaderRefreshesUntilStopped() {
		// A 60-pixel pull does not get past the header, so no refresh; 400 pixels does.
		drag(60);
		assertEquals(0, refreshes);
		drag(400);
		assertEquals(1, refreshes);
		drag(400);
		assertEquals(1, refreshes);
		list.stopRefresh();
		drag(400);
		assertEquals(2, refreshes);
	}
}
