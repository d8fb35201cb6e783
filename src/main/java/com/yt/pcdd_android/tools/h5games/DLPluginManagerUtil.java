/*
 * Launches the H5 game through DLPluginManager. start() sets the channel and an
 * external-dependency delegate, then updates the plugin APK if it already exists or downloads it
 * if not. Both paths show a DownloadPop whose cancel button stops the transfer, and both handle
 * completion the same way: close the popup through DownloadPop's static handler, then start the
 * game on success, or show a toast unless the user aborted. getInstance must be called before
 * start(), because start() and its callbacks read the static activity and view that getInstance
 * stores.
 */
package com.yt.pcdd_android.tools.h5games;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.drarivik.dynamicload.common_interface.IEnvInfoInterface;
import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.dynamicload.update.UpdateManager;
import com.yt.pcdd_android.common.MyToast;

/**
 * 动态加载H5游戏
 */
public class DLPluginManagerUtil {
	private static Activity mactivity=null;
	private static View mview=null;
	private static String madid = null;
	public static final String CHANEL_ID = "100000000";
	private static String gameUrl = "http://www.liebao.cn/game/?f=dandan";
	private static DLPluginManagerUtil instance = new DLPluginManagerUtil();

	private DLPluginManagerUtil(){ 

	}

	/**
	 * Every call overwrites the shared static activity, aid and view and returns the same
	 * singleton, so start() uses whatever the most recent caller passed.
	 */
	public static DLPluginManagerUtil getInstance(
			Activity activity,String aid,View view) {
		madid = aid;
		mactivity=activity;
		mview=view;
		return instance;
	}
	public void start(){
		pm=DLPluginManager.getInstance(mactivity);
		IEnvInfoInterface envInterface = pm.getEnvInfoInterface();
		if (envInterface != null) {
			envInterface.setChannel(CHANEL_ID, "", "");
		}
		pm.getExtDependentInterface().setExtDependentDelegate(new H5GameDependent());
		// An existing APK goes through the update path and a missing one through the download
		// path; both end in startGame on success.
		if(pm.isDlApkExist()){
			updateSdk();
		}else{
			downloadSDK();
		}
	} 
	private DLPluginManager pm;
	/**下载sdk**/
	private void downloadSDK(){
		DownloadPop pop = new DownloadPop(mactivity);
		pop.showPopup(mview, "游戏加载中...",new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Message 0 comes from DownloadPop's cancel button, so cancelling the popup
				// cancels the download.
				switch (msg.what) {
				case 0:
					pm.cancelDownload(); 
					break;
				}
				super.handleMessage(msg);
			}
		});
		pm.
		downloadDlApk(new UpdateManager.IUpdateObserver() {
			@Override
			public void onUpdateing(long downloadedSize, long totle) {
			}
			@Override
			public void onUpdateStart() {

			}
			@Override
			public void onUpdateComplete(boolean update, int errcode) {  
				boolean ret = false;
				// Message 0 on DownloadPop's static handler closes the shared popup, whatever the
				// outcome.
				DownloadPop.handler.sendEmptyMessage(0);
				// Success means either the update flag is true or errcode equals one of the two
				// status codes counted as success.
				if (update || (errcode == UPDATE_STATUS_NO_UPDATE) || (errcode == UPDATE_STATUS_UPDATE_COMPLETE)) {
					ret = true;
				}
				Log.d("ret", "" + ret);
				if(ret){ 
					startGame();
				}else{
					// A user abort is the only failure that shows no toast.
					if(errcode!=UPDATE_STATUS_USER_ABORT_ERR)MyToast.Show(mactivity, "游戏加载失败,稍后重试");
				}
			}
		}); 	
	}
	private void startGame(){ 
		// The game is launched only if the APK exists after the update call; otherwise nothing is
		// shown.
		pm.getUpdateInterface().update(mactivity);
		if (pm.isDlApkExist()) { // 保证游戏被下载
			pm.startGamePlugin(mactivity,gameUrl);
		}
	}
	private void updateSdk(){
		DownloadPop pop = new DownloadPop(mactivity);
		pop.showPopup(mview, "游戏加载中...", new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what) {
				// Same cancel contract as the download path, but cancels the update instead.
				case 0:pm.cancelUpdate();
					break;
				}
				super.handleMessage(msg);
			}
		});
		//更新SDK
		pm.updateDlApk(new UpdateManager.IUpdateObserver() {
			@Override
			public void onUpdateing(long downloadedSize, long totle) {
			}
			@Override
			public void onUpdateStart() {

			}
			@Override
			public void onUpdateComplete(boolean update, int errcode) {
				boolean ret = false;
				DownloadPop.handler.sendEmptyMessage(0);
				if (update || (errcode == UPDATE_STATUS_NO_UPDATE) || (errcode == UPDATE_STATUS_UPDATE_COMPLETE)) {
					ret = true;
				}
				Log.d("ret", "" + ret);
				if(ret){
					startGame();
				}else{
					if(errcode!=UPDATE_STATUS_USER_ABORT_ERR)MyToast.Show(mactivity, "游戏加载失败,稍后重试");
				}
			}
		});
	}
}
