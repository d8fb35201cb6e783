/*
 * Keeps one static Toast and one static loading Dialog. Show builds a new Toast from the
 * application context and remembers it; Cancel cancels the remembered Toast and dismisses the
 * dialog. Show and Cancel go through runOnMain. The two dialog methods run on the calling thread
 * and first dismiss any dialog still tracked, so at most one loading dialog is tracked at a time.
 */
package com.yt.pcdd_android.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.R;

/**
 * 全局唯一的Toast与加载框；Cancel()同时关闭二者。可在任意线程调用，界面操作投递到主线程。
 */
public class MyToast {
	private static Toast toast;
	private static Dialog loadingDialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void Show(Context context, String msg) {
		Show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void Show(final Context context, final String msg, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The application context is used so the Toast holds no reference to the Activity.
				// Only the newest Toast is remembered, so Cancel cannot reach one that a later
				// Show replaced.
				toast = Toast.makeText(context.getApplicationContext(), msg, duration);
				toast.show();
			}
		});
	}

	public static void Show(final Context context, final String msg, final int duration, final int x, final int y) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				toast = Toast.makeText(context.getApplicationContext(), msg, duration);
				toast.setGravity(Gravity.CENTER, x, y);
				toast.show();
			}
		});
	}

	public static void Cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				dismissLoading();
			}
		});
	}

	/**
	 * 显示加载框（返回键可关闭），由Cancel()关闭
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		dismissLoading();
		View v = View.inflate(context, R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		dialog.show();
		loadingDialog = dialog;
		return dialog;
	}

	/**
	 * 显示转圈进度，由Cancel()关闭
	 */
	public static void showCustomProgress(Context context) {
		dismissLoading();
		Dialog dialog = new Dialog(context, R.style.CustomProgressStyle);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.show();
		loadingDialog = dialog;
	}

	private static void dismissLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				// 所属Activity已销毁
			}
			// Cleared even when dismiss throws, so the same dead dialog is never dismissed twice.
			loadingDialog = null;
		}
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the work runs at once and the change is in place before the call
		// returns; on any other thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
