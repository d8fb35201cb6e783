/*
 * Parses a JSON description of one update file, downloads the file through DownloadFile into the
 * app's internal update directory, and checks it against the given MD5. run executes synchronously
 * on the calling thread and always ends with onUpdateFileComplete, passing the result, an error
 * code and the destination path. A file that fails the MD5 check is deleted. The class also serves
 * as DownloadFile's observer: it forwards progress together with the declared size and turns the
 * mCancel flag into an abort. cancel may be called from another thread; it sets the flag and waits
 * on mLock until run clears mRunning or the wait times out.
 */
package com.drarivik.dynamicload.update;

import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.CommonUtils;
import com.drarivik.utils.MD5Util;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateFile implements Runnable, DownloadFile.Observer{
	
	public static final int ERR_STATE_DEF = 0;
	public static final int ERR_STATE_USE_ABORT = 1;
	public static final int ERR_STATE_NET_ERROR = 2;
	public static final int ERR_STATE_MD5_ERROR = 3;
	
	public interface IObserver {
		public void onUpdateFileStart();
		public boolean onUpdateFileing(long readed, long total);
		public void onUpdateFileComplete(boolean ret, int errcode, String path);
	}

	private static final String TAG="UpdateFile";
	private String mData;
	private int mType;
	private IObserver mObserver;
	/**
	 * Written by cancel on another thread and read by onDownloading on the download thread, hence
	 * volatile.
	 */
	private volatile boolean mCancel = false;
	private Object mLock = new Object();
	private volatile boolean mRunning = false;
	private int mErrCode;
	private FileItem mFileItem;
	
	UpdateFile(int type, String data, IObserver ob) {
		mType = type;
		mData = data;
		mObserver = ob;
	}
	
	/**
	 * A waittime of 0 waits until run signals completion, with no timeout. run resets mCancel when
	 * it starts, so only a cancel made while run is active stops the download.
	 */
	public void cancel(long waittime) {

    	mCancel = true;  
        try {  
            synchronized (mLock) {  
            	// mRunning is checked under the same lock that run holds while clearing it and
            	// notifying, so a notification cannot slip in between this check and the wait.
            	if (mRunning) {
            		mLock.wait(waittime);
            	}
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
	
	public void cancel() {
		cancel(0);
	}

	@Override
	public void run() {

		boolean ret = false;
		mCancel = false;
		mRunning = true;
    	try {
    		mErrCode = ERR_STATE_DEF;
    		// A parse failure throws into the catch below, which leaves ret false and mErrCode at
    		// ERR_STATE_DEF.
    		mFileItem = _parese(mData);
    		if (mFileItem != null) {
    			ret = _download(mFileItem);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {  
				synchronized (mLock) {    
					mRunning = false;
					mLock.notifyAll();  
					}  
			} catch (Exception e) {  
				e.printStackTrace();  
			}
			
			// The path is computed even after a failed download; it is null only when parsing
			// produced no URL.
			String path = (mFileItem != null && mFileItem.mUrl != null) ? _getDownloadPath(mType, mFileItem.mUrl) : null;
			mObserver.onUpdateFileComplete(ret, mErrCode, path);
		}
    	
	}
	
	// data: {"path": url, "md5": hash, "size": bytes}
	private FileItem _parese(String data) throws JSONException
	{
		 JSONTokener jsonParser = new JSONTokener(data);  
		 // Input that is not a JSON object fails this cast, and run treats that like any other
		 // parse failure.
		 JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
		 FileItem fileItem = null;
		 if (jsonObject != null) {
			 fileItem = new FileItem();
			 if (!jsonObject.isNull("path")) {
				 fileItem.mUrl = jsonObject.getString("path");
			 }
			 if (!jsonObject.isNull("size")) {
				 fileItem.mSize = jsonObject.getLong("size");
			 }
			 if (!jsonObject.isNull("md5")) {
				 fileItem.mMd5 = jsonObject.getString("md5");
			 }
		 }
		 return fileItem;
	}
	
	private boolean _download(FileItem item) throws IOException {
		
		boolean ret = false;
		String dest_path = _getDownloadPath(mType, item.mUrl);
		
		// Maps DownloadFile's error states to this class's codes: a user abort stays an abort, and
		// every other failure counts as a network error.
		if (!DownloadFile.Download(item.mUrl, dest_path, this)) {
			if (DownloadFile.getLastErr() == DownloadFile.ERR_STATE_USE_ABORT) {
				mErrCode =  ERR_STATE_USE_ABORT;
			} else {
				mErrCode =  ERR_STATE_NET_ERROR;
			}
		} else if (!_checkMd5(dest_path, item.mMd5)) {
			// Removes the bad file so that the next attempt downloads from scratch instead of
			// resuming into corrupt data.
			CommonUtils.deleteFile(dest_path);
			mErrCode =  ERR_STATE_MD5_ERROR;
		} else {
			ret = true;
		}
		return ret;
	}
	
	private String _getDownloadPath(int type, String url) {
		File file = new File(url);
		String dest_path;
		String prex = CommonUtils.getInternalDir(AppEnvUtils.getApplicationContext());
		// Builds the internal directory followed by "update/<name>/", where name is
		// TYPT_TO_NAME[type].
		prex += String.format("update%s%s%s", File.separator, IUpdateHandler.TYPT_TO_NAME[type], File.separator);
		File ff = new File(prex);
		if (!ff.exists()) {
			ff.mkdirs();
		}
		// For example, the URL ".../a.apk" with type name N gives "<dir>N_a.apk.temp". Each URL
		// always maps to the same path, which is what lets an interrupted download resume.
		dest_path = prex + IUpdateHandler.TYPT_TO_NAME[type] + "_" + file.getName() + ".temp";
		return dest_path;
	}
	
	private boolean _checkMd5(String path, String md5) throws IOException {
		String fileMD5 = MD5Util.getFileMD5String(new File(path));
		// A missing md5 field is null, so the check fails. The comparison is case-sensitive.
		return fileMD5.equals(md5);
	}

	@Override
	public void onBeginDownload() {
		mObserver.onUpdateFileStart();
	}

	@Override
	public boolean onDownloading(long readed) {
		// The value returned by the observer is ignored; only mCancel decides whether the download
		// continues.
		mObserver.onUpdateFileing(readed, mFileItem.mSize);
		return !mCancel;
	}

	@Override
	public void onEndDownload(boolean ret, int errcode, String lpMsg) {
	}
	
	
}
