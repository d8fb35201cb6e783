/*
 * Asks the update server whether a newer version of one module exists and converts its JSON answer
 * into a Result. run first calls the handler's onReady and then posts a multipart form. The form
 * carries a protocol version, a random number, an MD5 signature over that number, a request flag,
 * and JSON describing the module, version, app version, MCC and channel. The reply comes back
 * through the ClientMultipartFormPost.IObserver callbacks. A 200 reply is read, and gunzipped when
 * it is gzip-encoded, then parsed. A non-200 status, a transport exception or an unreadable body
 * each report false with null data.
 */
package com.drarivik.dynamicload.update;

import android.annotation.SuppressLint;

import com.drarivik.dynamicload.http.ClientMultipartFormPost;
import com.drarivik.dynamicload.http.PartsEntity;
import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateInqure implements Runnable, ClientMultipartFormPost.IObserver{
	
	public interface IObserver {
		public void onInqureComplete(boolean ret, Result data);
	}
	
	public static class Result {
		/**
		 * Matched against the reply's "status"; a reply without that field keeps 0 and therefore
		 * reads as STATUS_WITHOUT_UPDATE.
		 */
		public static int STATUS_NEED_UPDATE = 1;
		public static int STATUS_WITHOUT_UPDATE = 0;

		public static int REPONSE_FLAG_DATA = 0;
		public static int REPONSE_FLAG_CMB_UPDATE = 1;
		public static int REPONSE_FLAG_FILE = 2;
		
		int mStatus;
		String mVer;
		int mType;
		int mFlag; //数据类型 0 data 1:cmb升级 2:升级文件
		String mData;
	}

	private static final String TAG = "UpdateInqure";
	public static int REQUEST_FLAG_JSON = 0;  //就是json
	
	private static final String INQURE_PROT_VER = "2";
	private static final int BUFFER_SIZE = 1024;
	
	private static final String SIG_KEY = "SIG_KEY_PLACEHOLDER";
	private static final String UPDATE_URI = "%sget";
	
	private IObserver mOb;
	private IUpdateHandler mUpdateHandler;
	private long mTm;
	
	public UpdateInqure(IUpdateHandler ip, IObserver ob) {
		mOb = ob;
		mUpdateHandler = ip;
	}
	
	@Override
	public void run() {
		// Runs before the request, so the observer gets its start callback even when the inquiry
		// later fails.
		mUpdateHandler.onReady();
		_request();
	}
	
	@SuppressLint("UseValueOf")
	private void _request() {
		// This catch only prints the exception and never calls mOb itself.
		try {
			ClientMultipartFormPost post = new ClientMultipartFormPost(new DefaultHttpClient(),this);
			post.setSupportAcceptGZip(true);
			PartsEntity partsEntity = new PartsEntity();  
	        partsEntity.addPart("protocver", INQURE_PROT_VER);  
	        // nextInt(999999) yields a number in 0 to 999998. The same value is sent as "ran" and
	        // signed as "sig".
	        int random = getRandom();
	        partsEntity.addPart("ran", String.valueOf(random));  
	        partsEntity.addPart("sig", calcSignature(random));  
	        partsEntity.addPart("flag", String.valueOf(REQUEST_FLAG_JSON));  
	        partsEntity.addPart("data", _getInqureData());  
			post.commit(_getUri(), partsEntity, false, false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void _parseReponse(String result) {
		boolean ret = false;
		Result data = null;
		try {
			JSONTokener jsonParser = new JSONTokener(result);  
			// A top-level value that is not an object fails this cast and ends in the catch, which
			// reports false.
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			if (jsonObject != null) {
				data = new Result();
				if (!jsonObject.isNull("status")) {
					data.mStatus = jsonObject.getInt("status");
				}
				if (!jsonObject.isNull("ver")) {
					data.mVer = jsonObject.getString("ver");
				}
				if (!jsonObject.isNull("flag")) {
					data.mFlag = jsonObject.getInt("flag");
				}
				if (!jsonObject.isNull("data")) {
					// _decode returns its input unchanged.
					data.mData = _decode(jsonObject.getString("data"));
				}
				// The type comes from the local handler, not from the reply; UpdateFile uses it to
				// pick the download directory and file name prefix.
				data.mType = mUpdateHandler.getType();
				// Fields missing from the reply keep their defaults, which are 0 for ints and null
				// for strings.
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOb.onInqureComplete(ret, data);
	}
	
	private void _parseGzipReponse(HttpEntity repEntity) {
		try {
			InputStream is = new GZIPInputStream(repEntity.getContent());
			_parseReponse(_inputStreamToString(is, "UTF-8"));
		} catch (Exception e) {
			mOb.onInqureComplete(false, null);
			e.printStackTrace();
		}
	}
	
	private void _parseReponse(HttpEntity repEntity) {
		try {
			_parseReponse(_inputStreamToString(repEntity.getContent(), "UTF-8"));
		} catch (Exception e) {
			mOb.onInqureComplete(false, null);
			e.printStackTrace();
		}
	}
	
	private String _getInqureData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// getType indexes TYPT_TO_NAME, so it must stay within that array.
			jsonObject.put("module", IUpdateHandler.TYPT_TO_NAME[mUpdateHandler.getType()]);
			jsonObject.put("ver", mUpdateHandler.getVersion());
			jsonObject.put("apkver", AppEnvUtils.getDLJarVersionName());
			jsonObject.put("local", AppEnvUtils.getMCC());
			jsonObject.put("channel", AppEnvUtils.getInstallChannel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	} 
	
	/**
	 * Reads the stream to its end, closes it and decodes the bytes. After an IOException it
	 * returns null, and the JSON parse in _parseReponse then fails and reports false.
	 */
	private String _inputStreamToString(InputStream in, String encode) {

		String reponse = null;
		ByteArrayOutputStream arrOutPut = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
				arrOutPut.write(buffer, 0, len);
			}
			byte[] data = arrOutPut.toByteArray();
			reponse = new String(data, encode);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				arrOutPut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return reponse;
	}
	
	private String _decode(String etext) {
		return etext;
	}
	
	private String _getUri() {
		return String.format(UPDATE_URI, System.getProperty("drarivik.update.host", "http://api.update.example/"));
	}
	
	private int getRandom() {
		return new Random().nextInt(999999);
	}
	
	private String calcSignature(int random) {

		// Hashes the decimal number followed by SIG_KEY; for example, random 42 hashes "42" +
		// SIG_KEY.
		return MD5Util.getMD5String(String.format("%d%s", random, SIG_KEY));
	}
	
	@Override
    public void onPostBegin(Object request) {
    	mTm = System.currentTimeMillis();
    }

    @Override
    public void onPostEnd(Object request, HttpResponse response) {
    	HttpEntity repEntity = response.getEntity();
    	if (response.getStatusLine().getStatusCode() == 200) {
    		Header encoding = response.getFirstHeader("Content-Encoding");
			// Only the exact, case-sensitive value "gzip" selects decompression.
			if (encoding != null && encoding.getValue().equals("gzip")) {
				_parseGzipReponse(repEntity);
			} else {
				_parseReponse(repEntity);
			}
    	} else {
    		// Any status other than 200 is treated as a failed inquiry, and its body is not read.
    		mOb.onInqureComplete(false, null);
    	}
    }

	@Override
	public void onPostException(Object request, Exception e) {
		mOb.onInqureComplete(false, null);
	}
}
