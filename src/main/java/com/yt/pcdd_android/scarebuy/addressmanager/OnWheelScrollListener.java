package com.yt.pcdd_android.scarebuy.addressmanager;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted()/onScrollingFinished() method is called whenever wheel 
 * is scrolled  by touch or by scroll drawable's scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
