/*
 * Draws the adapter's rows around currentItem, shifted by scrollingOffset, and turns finger drags
 * into changes of both. A drag feeds pixel deltas to doScroll, which moves currentItem one row for
 * each full row height of offset and keeps the remainder. On release, justify starts the Scroller,
 * and computeScroll replays its progress through the same doScroll until the offset is zero. Row
 * views are borrowed from the adapter into itemViews by visible slot and reused on every frame,
 * and all rows are taken to be as tall as item 0.
 */
package com.yt.pcdd_android.scarebuy.addressmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yt.pcdd_android.scarebuy.addressmanager.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示适配器的若干项，当前项在中间；上下拖动换项，松手后对齐到最近的一项。
 * 当前项改变时通知 OnWheelChangedListener，拖动开始和对齐结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of the snap animation started by justify.
	 */
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/** 各项相对居中位置的偏移，正数为向下拖动 */
	private int scrollingOffset = 0;
	/**
	 * Y of the previous touch event, so each ACTION_MOVE scrolls by the distance since the last
	 * event rather than since the press.
	 */
	private float lastTouchedY;
	private boolean isScrollingPerformed;
	private final Scroller scroller;
	/**
	 * Scroller Y at the previous computeScroll, so only the increment since then is passed to
	 * doScroll.
	 */
	private int lastScrollY;
	/** 取项视图时传给适配器的父视图，只用来生成布局参数 */
	private final LinearLayout itemsParent;
	/**
	 * Views indexed by visible slot, handed back to the adapter as convertView so it can rebind
	 * them instead of creating new ones.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		linePaint.setColor(Color.GRAY);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cleared so that views made by the previous adapter are not handed to the new one as
		// convertView; requestLayout then re-measures with the new row height.
		itemViews.clear();
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		// Only the measured height depends on this, hence requestLayout; onDraw draws visibleItems
		// / 2 + 1 rows on each side of the centre.
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（超出范围时取最近的一项），有变化时通知监听器
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps into 0..count-1: with 10 items, 15 becomes 9 and -2 becomes 0. Listeners are
		// called only when the index really changes, and they receive the old and new values.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// There is no duplicate check, so a listener added twice is called twice.
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 第 slot 个可见位置上第 index 项的视图，尽量复用上次的视图 */
	private View getItemView(int slot, int index) {
		View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view;
		// Indices before the first item or after the last one appear near the ends of the list,
		// and they get the adapter's empty row instead.
		if (index >= 0 && index < viewAdapter.getItemsCount()) {
			view = viewAdapter.getItem(index, convertView, itemsParent);
		} else {
			view = viewAdapter.getEmptyItem(convertView, itemsParent);
		}
		if (slot < itemViews.size()) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		// The width is forced to the wheel's own width and the height is left free, so the
		// measured height is the row's natural height.
		view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	/** 每一项的高度：取第一项视图的高度 */
	private int getItemHeight() {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return 0;
		}
		// This rebinds slot 0 to item 0 just to measure it; onDraw rebinds slot 0 again
		// afterwards.
		return getItemView(0, 0).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return;
		}
		// One extra row beyond half on each side means rows sliding in during a drag are already
		// drawn. Example: 5 visible items and 60 px rows in a 300 px view give half = 3, so seven
		// rows are drawn from currentItem - 3 to currentItem + 3. The first row's top is then 120
		// - 180 = -60, which puts the current row at 120 when the offset is 0.
		int half = visibleItems / 2 + 1;
		int top = (getHeight() - itemHeight) / 2 - half * itemHeight + scrollingOffset;
		for (int i = -half; i <= half; i++) {
			View view = getItemView(i + half, currentItem + i);
			// Each view is laid out at the origin and moved into place by translating the canvas,
			// since the views are not attached to this view.
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, top);
			view.draw(canvas);
			canvas.restore();
			top += itemHeight;
		}
		// 中间当前项的上下两条线
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even when disabled or empty consumes every event, so touches never fall
		// through to views below.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			// Stops a running snap so the new drag continues from the current offset.
			scroller.forceFinished(true);
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			doScroll((int) (event.getY() - lastTouchedY));
			lastTouchedY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel snaps to the nearest row, even when no move came first.
			justify();
			break;
		}
		return true;
	}

	/**
	 * 移动 delta 像素：每移过一项高度，当前项就换一项；到了两端不能再往外拖过半项
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int last = viewAdapter.getItemsCount() - 1;
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only full rows count. With 60 px rows,
		// currentItem 3 and offset 0, a delta of +130 gives 130 / 60 = 2, pos = 1 and a remaining
		// offset of 130 - 120 = 10. A positive offset (dragging down) moves toward lower indices.
		int pos = Math.max(0, Math.min(currentItem - scrollingOffset / itemHeight, last));
		scrollingOffset -= (currentItem - pos) * itemHeight;
		// At either end the offset may go at most half a row past the edge, so the blank rows
		// beyond are never pulled into the centre.
		if (pos == 0) {
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
		}
		if (pos == last) {
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
		}
		setCurrentItem(pos);
	}

	/** 松手后用 Scroller 对齐到最近的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		// Snaps to whichever row is nearer the centre. With 60 px rows, an offset of 40 scrolls 20
		// more so the row above takes the centre, while an offset of 20 scrolls back by 20. The
		// end rows skip this because doScroll already caps their offset at half a row.
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		// The Scroller runs from 0 to distance, and computeScroll feeds its progress into
		// doScroll.
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// Forcing zero drops any pixel left over from the integer steps, so the row rests
				// exactly centred.
				scrollingOffset = 0;
				finishScrolling();
			}
			postInvalidate();
		}
	}

	private void finishScrolling() {
		// Listeners hear finished only if they heard started, so a plain tap notifies nothing.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
