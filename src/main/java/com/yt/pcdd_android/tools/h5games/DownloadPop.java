/*
 * Full-screen loading popup shown while the game plugin downloads or updates. The PopupWindow is
 * static and inflated only once, so later instances reuse the first one's view. Each showPopup
 * call stores its caller's handler and rebinds the cancel button to the current instance. Cancel
 * sends message 0 to that handler and closes the popup. Completion callbacks close it from outside
 * by sending 0 to the static handler.
 */
package com.yt.pcdd_android.tools.h5games;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.pcdd_android.activity.R;

/**
 * 动态加载H5游戏POP 
 */
public class DownloadPop implements View.OnClickListener {

	private TextView messageTextView;
	private ProgressBar progressBar;

	private Activity mActivity;

	private Button btn_cancel;

	private Handler mHandler;

	/**
	 * Shared by all instances; its content view is the one inflated on the first showPopup.
	 */
	private static PopupWindow popWindow;

	/**
	 * Static, so callers that hold no DownloadPop instance can close the popup by sending message
	 * 0.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			case 0:
				if(popWindow!=null){
					popWindow.dismiss();
				}
				break;
			}
		}
	};

	public DownloadPop(Activity activity) {
		this.mActivity = activity;
	}


	public void showPopup(View v,String message,Handler handler){
		mHandler = handler;
		// Only the first call inflates the view, so on later instances the message text is not
		// applied and progressBar, messageTextView and btn_cancel stay null.
		if(popWindow == null){
			LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view =inflater.inflate(R.layout.activity_dldownloadsdk,null);
			progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
			messageTextView=(TextView) view.findViewById(R.id.messageTextView);
			if(!TextUtils.isEmpty(message)){
				messageTextView.setText(message);
			}
			btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		// Rebinding makes the click reach this instance, whose mHandler belongs to the current
		// download or update.
		popWindow.getContentView().findViewById(R.id.btn_cancel).setOnClickListener(this);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);

		popWindow.setBackgroundDrawable(new BitmapDrawable());    
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The window is MATCH_PARENT in both directions, so anchoring it at the bottom of v's
		// window covers the whole screen.
		popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
			@Override
			public void onDismiss() {
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			// Requires that showPopup ran first; otherwise mHandler is null.
			mHandler.sendEmptyMessage(0);
			popWindow.dismiss();
			break;
		}
	}

}
