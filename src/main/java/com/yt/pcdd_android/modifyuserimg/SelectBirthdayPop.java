/*
 * Shows a full-screen date-picker popup and reports the user's choice to a caller-supplied
 * Handler. showPopup builds the view once and then binds the three buttons to the handler passed
 * in on every show, so messages go to the most recent handler. Cancel sends REFRESH (0), confirm
 * sends what 1 with year, month and day in a Bundle, and clear sends CLEAR_IT (2). Each button
 * then dismisses the popup.
 */
package com.yt.pcdd_android.modifyuserimg;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.yt.pcdd_android.activity.R;

public class SelectBirthdayPop{
	private PopupWindow popWindow;// 弹出窗体
	private Activity mActivity;
	//**************取消、确定、清除*********************
	private TextView cancel,ensure,clearit;
	private DatePicker datePicker ;
	//**************消息类型*******************
	public static final int REFRESH = 0;
	public static final int CLEAR_IT = 2;

	/** * 构造方法 * @param activity 所属的Activity */
	public SelectBirthdayPop(Activity activity) {
		mActivity = activity;
	}
	/** * 显示popupWindow * @param parent */
	public void showPopup(View parent, final Handler mLoadhandler) {
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_selectbirthdaypop, null);
			cancel = (TextView)view.findViewById(R.id.cancel);
			ensure = (TextView)view.findViewById(R.id.ensure);
			clearit = (TextView)view.findViewById(R.id.clearit);
			datePicker = (DatePicker)view.findViewById(R.id.datePicker);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
		bindClickEvent(mLoadhandler);
	}
	/**
	 * 绑定点击事件
	 */
	private void bindClickEvent(final Handler handler){
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is only queued here, so the handler runs it after this click returns
				// and after the dismiss below.
				handler.sendEmptyMessage(REFRESH);
				popWindow.dismiss();
			}
		});
		ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("year", datePicker.getYear());
				// DatePicker months are zero-based, so January arrives as 0 and the receiver must
				// add 1 to display it.
				bundle.putInt("month", datePicker.getMonth());
				bundle.putInt("day", datePicker.getDayOfMonth());
				message.setData(bundle);
				// The literal 1 sits between REFRESH (0) and CLEAR_IT (2), so the handler can tell
				// all three actions apart by what.
				message.what = 1;
				handler.sendMessage(message);
				popWindow.dismiss();
			}
		});
		clearit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(CLEAR_IT);
				popWindow.dismiss();
			}
		});
	}
}
