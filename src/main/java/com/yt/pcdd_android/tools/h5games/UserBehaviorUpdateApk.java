/*
 * Wraps an IUpdateObserver and retries a failed plugin download or update. Start and progress
 * events pass through unchanged. On completion, success, "no update" and user abort count as
 * final. The wrapped observer hears about completion only when the result is final or no retries
 * remain. Otherwise the count goes down and updateDlApk or downloadDlApk (chosen by mUpdate) runs
 * again with this object as observer, so one counter covers all attempts.
 */
package com.yt.pcdd_android.tools.h5games;

import android.content.Context;

import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.dynamicload.update.UpdateManager;
import com.drarivik.utils.ThreadUtils;

/**
 * 动态加载H5游戏
 */
    
public class UserBehaviorUpdateApk implements UpdateManager.IUpdateObserver{

	private static final String TAG = "UserBehaviorUpdateApk";
	private boolean mShowUI;
	private UpdateManager.IUpdateObserver mObserver;
	private int mTryCount = 0;
	private String mUrl;
	private  boolean mUpdate;
	private Context mContext;
    /**
     * Allows one retry. For example, with mTryCount 1 the first failure goes unreported, the count
     * drops to 0 and the transfer reruns; a second failure is reported and not retried.
     */
    public UserBehaviorUpdateApk(Context context,boolean show_ui, boolean update, UpdateManager.IUpdateObserver ob,
            String url) {
        this.mShowUI = show_ui;
        this.mObserver = ob;
        this.mUpdate = update;
        this.mTryCount = 1;
        this.mContext = context;
    }
    /**
     * tryCount sets the number of retries after the first attempt; 0 reports the first failure
     * straight away.
     */
    public UserBehaviorUpdateApk(Context context,boolean show_ui, boolean update, UpdateManager.IUpdateObserver ob,
            String url, int tryCount) {
        this.mShowUI = show_ui;
        this.mObserver = ob;
        this.mUpdate = update;
        this.mTryCount = tryCount;
        this.mContext = context;
    }
    
    
	@Override
	public void onUpdateComplete(boolean result, int errcode) {
		// A user abort counts as final here, so a cancelled transfer is reported and never
		// retried.
		boolean ret = result || (errcode == UPDATE_STATUS_NO_UPDATE) || (errcode == UPDATE_STATUS_USER_ABORT_ERR);
        if (mObserver != null) {
            if (ret || (mTryCount == 0)) {
                mObserver.onUpdateComplete(result, errcode);
            }
        }
        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },10000);
        // Passing this object, not mObserver, to the new attempt keeps the retry count across
        // calls.
        if ((mTryCount > 0) && !ret) {
        	mTryCount--;
           
        	if (mUpdate) {
                DLPluginManager.getInstance(mContext).updateDlApk(this);
            } else {
                DLPluginManager.getInstance(mContext).downloadDlApk(this);
            }
        }
	}

	@Override
	public void onUpdateStart() {
		if (mObserver != null) {
			mObserver.onUpdateStart();
		}
		 ThreadUtils.postOnUiThreadDelayed(new Runnable() {
             @Override
             public void run() {
             }
         },10000);
	}

	@Override
	public void onUpdateing(long downloadedSize, long totle) {
		if (mObserver != null) {
			mObserver.onUpdateing(downloadedSize, totle);
		}
	}

}
