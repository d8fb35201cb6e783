/*
 * Contract for a touch-gesture detector that consumes MotionEvents, reports whether scaling is
 * underway and forwards results to a listener.
 */
package com.yt.pcdd_android.imagehandle.uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
