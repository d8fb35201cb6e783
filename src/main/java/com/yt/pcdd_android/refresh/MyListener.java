/*
 * Handles pull-to-refresh and load-more by waiting five seconds and then reporting success to the
 * layout. Each callback creates a Handler on the calling thread's looper and sends it an empty
 * delayed message, and the handler then calls the layout's matching finish method.
 */
package com.yt.pcdd_android.refresh;

import android.os.Handler;
import android.os.Message;

import com.yt.pcdd_android.refresh.PullToRefreshLayout.OnRefreshListener;

/**
 * 这里做好业务逻辑
 */
public class MyListener implements OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
