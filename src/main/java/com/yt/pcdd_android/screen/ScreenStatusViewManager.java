/*
 * Fills the time, AM/PM and date TextViews found in the given activity and keeps them current
 * through a receiver registered on the given context. The constructor registers the receiver and
 * draws once. unregisterComponent must be called before that context is destroyed, and only once,
 * since a second unregister throws IllegalArgumentException.
 */
package com.yt.pcdd_android.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.yt.pcdd_android.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 锁屏界面的时钟和日期：按系统的 12/24 小时制显示时间，每分钟和时间、时区改变时刷新
 */
public class ScreenStatusViewManager {
	private Context mContext;
	private TextView mTimeView;
	private TextView mAmPmView;
	private TextView mDateView;

	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTime();
		}
	};

	public ScreenStatusViewManager(Activity activity, Context context) {
		mContext = context;
		mTimeView = (TextView) activity.findViewById(R.id.time);
		mAmPmView = (TextView) activity.findViewById(R.id.am_pm);
		mDateView = (TextView) activity.findViewById(R.id.date);
		IntentFilter filter = new IntentFilter();
		// TIME_TICK arrives once a minute and only reaches receivers registered in code; the other
		// two actions catch manual clock and time zone changes.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		mContext.registerReceiver(mTimeReceiver, filter);
		refreshTime();
	}

	private void refreshTime() {
		Calendar now = Calendar.getInstance();
		if (DateFormat.is24HourFormat(mContext)) {
			mTimeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now.getTime()));
			mAmPmView.setVisibility(View.GONE);
		} else {
			// In 12-hour mode, 14:05 shows as "2:05", with 下午 in the separate AM/PM view.
			mTimeView.setText(new SimpleDateFormat("h:mm", Locale.getDefault()).format(now.getTime()));
			mAmPmView.setText(now.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午");
			mAmPmView.setVisibility(View.VISIBLE);
		}
		// Locale.CHINA makes the weekday name Chinese whatever the device language.
		mDateView.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now.getTime()));
	}

	public void unregisterComponent() {
		mContext.unregisterReceiver(mTimeReceiver);
	}
}
