/*
 * Adds a pull-to-refresh header and a pull-to-load footer to ListView. onTouchEvent resizes them
 * and one Scroller animates them back. A drag while the header row shows changes the header
 * container's height; a drag while the footer row shows changes the footer's bottom margin. On
 * release the size decides whether onRefresh or onLoadMore fires, and the owner must then call
 * stopRefresh or stopLoadMore.
 */
package com.yt.pcdd_android.controls.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 列表头（位置 0）在下拉时露出，拉过头部高度松手即刷新；打开上拉加载后，
 * 列表底部上拉超过 PULL_LOAD_MORE_DELTA 松手或点击底部即加载更多。
 */
public class XListView extends ListView {
	/** 手指移动距离与头部/底部变化距离之比 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private IXListViewListener mListViewListener;
	private final Scroller mScroller;
	private int mScrollBack;
	/**
	 * -1 marks that no gesture is in progress; onTouchEvent takes the current raw Y when it finds
	 * this value.
	 */
	private float mLastY = -1;

	// 列表头：外层随内层容器高度变化，容器里的内容固定高度并贴底
	private final LinearLayout mHeaderContainer;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部：上拉时增大底边距
	private final TextView mFooterHint;
	private final int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the header content is 120 px and the load threshold is 100 px.
		mHeaderViewHeight = (int) (60 * density);
		mPullLoadMoreDelta = (int) (50 * density);

		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		headerContent.addView(mHeaderHint);
		headerContent.addView(mHeaderTime);
		mHeaderContainer = new LinearLayout(context);
		// Bottom gravity keeps the fixed-height content at the container's lower edge, so a
		// growing container reveals it from the bottom up.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The header is added unselectable at position 0, which the getFirstVisiblePosition() == 0
		// test in onTouchEvent looks for. Its container starts at height 0, so it stays hidden
		// until pulled.
		addHeaderView(headerView, null, false);

		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footerView = new LinearLayout(context);
		footerView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density)));
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		addFooterView(footerView, null, false);
	}

	/**
	 * 打开或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears mPullLoading, so a load still in flight no longer blocks a new one.
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止刷新，收回列表头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新时间：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing up while the header is open stops at closed instead of going
		// negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterHint.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterHint.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterHint.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The float delta is truncated: a 1.5 px finger move becomes 0.83 and adds nothing.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			mHeaderHint.setText(getHeaderHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin((int) delta + getFooterBottomMargin());
		if (!mPullLoading) {
			mFooterHint.setText(getFooterBottomMargin() > mPullLoadMoreDelta ? "松开载入更多" : "查看更多");
		}
	}

	/** 收回列表头：刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// There is nothing to animate when the header is already closed. The same holds when a
		// refresh is running and the header is at or below its full height, so the header stays
		// where the finger let go.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller's y carries the height, and computeScroll applies it. At density 2, a
		// release at 150 px that starts a refresh animates from 150 to 120. A release at 100 px
		// animates from 100 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Stops a second onLoadMore while one is running, whether a click or a release triggers
		// it.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Dividing by 1.8 means a 90 px drag opens the header 50 px. The footer test uses
			// getCount() - 1, the footer row, because getCount includes header and footer. It
			// negates deltaY so that an upward drag grows the margin.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 第一项显示时下拉，露出列表头
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 最后一项显示时上拉，拉高底部
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// A refresh starts only past the full header height and only when none is running.
				// Setting mPullRefreshing before resetHeaderHeight makes that call stop at the
				// header height instead of 0.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getFooterBottomMargin() > 0) {
				// A load starts only past mPullLoadMoreDelta; the margin animates back to 0 either
				// way.
				if (getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset advances the shared Scroller. mScrollBack says whether its value is
		// a header height or a footer margin, and postInvalidate keeps frames coming until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 刷新、加载更多的回调接口
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
