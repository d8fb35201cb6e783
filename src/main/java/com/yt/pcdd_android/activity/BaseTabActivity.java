/*
 * Base Activity for tab screens. On creation it reads the saved login from the "PCDD_LOGIN_USER"
 * preferences and either sends the user to Login or fills static fields with the app version,
 * device and SIM details, and the screen size. Those static fields feed getPubParam,
 * getPubParamKeyCode and pubParamPackUrl, which build the common query string and an MD5 keycode
 * for server calls. Network work goes through doAsync: unread-count polling, the notice dialog run
 * on every onResume, and the avatar upload. The image flow runs capture or pick, then crop via
 * startPhotoZoom, then uploadImage, and the result is handed to a page script through
 * JavaScriptInterface.webView.
 */
package com.yt.pcdd_android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.tauth.Tencent;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.asynctask.ProgressCallable;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public class BaseTabActivity extends Activity {
	/**
	 * Set in onCreate only on the logged-in path, so they stay 0 when the user is redirected to
	 * Login or reading the display metrics throws.
	 */
	public int width;
	public int height;
	/**
	 * Static, so every instance and the static helpers share whatever the latest onCreate wrote; a
	 * field still null is concatenated as the text "null" in the query strings.
	 */
	public static String userid;
	public static String token;
	public static String phonemodel;
	public static String osversion;
	public static String simtype;
	public static String versionCode;
	public static String versionName;
	public static String deviceid;
	public static String simid;
	public static String pgname;
	public Tencent mTencent;

	public static String picFileFullName;
	/**
	 * The three request codes let onActivityResult tell a camera capture, a gallery pick and a
	 * crop result apart.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final int CAMARA_CROP = 300;	
	private static final String tag = "MyEggs";
	

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Keys that are missing read as empty strings, and an exception leaves the previous
			// static values in place.
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", Activity.MODE_PRIVATE);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");
		} catch (Exception ex) {
		}

		// A user who is not logged in gets Login started with FLAG_ACTIVITY_CLEAR_TOP, and this
		// activity finishes, so the device fields and ShareSDK are never set up on that path.
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",
				Activity.MODE_PRIVATE))) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			try {
				PackageInfo pinfo = super.getPackageManager().getPackageInfo(
						super.getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				// versionCode is stored as a string because the query builders join everything as
				// text.
				versionCode = pinfo.versionCode + "";
				versionName = pinfo.versionName;
				pgname = pinfo.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// One catch covers the whole block, so if one call throws, the fields assigned
				// before it keep their new values and the later ones keep their old values.
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				phonemodel = android.os.Build.MODEL;
				osversion = android.os.Build.VERSION.RELEASE;
				deviceid = tm.getDeviceId();
				simtype = tm.getNetworkOperatorName();
				simid = tm.getSubscriberId();
			} catch (Exception ex) {
			}
			try {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				width = metric.widthPixels; // 屏幕宽度（像素）
				height = metric.heightPixels; // 屏幕高度（像素）
			} catch (Exception ex) {

			}
			  
			ShareSDK.initSDK(this);
		}
		
	}

	/**
	 * @param mCallable
	 *            在线程中执行的方法体
	 * @param mCallback
	 *            运行线程结束后的回调函数
	 */
	public <T> void doAsync(CallEarliest<T> pCallEarliest,
			Callable<T> mCallable, Callback<T> mCallback) {
		// Without a connection the user only sees a toast; the callable never runs and the
		// callback is never invoked, so callers get no result at all.
		if (!AndroidUtil.isConnect(getApplicationContext()))// 判断网络是否可用，如果不可用，则不提交
		{
			MyToast.Cancel();
			MyToast.Show(getApplicationContext(), "当前网络不可用，请检查网络");
		} else {
			try {
				AsyncTaskUtils.doAsync(pCallEarliest, mCallable, mCallback);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * @param pCallable
	 *            在线程中执行的方法体
	 * @param pCallback
	 *            运行线程结束后的回调函数
	 */
	public <T> void doProgressAsync(Context pContext, int styleID,
			String pTitleResID, String pMessageResID,
			CallEarliest<T> pCallEarliest, ProgressCallable<T> pCallable,
			Callback<T> pCallback) {
		// Both overloads only forward to AsyncTaskUtils and swallow start-up exceptions. They
		// differ in whether the title and message are strings or resource ids, and unlike doAsync
		// they skip the network check.
		try {
			AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID,
					pMessageResID, pCallEarliest, pCallable, pCallback);
		} catch (Exception e) {

		}
	}

	/**
	 * @param pCallable
	 *            在线程中执行的方法体
	 * @param pCallback
	 *            运行线程结束后的回调函数
	 */
	public <T> void doProgressAsync(Context pContext, int styleID,
			int pTitleResID, int pMessageResID, CallEarliest<T> pCallEarliest,
			ProgressCallable<T> pCallable, Callback<T> pCallback) {
		try {
			AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID,
					pMessageResID, pCallEarliest, pCallable, pCallback);
		} catch (Exception e) {

		}
	}

	/**
	 * @return 
	 * 获取常规参数，在有userid与token的时候取得
	 */
	public static String getPubParam() {
		// versionName, userid, token, deviceid and pgname go in raw; only the model, OS version,
		// SIM operator and SIM id are URL-encoded.
		String param = "t=2&v=" + versionName + "&userid=" + userid + "&token="
				+ token + "&deviceid=" + deviceid + "&phonemodel="
				+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
				+ Uri.encode(osversion, "UTF-8") + "&simtype="
				+ Uri.encode(simtype, "UTF-8") + "&simid="
				+ Uri.encode(simid, "UTF-8") + "&pgname=" + pgname;
		return param;
	}

	public static String getPubParamKeyCode() {
		// The keycode source covers only t, v, userid and token, all encoded. For example, version
		// "1.0", userid "12" and token "ab" give "t=2&v=1.0&userid=12&token=ab". Callers append a
		// fixed suffix and MD5 the result.
		String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8")
				+ "&userid=" + Uri.encode(userid, "UTF-8") + "&token="
				+ Uri.encode(token, "UTF-8");
		return keycode;
	}

	/**
	 * 链接的主机是否属于该站（site为站点的主机名或地址，子域名同属该站）
	 */
	public static boolean isSiteUrl(String url, String site) {
		String host = Uri.parse(site.indexOf("://") == -1 ? "http://" + site : site).getHost();
		String urlHost = Uri.parse(url).getHost();
		return host != null && urlHost != null && (urlHost.equalsIgnoreCase(host)
				|| urlHost.toLowerCase(Locale.ROOT).endsWith("." + host.toLowerCase(Locale.ROOT)));
	}

	/**
	 * 常规参数打包
	 */
	public static String pubParamPackUrl(String purl) {

		// The site comes from the system property "pcdd.site" or the default; URLs on any other
		// host come back unchanged.
		if (isSiteUrl(purl, System.getProperty("pcdd.site", "app-host.example"))) // 看是否是该域下的HTTP请求
		{
			String param = "t=2&v=" + versionName + "&userid=" + userid
					+ "&token=" + token 
					+ "&deviceid=" + deviceid + "&phonemodel="
					+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
					+ Uri.encode(osversion, "UTF-8") + "&simtype="
					+ Uri.encode(simtype, "UTF-8") + "&simid=" + simid
					+ "&pgname=" + pgname;

			// Parameters are not appended when this exact string is already in the URL, so packing
			// the same URL twice adds nothing. If any static value has changed since, the
			// parameters are appended again.
			if (purl.indexOf(param) == -1) {
				if (!TextUtils.isEmpty(purl)) {
					// For example, "a.php" becomes "a.php?t=2&..." and "a.php?x=1" becomes
					// "a.php?x=1&t=2&...". The keycode is always added last, after the parameters.
					if (purl.indexOf("?") > -1) {
						purl += "&" + param;
					} else {
						purl += "?" + param;
					}
					String keycode = PCMd5.MD5(getPubParamKeyCode()
							+ "KEYCODE_SALT_PLACEHOLDER");
					purl += "&keycode=" + keycode;
				}
			}
		}
		return purl;
	}

	public void registerBoradcastReceiver(BroadcastReceiver mBroadcastReceiver,
			String[] ACTION_NAMES) {
		// 注册自定义动态广播消息
		IntentFilter myIntentFilter = new IntentFilter();
		for (String ACTION_NAME : ACTION_NAMES) {
			myIntentFilter.addAction(ACTION_NAME);
		}
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 获取新的消息
	 */
	public void unreadmsgcount() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The full common parameters are sent, and the keycode is signed over the short
				// key string only.
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					// If MD5 throws, the request still goes out, but without a keycode.
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UNREADMSGCOUNT_URL);
			}

		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {

				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					// Only status "0" is acted on; other statuses, including "-8", are ignored,
					// and a parse failure is only printed.
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String unreadmsgcount = jsonobject
								.getString("unreadmsgcount");// 未读信息条数
						String showmessage = jsonobject
								.getString("showmsgstr");// 需要提示的消息
						if (!TextUtils.isEmpty(showmessage)) {
							MyToast.Show(getApplicationContext(), showmessage);
						}

						// The unread count travels as a string extra on the "message" action, for
						// receivers registered through registerBoradcastReceiver.
						Intent msgIntent = new Intent("message");
						msgIntent.putExtra("message_count", unreadmsgcount);
						getApplicationContext().sendBroadcast(msgIntent);// 发广播
					} else if ("-8".equals(status)) {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取公告
	 */
	public void GetNotice() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The notice request posts an empty body and carries none of the common
				// parameters.
				return UrlUtil.postURL("", UrlFinal.GetNotice_Url);
			}

		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {

				if (!TextUtils.isEmpty(pCallbackValue)) {

					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						if (!TextUtils.isEmpty(jsonobject.toString())) {
							final String NoticeId = jsonobject.getString("id")
									.toString();
							String title = jsonobject.getString("title").toString();
							String msg = jsonobject.getString("msg").toString();
							String btntext = jsonobject.getString("btntext").toString();
							final String btnclick = jsonobject.getString("btnclick").toString();
							// The dialog is shown only when the server's notice id differs from
							// the id stored in the "Notice_Id" preferences.
							String OldNoticeId = CheckLogin.ReadNoticeId(getSharedPreferences("Notice_Id", Activity.MODE_PRIVATE));
							final AlertDialog myDialog = new AlertDialog.Builder(BaseTabActivity.this).create();
							if(!NoticeId.equals(OldNoticeId)){
								myDialog.show();
								// The content view is set after show(), so R.layout.alert replaces
								// the dialog's default layout.
								myDialog.getWindow().setContentView(R.layout.alert);	
								// A non-cancelable dialog can be closed only through the notice
								// button.
								myDialog.setCancelable(false);
							}								
							if(!TextUtils.isEmpty(title)){
							TextView noticeTitle=(TextView)myDialog.getWindow().findViewById(R.id.notice_title);
							noticeTitle.setText(title);
							}
							TextView notice_content=(TextView)myDialog.getWindow().findViewById(R.id.notice_content);
							notice_content.setText(msg);
							TextView noticeBtn=(TextView)myDialog.getWindow().findViewById(R.id.noticeyesbtn);
							if(!TextUtils.isEmpty(btntext)){
								noticeBtn.setText(btntext);
							}
							noticeBtn.setOnClickListener(new android.view.View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									myDialog.dismiss();
						                // "close" kills the whole process, and "ok" stores the id
						                // so that notice is not shown again. Any other value only
						                // dismisses the dialog, so the notice comes back on the
						                // next onResume.
						                if(!TextUtils.isEmpty(btnclick)&& "close".equals(btnclick))
						                {
						                	myDialog.cancel();
						                	android.os.Process.killProcess(android.os.Process.myPid());
											System.exit(0); 
						                }
						                if(!TextUtils.isEmpty(btnclick)&& "ok".equals(btnclick))
						                {
						                	myDialog.cancel();
						                	CheckLogin.WriteNoticeId(getSharedPreferences("Notice_Id", Activity.MODE_PRIVATE), NoticeId);
						                }
								}
							});
						}

					} catch (Exception e) {
					}

				}

			}
		});
	}
	
	  @Override
	    protected void onResume() {
	        super.onResume();
	        // Every resume, including the first one after onCreate, asks the server for a notice
	        // again.
	        GetNotice();
	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A capture result crops the file at BaseActivity.outFile, and a pick result crops the
		// chosen Uri. A crop result carries the bitmap itself in the "data" extra.
		if (resultCode == RESULT_OK && requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			startPhotoZoom(Uri.fromFile(BaseActivity.outFile));
		} else if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE && data.getData() != null) {
			startPhotoZoom(data.getData());
		} else if (resultCode == RESULT_OK && requestCode == CAMARA_CROP && data != null) {
			uploadImage(data.getParcelableExtra("data"));
		}
	}
	
	public void setTextViewStyle(TextView textView){
	}
	
	public  void startPhotoZoom(Uri uri) {
		// The crop asks for a square 150x150 image, and "return-data" makes the bitmap come back
		// in the result extra instead of being saved as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMARA_CROP);
		
	}

	private void uploadImage(final Bitmap photo) {

		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The bitmap is turned into JPEG bytes, then Base64 without line breaks, then
				// URL-encoded into the Stream parameter of a POST.
				byte[] buffer = Bitmap2Bytes(photo);
				String Stream = new String(Base64.encode(buffer, 0,
						buffer.length, Base64.NO_WRAP), "UTF-8");

				String prarmstring = getPubParam() + "&IsStream=1&Stream="
						+ Uri.encode(Stream, "UTF-8");
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				Log.d("url", UrlFinal.UploadImg);
				return UrlUtil.postURL(prarmstring, UrlFinal.UploadImg);

			}

		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				Log.d("retunValue", pCallbackValue);
				// The string "-1" from the request layer is treated as a timeout.
				if ("-1".equals(pCallbackValue)) // 网络连接超时
				{
					MyToast.Show(BaseTabActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							final String imgurl = jsonobject.getString("imgurl");
							Log.d("imgurl---",imgurl);
							// post() runs the script on the WebView's thread, and JSONObject.quote
							// turns imgurl into a quoted, escaped JavaScript string literal.
							JavaScriptInterface.webView.post(new Runnable() {
								@Override
								public void run() 
								{
									JavaScriptInterface.webView.loadUrl("javascript:ConfirmModifyUserPortrait("+JSONObject.quote(imgurl)+")");
								}
							});													
						} 
					}catch (Exception ex)
					{
						MyToast.Show(BaseTabActivity.this, ex.getMessage());
						ex.printStackTrace();
					}
					MyToast.Cancel();
				}

			}

		});

	}
  
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps full JPEG quality, while the 150x150 crop keeps the upload small.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

}
