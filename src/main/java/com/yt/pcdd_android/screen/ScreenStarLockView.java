/*
 * Implements a horizontal slide-to-unlock gesture around a central handle image held in
 * ScreenMain.mCenterView. A press inside a square around the handle is intercepted and sets
 * mTracking, after which onTouchEvent moves the handle with the finger and highlights the left or
 * right side image when a zone is reached. On release or cancel the final position picks a message
 * for the handler given to setMainHandler, and the handle is put back where it started. Views,
 * layout positions and message codes are all shared through ScreenMain's static fields.
 */
package com.yt.pcdd_android.screen;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.yt.pcdd_android.activity.R;

public class ScreenStarLockView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "ScreenStarLockView";
	private static final boolean DBG = true;

	private Handler mainHandler = null;
	/**
	 * True from an intercepted press inside mCenterViewRect until release or cancel; while true,
	 * onTouchEvent consumes every event.
	 */
	private boolean mTracking = false;
	private float mx, my;
	private AlphaAnimation alpha; //图片透明度，当前没使用
	private float mCenterViewX, mCenterViewY;

	private Rect cameraRect, dialRect, smsRect, unlockRect;

	/**
	 * Built lazily on the first press and then kept, so a later change of screen width or
	 * ScreenMain.mCenterViewTop does not move it.
	 */
	public Rect mCenterViewRect;

	private Context mContext;

	public ScreenStarLockView(Context context, AttributeSet attrs) {

		super(context, attrs, 0);
		mContext = context;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float x = ev.getX(), y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mCenterViewRect == null) {
				// Spans twice mCenterViewWidth across and one mCenterViewWidth down, centred on
				// the screen; e.g. width 1080, mCenterViewWidth 100 and top 200 give
				// (440,200)-(640,300).
				mCenterViewRect = new Rect(getScreenWidth() / 2 - ScreenMain.mCenterViewWidth, ScreenMain.mCenterViewTop, getScreenWidth() / 2
						+ ScreenMain.mCenterViewWidth, ScreenMain.mCenterViewTop + ScreenMain.mCenterViewWidth);
			}
			// Only a press inside this square is stolen from the children, and any other action is
			// passed on, so the gesture always starts on the handle.
			if (mCenterViewRect.contains((int) x, (int) y)) {
				mTracking = true;
				onAnimationEnd();
			} else {
				if (DBG)
					Log.d(TAG, "onInterceptTouchEvent()");
				return false;
			}
			break;

		default:
			if (DBG)
				Log.d(TAG, "onInterceptTouchEvent()");
			return false;
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mTracking) {
			int action = event.getAction();
			float x = event.getX(), y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mx = x;
				// Saves the handle's start position so resetMoveView can put it back after
				// release.
				mCenterViewX = ScreenMain.mCenterView.getX();
				mCenterViewY = ScreenMain.mCenterView.getY();
				if (ScreenMain.leftImg != null) {
					ScreenMain.leftImg.setVisibility(View.VISIBLE);
				}
				if (ScreenMain.rightImg != null) {
					ScreenMain.rightImg.setVisibility(View.VISIBLE);
				}
				onAnimationEnd();
				break;
			case MotionEvent.ACTION_MOVE:
				if (ScreenMain.leftImg != null) {
					ScreenMain.leftImg.setVisibility(View.VISIBLE);
				}
				if (ScreenMain.rightImg != null) {
					ScreenMain.rightImg.setVisibility(View.VISIBLE);
				}
				handleMoveView(x,y);
				break;
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				// A cancelled gesture is still judged by its last position, so it can trigger an
				// action just as a release does.
				doTriggerEvent(mx, my);
				resetMoveView();
				break;
			case MotionEvent.ACTION_UP:
				if (ScreenMain.leftImg != null) {
					ScreenMain.leftImg.setVisibility(View.INVISIBLE);
				}
				if (ScreenMain.rightImg != null) {
					ScreenMain.rightImg.setVisibility(View.INVISIBLE);
				}
				mTracking = false;
				doTriggerEvent(mx, my);
				resetMoveView();
				break;
				
			default:
				break;
			}
		}

		if (DBG)
			Log.d(TAG, "onTouchEvent()");
		// After release mTracking is already false, so the final UP falls through to the
		// superclass result.
		return mTracking || super.onTouchEvent(event);
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	private float dist2(float x, float y) {
		return x * x + y * y;
	}

	private void handleMoveView(float x, float y) {
		// Radius adds 150 px to one and a half handle widths; e.g. a 100 px handle gives 50 and a
		// radius of 300.
		int mHalfCenterViewWidth = ScreenMain.mCenterView.getWidth() >> 1;
		int Radius = ScreenMain.mCenterView.getWidth() + mHalfCenterViewWidth + 150;
		// keep the dragged view inside a circle of the given radius around the screen centre
		if (Math.sqrt(dist2(x - getScreenWidth() / 2, y - (ScreenMain.mCenterView.getTop() + ScreenMain.mCenterView.getWidth() / 2))) > Radius) {
			// Only x is scaled back, by Radius over the distance: a finger 400 px right of centre
			// at the handle's height becomes 300/400·400 = 300 px right of centre.
			x = (float) (Radius / Math.sqrt(dist2(x - getScreenWidth() / 2, y - (ScreenMain.mCenterView.getTop() + mHalfCenterViewWidth)))
					* (x - getScreenWidth() / 2) + getScreenWidth() / 2);
		}
		// Stored so doTriggerEvent judges the clamped position rather than the raw finger
		// position.
		mx = x;
		ScreenMain.mCenterView.setX((int) x - ScreenMain.mCenterView.getWidth() / 2);
		ShowLightView(x,y);
		invalidate();
	}

	private void doTriggerEvent(float x, float y) {
		// Checked in a fixed order (SMS rect, left zone, camera rect, right zone), so the first
		// match wins and a release in the middle sends nothing.
		if (smsRect != null && smsRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			mainHandler.sendEmptyMessage(ScreenMain.MSG_LAUNCH_SMS);
		} else if (x <= (ScreenMain.leftReLayout.getWidth() + ScreenMain.leftLayoutX + ScreenMain.mCenterViewWidth / 2)) {  //左边解锁区域
			onAnimationEnd();
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(ScreenMain.MSG_LAUNCH_DIAL);
			}
		} else if (cameraRect != null && cameraRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			mainHandler.obtainMessage(ScreenMain.MSG_LAUNCH_CAMERA).sendToTarget();
		} else if (x >= (ScreenMain.rightLayoutX - ScreenMain.rightReLayout.getWidth() / 2)) {
			onAnimationEnd();
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(ScreenMain.MSG_LAUNCH_HOME);
			}
		}
	}

	/**
	 * show the light circle
	 * 
	 * @param x
	 * @param y
	 */
	private void ShowLightView(float x, float y) {
		// The right zone is tested first, so it wins wherever the two zones overlap; the handle is
		// hidden while a zone is lit.
		if (x >= ScreenMain.rightLayoutX - ScreenMain.rightReLayout.getWidth() / 2) {
			if (ScreenMain.rightImg != null) {
				ScreenMain.rightImg.setVisibility(View.VISIBLE);
				ScreenMain.rightImg.setBackgroundResource(R.drawable.screen_left_bg_select);
				ScreenMain.mCenterView.setVisibility(View.INVISIBLE);
			}
			
		} else if (x <= (ScreenMain.leftReLayout.getWidth() + ScreenMain.leftLayoutX + ScreenMain.mCenterViewWidth / 2)) {
			if (ScreenMain.leftImg != null) {
				ScreenMain.leftImg.setVisibility(View.VISIBLE);
				ScreenMain.leftImg.setBackgroundResource(R.drawable.screen_left_bg_select);
				ScreenMain.mCenterView.setVisibility(View.INVISIBLE);
			}
		} else {
			ScreenMain.mCenterView.setVisibility(View.VISIBLE);
			if (ScreenMain.leftImg != null) {
				ScreenMain.leftImg.setVisibility(View.VISIBLE);
				ScreenMain.leftImg.setBackgroundResource(R.drawable.screen_left_bg_default);
			}
			if (ScreenMain.rightImg != null) {
				ScreenMain.rightImg.setVisibility(View.VISIBLE);
				ScreenMain.rightImg.setBackgroundResource(R.drawable.screen_left_bg_default);
			}
		}
	}

	/**
	 * Restores the position saved on ACTION_DOWN and the untouched handle image.
	 */
	private void resetMoveView() {
		ScreenMain.mCenterView.setX(mCenterViewX);
		ScreenMain.mCenterView.setY(mCenterViewY);
		onAnimationStart();
		invalidate();
	}

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onAnimationEnd() {
		ScreenMain.mCenterView.setImageResource(R.drawable.screen_lock_touch);
	}

	@Override
	protected void onAnimationStart() {
		ScreenMain.mCenterView.setImageResource(R.drawable.screen_lock_default);
	}
}
