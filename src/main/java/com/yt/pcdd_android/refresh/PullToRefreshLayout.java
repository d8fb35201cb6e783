/*
 * Scrolls the whole layout to reveal a header above or a footer below the content, driven by a
 * four-state machine (INIT, REFRESHING, LOADING, DONE) in dispatchTouchEvent. pullY mirrors the
 * negated scroll offset, and computeScroll keeps it in step during animations. A release past
 * refreshDist fires the listener and parks the layout at the header or footer. A finish call then
 * shows the result for one second and scrolls back to 0.
 */
package com.yt.pcdd_android.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。内容视图是布局里的子视图；头部和底部在代码里建立，
 * 分别放在内容的上方和下方，拉动时整个布局随手指滚动。
 * 内容实现 Pullable 时由它决定能否拉动，否则内容滚到顶部时可以下拉，不能上拉。
 */
public class PullToRefreshLayout extends RelativeLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	/** 手指移动距离与布局移动距离之比 */
	private static final float RATIO = 2;
	/** 显示刷新/加载结果的时间 */
	private static final int SHOW_RESULT_TIME = 1000;
	private static final int SCROLL_TIME = 300;

	private int state = INIT;
	private OnRefreshListener mListener;
	private final TextView headView;
	private final TextView loadView;
	/** 头部和底部的高度，也是触发刷新/加载要拉过的距离 */
	private final int refreshDist;
	/** 拉动距离：正数为下拉，负数为上拉 */
	private float pullY = 0;
	private float lastY;
	private boolean isPulling = false;
	private final Scroller scroller;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
		// These two views are added in the constructor, before any XML children, so they are the
		// first children; getContentView skips them by identity.
		headView = createStateView(context, "下拉刷新");
		loadView = createStateView(context, "上拉加载更多");
	}

	private TextView createStateView(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新完毕，显示结果后收回头部
	 *
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * 加载完毕，显示结果后收回底部
	 *
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void loadmoreFinish(int refreshResult) {
		loadView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		// DONE blocks new pulls until the delayed reset. Both texts are reset whichever finish was
		// called.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				headView.setText("下拉刷新");
				loadView.setText("上拉加载更多");
				scrollBack();
			}
		}, SHOW_RESULT_TIME);
	}

	/** 收回到当前状态的位置：刷新中停在头部高度，加载中停在底部高度，否则回到原位 */
	private void scrollBack() {
		// Example: with refreshDist 180, state REFRESHING scrolls to -180 and shows the whole
		// header. After a finish the state is INIT and the target is 0.
		int target = state == REFRESHING ? -refreshDist : state == LOADING ? refreshDist : 0;
		scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), SCROLL_TIME);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			// Keeps pullY equal to the negated scroll offset, so a drag that starts mid-animation
			// continues from where the layout is.
			pullY = -scroller.getCurrY();
			postInvalidate();
		}
	}

	/** 内容视图：代码里加的头部和底部之外的第一个子视图 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != loadView) {
				return child;
			}
		}
		return null;
	}

	private boolean canPullDown() {
		View content = getContentView();
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		// Without Pullable, a missing content view or one that cannot scroll further up allows a
		// pull-down. A pull-up needs Pullable.
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View content = getContentView();
		return content instanceof Pullable && ((Pullable) content).canPullUp();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 头部在内容上方，底部在内容下方，只有拉动时才露出来
		headView.layout(0, -refreshDist, r - l, 0);
		loadView.layout(0, b - t, r - l, b - t + refreshDist);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			// Stops any scroll-back so the finger takes over at the current offset.
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved, so a 400 px drag moves the layout 200 px.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			if (state == DONE) {
				break;
			}
			// A pull-down starts only from rest, moving down, outside LOADING and when canPullDown
			// allows it. Once started it continues and is clamped at 0, so reversing stops at the
			// origin instead of turning into a pull-up. The pull-up branch mirrors this.
			if (pullY > 0 || (pullY == 0 && dy > 0 && state != LOADING && canPullDown())) {
				pullY = Math.max(0, pullY + dy);
			} else if (pullY < 0 || (pullY == 0 && dy < 0 && state != REFRESHING && canPullUp())) {
				pullY = Math.min(0, pullY + dy);
			} else {
				break;
			}
			isPulling = true;
			scrollTo(0, (int) -pullY);
			// Texts change only in INIT, so a pull during a refresh or load keeps the in-progress
			// text.
			if (state == INIT) {
				if (pullY > 0) {
					headView.setText(pullY >= refreshDist ? "释放立即刷新" : "下拉刷新");
				} else {
					loadView.setText(-pullY >= refreshDist ? "释放立即加载" : "上拉加载更多");
				}
			}
			// 拉动时内容不跟着滚动
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isPulling) {
				break;
			}
			isPulling = false;
			// Example: with refreshDist 180, a release at pullY 200 moves to REFRESHING and calls
			// onRefresh. A release at 150 triggers nothing, and scrollBack returns the layout to
			// 0.
			if (state == INIT && pullY >= refreshDist) {
				state = REFRESHING;
				headView.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == INIT && -pullY >= refreshDist) {
				state = LOADING;
				loadView.setText("正在加载...");
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			scrollBack();
			// 拉动过的手势不再当作点击交给内容
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新、加载回调接口
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
