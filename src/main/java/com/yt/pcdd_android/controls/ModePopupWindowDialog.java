/*
 * Builds a popup with a title above a ListView of strings and wires a button to show it at the
 * center of the screen. The constructor only stores the activity, width and button. create must
 * run before the button does anything, and getPopupWindow returns null until then. Item clicks go
 * straight to the caller's listener, which must dismiss the popup itself.
 */
package com.yt.pcdd_android.controls;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 模式选择弹出框：点击按钮后弹出带标题的选项列表，选中项交给调用者处理（调用者自己关闭弹框）。
 */
public class ModePopupWindowDialog {
	private Activity mActivity;
	private int mWidth;
	private View mButton;
	private PopupWindow mPopupWindow;

	/**
	 * @param activity 所在界面
	 * @param width 弹框宽度（像素）
	 * @param button 点击后弹出选项的按钮
	 */
	public ModePopupWindowDialog(Activity activity, int width, View button) {
		mActivity = activity;
		mWidth = width;
		mButton = button;
	}

	/**
	 * 建立弹框并绑定到按钮的点击
	 *
	 * @param items 选项
	 * @param listener 选项点击事件
	 * @param title 标题
	 */
	public void create(String[] items, AdapterView.OnItemClickListener listener, String title) {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(mActivity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 20, 0, 20);
		layout.addView(titleView);
		ListView listView = new ListView(mActivity);
		// The ListView has no header, so the position passed to the listener is the index into
		// items.
		listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(listener);
		layout.addView(listView);

		// The last argument makes the popup focusable, so it receives key events such as back.
		mPopupWindow = new PopupWindow(layout, mWidth, LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击弹框外或返回键才会关闭弹框
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mPopupWindow.setOutsideTouchable(true);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click shows the popup built by the most recent create call.
				mPopupWindow.showAtLocation(mButton, Gravity.CENTER, 0, 0);
			}
		});
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
}
