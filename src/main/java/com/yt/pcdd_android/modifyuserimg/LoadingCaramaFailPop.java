/*
 * Shows a full-screen popup from a failure layout whose one confirm button dismisses it. showPopup
 * inflates the view on its first call and reuses it afterwards, reapplying the window settings and
 * the click listener each time, and onClick ignores any id other than that button's.
 */
package com.yt.pcdd_android.modifyuserimg;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.yt.pcdd_android.activity.R;

public class LoadingCaramaFailPop implements OnClickListener{
	private PopupWindow popWindow;// 弹出窗体
	private Activity mActivity;
	//**************确定*********************
	private Button btn_ensure;
	//**************请求状态*******************
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/** * 构造方法 * @param activity 所属的Activity */
	public LoadingCaramaFailPop(Activity activity) {
		mActivity = activity;
	}
	/** * 显示popupWindow * @param parent */
	public void showPopup(View parent) {
		// Inflation and window creation happen only on the first call; the window fills both width
		// and height, so it covers the whole parent window.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_uploaduserimg_fail, null);
			btn_ensure = (Button)view.findViewById(R.id.btn_ensure);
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
		// The listener is set again on each show, so the button works on every display of the
		// reused window.
		btn_ensure.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure://确定
			popWindow.dismiss();
			break;
		default:
			break;
		}
	}


}
