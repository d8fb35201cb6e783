/*
 * Shows a bottom-anchored popup with cancel, camera and album buttons, and starts the chosen
 * picker from the host activity. showPopup inflates the layout once and reuses it, and onClick
 * dismisses the popup before calling takePicture or openAlbum. Both pickers start activities for
 * result with different request codes, so the host activity's onActivityResult must tell them
 * apart. The camera path also records the target file in static BaseActivity fields that the
 * result handler can read.
 */
package com.yt.pcdd_android.modifyuserimg;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.R;

import java.io.File;

public class CamaraPop implements OnClickListener{
	private PopupWindow popWindow;// 弹出窗体
	private Activity mActivity;
	//**************取消*********************
	private Button btn_cancel;
	//**************拍照*********************
	private Button btn_camara;
	//**************相册*********************
	private Button btn_photo;

	//**************请求状态*******************
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	/**
	 * Request codes seen by the host activity's onActivityResult: 200 after an album pick, 100
	 * after a camera capture.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/** * 构造方法 * @param activity 所属的Activity */
	public CamaraPop(Activity activity) {
		mActivity = activity;
	}
	/** * 显示popupWindow * @param parent */
	public void showPopup(View parent, final Handler mLoadhandler) {
		// The view tree and window are built only on the first call; later calls reuse them and
		// only reapply the window settings below.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_dialog_change_icon, null);
			btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
			btn_camara = (Button)view.findViewById(R.id.btn_camara);
			btn_photo = (Button)view.findViewById(R.id.btn_photo);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		// A non-null background drawable is what lets a PopupWindow react to the back key on older
		// platform versions.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
		// Listeners are reattached on every show and all route into onClick, which switches on the
		// button id.
		btn_camara.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel://取消
			popWindow.dismiss();
			break;
		case R.id.btn_camara://拍照
			// The popup is dismissed before the picker activity starts, so it is gone when the
			// user returns.
			popWindow.dismiss();
			takePicture();
			break;
		case R.id.btn_photo://相册
			popWindow.dismiss();
			openAlbum();
			break;
		default:
			break;
		}
	}
	/**
	 * 打开相册
	 */
	public void openAlbum(){
		Intent intent = new Intent();
		intent.setType("image/*");     // 类型
		intent.setAction(Intent.ACTION_GET_CONTENT);  // 动作
		// The picked image's content URI comes back in the result intent under request code 200.
		mActivity.startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	/**
	 * 拍照
	 */
	public void takePicture(){
		Log.d("paizhao", "take photo....");
		// Capture runs only when external storage is mounted; otherwise it logs and nothing is
		// launched.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!outDir.exists()) outDir.mkdirs();
			// The file is named by the current time in milliseconds plus .jpg, so each capture
			// gets a new file. The camera writes to the EXTRA_OUTPUT location, so the File and its
			// absolute path are kept in BaseActivity where the handler for request code 100 can
			// find the photo.
			BaseActivity.outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			BaseActivity.picFileFullName = BaseActivity.outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(BaseActivity.outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			mActivity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}else{
			Log.e("error reason:", "请确认已经插入SD卡");
		}
	}
}
