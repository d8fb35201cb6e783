/*
 * Runs one update of a single file. An inquiry is posted to ThreadManager. When the server offers
 * a file, it is downloaded and MD5-checked, copied over a destination path, and the new version is
 * recorded. UpdateHandler adapts these steps for the caller's IUpdateObserver: it turns each
 * outcome into one UPDATE_STATUS code and stores the version in shared preferences. _updateFile
 * runs the download synchronously inside the inquiry callback, so the whole chain is sequential.
 * cancel reaches only the UpdateFile created most recently.
 */
package com.drarivik.dynamicload.update;

import com.drarivik.utils.BaseSharedPreferences;
import com.drarivik.utils.CommonUtils;
import com.drarivik.utils.ThreadManager;

import java.io.File;

public class UpdateManager {
	
	public interface IUpdateObserver {
		
		public static final int UPDATE_STATUS_UPDATE_COMPLETE = 1000;
		public static final int UPDATE_STATUS_NO_UPDATE = 1001;
		public static final int UPDATE_STATUS_REQUEST_ERR = 1002;
		public static final int UPDATE_STATUS_REQUEST_NO_SUPORRT_ERR= 1003;
		public static final int UPDATE_STATUS_DOWNLOAD_ERR = 1004;
		public static final int UPDATE_STATUS_REPLACE_FILE_ERR = 1005;
		public static final int UPDATE_STATUS_UPDATE_FILE_ERR = 1006;
		public static final int UPDATE_STATUS_USER_ABORT_ERR = 1007;
		
		public void onUpdateStart();
		public void onUpdateing(long readed, long total);
		public void onUpdateComplete(boolean ret, int status);

	}
	
	/**
	 * Reports to an IUpdateObserver, which may be null; every callback checks for null first.
	 */
	class UpdateHandler implements IUpdateHandler {
		
		private IUpdateObserver mUpdateObserver;
		private String mDestPath;
		private boolean mForceDownload;
		public UpdateHandler(String path, boolean bForce, IUpdateObserver ob) {
			mDestPath = path;
			mForceDownload = bForce;
			mUpdateObserver = ob;
		}
		
		@Override
		public void onReady() {
			if (mUpdateObserver != null) {
				mUpdateObserver.onUpdateStart();
			}
		}

		@Override
		public void onNoUpdate() {
			if (mUpdateObserver != null) {
				mUpdateObserver.onUpdateComplete(false, IUpdateObserver.UPDATE_STATUS_NO_UPDATE);
			}
		}

		@Override
		public void onUpdateErr(int status) {
			if (mUpdateObserver != null) {
				mUpdateObserver.onUpdateComplete(false, status);
			}
		}

		@Override
		public boolean onUpdateing(long readed, long total) {
			if (mUpdateObserver != null) {
				mUpdateObserver.onUpdateing(readed, total);
			}
			// Always returns true; a download stops only through UpdateManager.cancel.
			return true;
		}

		@Override
		public void onUpdate(String ver, File file) {
			// On success the temp file is deleted and the version is saved before completion is
			// reported; on failure the temp file is kept.
			boolean ret = CommonUtils.saveFile(file, new File(mDestPath));
			if (ret) {
				CommonUtils.deleteFile(file.getPath());
				updateVersion(ver);
				if (mUpdateObserver != null) {
					mUpdateObserver.onUpdateComplete(true, IUpdateObserver.UPDATE_STATUS_UPDATE_COMPLETE);
				}
			} else {
				if (mUpdateObserver != null) {
					mUpdateObserver.onUpdateComplete(false, IUpdateObserver.UPDATE_STATUS_REPLACE_FILE_ERR);
				}
			}
		}

		@Override
		public int getType() {
			// Type 1 selects TYPT_TO_NAME[1] as the module name in the inquiry and as the download
			// directory.
			return 1;
		}

		@Override
		public String getVersion() {
			// A forced update reports version "0" instead of the stored version.
			return mForceDownload ? "0" : BaseSharedPreferences.getInstance().getGameApkVer();
		}

		@Override
		public void updateVersion(String ver) {
			BaseSharedPreferences.getInstance().setGameApkVer(ver);
		}
		
	}
	
	private UpdateFile mUpdateFile;
	
	private static UpdateManager sObj;
	public static UpdateManager getInstance() {
		// Created on first call, so every caller shares the one mUpdateFile.
		if (sObj == null) {
			sObj = new UpdateManager();
		}
		return sObj;
	}
	
	public void updateApk(final String dest_path, final boolean bForceDownload, final IUpdateObserver ob) {
		final IUpdateHandler updateHandler = new UpdateHandler(dest_path, bForceDownload, ob);
		ThreadManager.post(1, new UpdateInqure(updateHandler, new UpdateInqure.IObserver() {
			@Override
			public void onInqureComplete(boolean ret, UpdateInqure.Result data) {
				if (!ret) {
					updateHandler.onUpdateErr(IUpdateObserver.UPDATE_STATUS_REQUEST_ERR);
				} else {
					// A status other than 0 or 1 ends without any callback to the observer.
					if (data.mStatus == UpdateInqure.Result.STATUS_NEED_UPDATE) {
						int flag = data.mFlag;
						// Only a file reply is handled; flags 0 (data) and 1 both end as an
						// unsupported-request error.
						if (flag == UpdateInqure.Result.REPONSE_FLAG_FILE) {
							_updateFile(updateHandler, data);
						} else {
							updateHandler.onUpdateErr(IUpdateObserver.UPDATE_STATUS_REQUEST_NO_SUPORRT_ERR);
						}
					} else if (data.mStatus == UpdateInqure.Result.STATUS_WITHOUT_UPDATE) {
						updateHandler.onNoUpdate();
					}
				}
			}
		}));
	}
	
	public void cancel() {
		// cancel() waits with no timeout, so this call blocks until the running download returns.
		if (mUpdateFile != null) {
			mUpdateFile.cancel();
		}
	}
	
	private void _updateFile(final IUpdateHandler updateHandler, final UpdateInqure.Result result) {
		mUpdateFile = new UpdateFile(result.mType, result.mData, new UpdateFile.IObserver() {
			
			@Override
			public void onUpdateFileStart() {
				
			}

			@Override
			public boolean onUpdateFileing(long readed, long total) {
				// UpdateFile ignores this return value.
				return updateHandler.onUpdateing(readed, total);
			}

			@Override
			public void onUpdateFileComplete(boolean ret, int errcode,
					String path) {
				if (!ret) {
					// MD5 mismatches and parse failures carry other codes, so they are reported as
					// download errors.
					if (errcode == UpdateFile.ERR_STATE_USE_ABORT) {
						updateHandler.onUpdateErr(IUpdateObserver.UPDATE_STATUS_USER_ABORT_ERR);
					} else {
						updateHandler.onUpdateErr(IUpdateObserver.UPDATE_STATUS_DOWNLOAD_ERR);
					}
				} else {
					// ret is true only after a successful parse, so path is not null here.
					updateHandler.onUpdate(result.mVer, new File(path));
				}
			}
		});
		// Called directly rather than posted, so it blocks the thread that delivered the inquiry
		// result until the download completes.
		mUpdateFile.run();
	}
}
