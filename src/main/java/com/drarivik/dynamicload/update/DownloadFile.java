/*
 * Copies an HTTP resource into a local file and can resume a partial file by sending a Range
 * header that starts at the file's current length. Download runs on the caller's thread. It calls
 * onBeginDownload first, then onDownloading after every chunk it writes, and onEndDownload once
 * after the file, stream and connection are closed. A false return from onDownloading stops the
 * transfer. The error category is also kept in the static mLastErr, which every caller shares, so
 * getLastErr reflects the most recent Download from any thread.
 */
package com.drarivik.dynamicload.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {
	
	public static final int ERR_STATE_DEF = 0;
	public static final int ERR_STATE_USE_ABORT = 1;
	public static final int ERR_STATE_NET = 2;
	public static final int ERR_STATE_OTHER = 3;
	/**
	 * Reset to ERR_STATE_DEF at the start of every Download and overwritten on abort or exception.
	 */
	public static int mLastErr = 0;
	
	public interface Observer {
		public void onBeginDownload();
		public void onEndDownload(boolean ret, int errcode, String lpMsg);
		public boolean onDownloading(long readed);
	}
	
	public static int getLastErr() {
		return mLastErr;
	}
	public static boolean Download(String src_uri, String dest_path, Observer ob) {
		boolean ret = false;
		HttpURLConnection conn = null;  
        InputStream is = null;  
        byte[] buf = new byte[1024];
        RandomAccessFile fs = null;  
        File outFile = null;
        String failStr = null;
        int errcode = 0;
        mLastErr = ERR_STATE_DEF;
        boolean bUserAbort = false;
        long start_pos = 0;
        
        try {
        	if (ob != null) {
				ob.onBeginDownload();
			}
        	outFile = new File(dest_path);
        	// A missing file has length 0, so the request then asks for the whole resource from
        	// "bytes=0-".
        	start_pos = outFile.length();
			URL url = new URL(src_uri);
            conn = (HttpURLConnection)url.openConnection();  
            // For example, 2048 bytes already on disk give "bytes=2048-".
            String range=new StringBuilder("bytes=").append(start_pos).append("-").toString();
        	conn.setRequestProperty("range", range);
            is = conn.getInputStream();
            fs = new RandomAccessFile(dest_path, "rw");  
            // Any status other than 206 means the server sent the full body, so the old bytes are
            // dropped and writing restarts at offset 0; otherwise the body would be appended after
            // a duplicate prefix.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            	start_pos = 0;
            	fs.setLength(0);
            }
            fs.seek(start_pos);
            int len = 0;
            // Counts every byte in the file, not only this session's: resuming at 2048 and reading
            // 1024 reports 3072.
            long readed = start_pos;
            while((len=is.read(buf))!=-1){  
            	if (len != 0) {
            		fs.write(buf, 0, len);  
            		readed += len;
            		// report progress; the observer may abort
            		if (ob != null) {
            			if (!ob.onDownloading(readed)) {
                			bUserAbort = true;
                			errcode = ERR_STATE_USE_ABORT;
                			mLastErr = errcode;
        					break;
        				}
            		}
				}
            }
            // An aborted transfer returns false but keeps the bytes written so far, so the next
            // call to the same path resumes from them.
            if (!bUserAbort) {
				ret = true;
			}
		} catch (IOException e) {
			// Connection, HTTP and file I/O failures all land here as network errors.
			failStr = e.toString();
			errcode = ERR_STATE_NET;
			mLastErr = errcode;
			e.printStackTrace();
		}  catch (Exception e) {
			// Any non-I/O exception, such as a runtime exception from the streams, is reported as
			// ERR_STATE_OTHER.
			failStr = e.toString();
			errcode = ERR_STATE_OTHER;
			mLastErr = errcode;
			e.printStackTrace();
		} finally {  
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
            if (conn != null) {  
            	conn.disconnect();  
            } 
        } 
		// Runs after the cleanup, so the observer learns the outcome even when an exception ended
		// the download.
		if (ob != null) {
			ob.onEndDownload(ret, errcode, failStr);
		}
		return ret;
	}
}
