/*
 * Base activity that other screens extend: onCreate fills static user, package, screen and device
 * fields that getPubParam and getPubParamKeyCode turn into the shared query string and its MD5
 * keycode. Network work goes through doAsync, which dispatches to AsyncTaskUtils only when
 * AndroidUtil reports a connection. The avatar flow runs onActivityResult, then startPhotoZoom,
 * then the crop result, then uploadImage, which posts a Base64 JPEG and hands the returned URL to
 * JavaScriptInterface. AliPay fetches order fields from the server, runs PayTask on a worker
 * thread and routes the outcome through mHandler into a JavaScript callback in the shared web
 * view.
 */
package com.yt.pcdd_android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.tauth.Tencent;
import com.yt.pcdd_android.R;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.asynctask.ProgressCallable;
import com.yt.pcdd_android.modifyuserimg.LoadingCaramaFailPop;
import com.yt.pcdd_android.scarebuy.PayResult;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	/**
	 * msg.what values read by mHandler; only SDK_PAY_FLAG leads to any action.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Request codes compared in onActivityResult; startPhotoZoom launches the crop with
	 * CAMARA_CROP so its result comes back to the same method.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final int CAMARA_CROP = 300;
	private static final String tag = "BaseActivity";
	private boolean isExist;
	public Tencent mTencent;
    /**
     * Created in uploadImage's onCallEarliest and dismissed in its callback.
     */
    private ProgressDialog pdialog;
    /**
     * Pixel size taken from the display in onCreate; stays 0 if reading the metrics throws.
     */
    public int width;
    public int height;
	/**
	 * Static, so every activity's onCreate overwrites these for the whole process, and the request
	 * builders read whatever the last onCreate stored.
	 */
	public static String token = "";
	public static String userid;
	public static String ip = "";
	public static String versionCode = "";
	public static String versionName = "";
	public static String deviceid = "";
	public static String phonemodel = "";
	public static String osversion = "";
	public static String simtype = "";
	public static String simid = "";
	public static String pgname = "";
	public static File outFile = null;
	public static String picFileFullName;

	/**
	 * Order fields filled from the server reply in AliPay and read only to build that call's
	 * payInfo string.
	 */
	private String SNAME = "";
	private String INPUT_CHARSET = "";
	private String SIGN_TYPE = "";
	private String NOTIFY_URL = "";
	private String orderNo = "";
	private String type = "";
	private String IT_B_PAY = "";
	private String PAY_MONEY = "";
	private String GBODY = "";
	private String RETURN_URL = "";
	private static String PARTNER = "";
	private static String SELLER = "";
	private static String PRIVATE_KEY_PKCS8 = "";
	private static String PUBLIC_KEY = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Back always finishes this activity and reports the key as handled; every other key goes to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean val = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回按钮
			this.finish();
			break;
		default:
			val = super.onKeyDown(keyCode, event);
		}
		return val;
	}

	/**
	 * All actions go into one filter for a single registration; nothing in this class unregisters
	 * the receiver.
	 */
	public void registerBoradcastReceiver(BroadcastReceiver mBroadcastReceiver,String[] ACTION_NAMES) {
		IntentFilter myIntentFilter = new IntentFilter();
		for (String ACTION_NAME:ACTION_NAMES) {
			myIntentFilter.addAction(ACTION_NAME);
		}
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Each step has its own try so a failure, such as a missing telephony permission, skips
	    // only that step; the affected statics keep their previous values.
	    try{
	    	SharedPreferences mSharedPreferences = getSharedPreferences("PCDD_LOGIN_USER", 0);
	    	userid = mSharedPreferences.getString("userid", "");
	    	token = mSharedPreferences.getString("token","");
	    }catch(Exception e){
	    }
	    try{
	    	PackageInfo pinfo = getPackageManager().getPackageInfo(
 					super.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	    	versionCode = pinfo.versionCode+"";
	    	versionName = pinfo.versionName;
	    	pgname = pinfo.packageName;
 		} catch (PackageManager.NameNotFoundException e1) {
 			e1.printStackTrace();
 		}
	    try{
	    	DisplayMetrics metric = new DisplayMetrics();  
	    	getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	width = metric.widthPixels;
	    	height = metric.heightPixels;
	    }catch (Exception e) {}
	    try{
	    	TelephonyManager tm = (TelephonyManager) this
	 				.getSystemService(Context.TELEPHONY_SERVICE);
	    	// Model and OS version are set before the TelephonyManager calls, so they are kept
	    	// even if those calls throw.
	    	phonemodel = Build.MODEL;
         	osversion = android.os.Build.VERSION.RELEASE;
         	deviceid = tm.getDeviceId();
         	simtype = tm.getNetworkOperatorName();
         	simid = tm.getSubscriberId();
	    }catch (Exception e) {}
		// super.onCreate runs last, so a subclass that calls super.onCreate first can already use
		// all the statics.
		super.onCreate(savedInstanceState);
	}

	/**
	 * When offline, a toast is shown and neither the earliest step, the callable nor the callback
	 * runs.
	 */
	public <T> void doAsync(CallEarliest<T> pCallEarliest,Callable<T> mCallable,Callback<T> mCallback){
		if(AndroidUtil.isConnect(getApplicationContext())){
			AsyncTaskUtils.doAsync(pCallEarliest, mCallable, mCallback);
		}else{
			MyToast.Cancel();
			MyToast.Show(getApplicationContext(),"当前网络不可用，请检查网络");
		}
	}
	
	/**
	 * Forwards unchanged, with no connectivity check unlike doAsync; the overload below takes
	 * resource ids instead of strings for title and message.
	 */
	public <T> void doProgressAsync(Context pContext, int styleID, String pTitleResID,String pMessageResID, 
			CallEarliest<T> pCallEarliest, ProgressCallable<T> pCallable,Callback<T> pCallback) {
		AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID, pMessageResID, 
				pCallEarliest,pCallable, pCallback);
	}
	
	public <T> void doProgressAsync(Context pContext, int styleID, int pTitleResID,int pMessageResID, 
			CallEarliest<T> pCallEarliest, ProgressCallable<T> pCallable,Callback<T> pCallback) {
		AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitleResID, pMessageResID, 
				pCallEarliest,pCallable, pCallback);
	}
	
	/**
	 * versionName, userid, token, deviceid and pgname go in raw while the device text fields are
	 * URL-encoded; e.g. version "1.0" and userid "5" give "t=2&v=1.0&userid=5&token=…".
	 */
	public String getPubParam(){
		String param = "t=2&v="+versionName+"&userid="+userid+"&token="+token+"&deviceid="+deviceid+"&phonemodel="+Uri.encode(phonemodel, "UTF-8")
				+"&osversion="+Uri.encode(osversion, "UTF-8")+"&simtype="+Uri.encode(simtype, "UTF-8")
				+"&simid="+Uri.encode(simid, "UTF-8")+"&pgname="+pgname;
		return param;
	}
	/**
	 * Holds only t, v, userid and token, each encoded; callers append a fixed salt, MD5 the result
	 * and send it as keycode.
	 */
	public String getPubParamKeyCode(){
		String keycode = "t=2&v="+Uri.encode(versionName, "UTF-8")
				+"&userid="+Uri.encode(userid, "UTF-8")
				+"&token="+Uri.encode(token, "UTF-8");
		return keycode;
	}
	
	/**
	 * 打包处理链接
	 */
	public String pubParamPackUrl(String purl){
		// Only URLs that BaseTabActivity.isSiteUrl accepts for the site named by the pcdd.site
		// system property are rewritten; all others come back unchanged.
		if(BaseTabActivity.isSiteUrl(purl, System.getProperty("pcdd.site", "sample-host.example"))){
			// Here simid is appended unencoded, so this string can differ from getPubParam's, and
			// the duplicate check below matches only text built by this method.
			String param = "t=2&v="+versionName+"&userid="+userid+"&token="+token+"&deviceid="+deviceid+"&phonemodel="+
					Uri.encode(phonemodel, "UTF-8")+"&osversion="+Uri.encode(osversion, "UTF-8")+"&simtype="+
					Uri.encode(simtype, "UTF-8")+"&simid="+simid+"&pgname="+pgname;
			// Skips URLs that already contain the exact parameter string, so wrapping a URL twice
			// does not append it twice.
			if(purl.indexOf(param)==-1 && !TextUtils.isEmpty(purl)){
				// "…/p" becomes "…/p?t=2&…", and "…/p?a=1" becomes "…/p?a=1&t=2&…", with the
				// keycode added last in both cases.
				if(purl.indexOf("?")>-1){
					purl += "&"+param;
				}else{
					purl += "?"+param;
				}
				purl += "&keycode="+PCMd5.MD5(getPubParamKeyCode()+"KEYCODE_SALT_PLACEHOLDER");
			}
		}
		return purl;
	}
	
	public void setTextViewStyle(TextView textView){
	} 

	
	/**
	 * 提示
	 */
	public void NoticeDialog(final Context context,String titleText,String btnText,final String url) {
		// The dialog is shown before setContentView so its window exists when the custom layout is
		// set and its views are looked up.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.noticedailog);
		myDialog.setCancelable(true);
		if(!TextUtils.isEmpty(titleText)){
			TextView noticeTitle = (TextView) myDialog.getWindow().findViewById(R.id.notice_title);
			noticeTitle.setText(titleText);
		}
		TextView noticeBtn = (TextView) myDialog.getWindow().findViewById(R.id.noticeyesbtn);
		if(!TextUtils.isEmpty(btnText)){
			noticeBtn.setText(btnText);
		}
		noticeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// An empty url only dismisses the dialog; "1" to "5" open MainActivity on a named
				// tab, and any other value is treated as an address and opened in MyWebView after
				// pubParamPackUrl adds the shared parameters.
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					if("1".equals(url)){
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tab", "index");
						
					}else if("2".equals(url)){
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tab", "duijiang");

					}else if("3".equals(url)){
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tab", "money");
						
					}else if("4".equals(url)){
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tab", "xy28");
						
					}else if("5".equals(url)){
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tab", TAB.TAB_MYEGGS);
						
					}else{
						intent.setClass(context, MyWebView.class);
						intent.putExtra("url", pubParamPackUrl(url));
					}
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   
		// A successful capture crops the file in outFile; a cancel is ignored and any other result
		// is only logged.
		if(requestCode==CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
			if (resultCode == RESULT_OK) {
				Log.e(tag, "获取图片成功，path="+picFileFullName);   
				startPhotoZoom(Uri.fromFile(outFile));
			} else if(resultCode != RESULT_CANCELED) {
				Log.e(tag, "拍照失败");   
			}
		}else if(requestCode==PICK_IMAGE_ACTIVITY_REQUEST_CODE){
			if (resultCode == RESULT_OK) {   
				Uri uri = data.getData();
				if (uri != null) {   
					startPhotoZoom(data.getData());
				}   
				else{
					Log.e(tag, "从相册获取图片失败"); 
				}
			}   
		}else if (requestCode == CAMARA_CROP) {
			// The crop is launched with return-data, so the cropped bitmap arrives in the "data"
			// extra rather than as a file.
			if(resultCode == RESULT_OK && data!=null){
				Bitmap photo = data.getParcelableExtra("data");
				uploadImage(photo);
			}
		} 
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop scaled to 150×150, returned inline in the result intent and
		// delivered back as CAMARA_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMARA_CROP);
	}
	
	private void uploadImage(final Bitmap photo){
		// When offline, this shows the failure popup over JavaScriptInterface.webView instead of
		// the toast doAsync would show.
		if (!AndroidUtil.isConnect(this)) {
			LoadingCaramaFailPop pop = new LoadingCaramaFailPop(this);
			pop.showPopup(JavaScriptInterface.webView);
		}else{
			doAsync(new CallEarliest<String>() {
				@Override
				public void onCallEarliest() throws Exception {
					pdialog = ProgressDialog.show(BaseActivity.this, "","正在为您更换头像...");
				}
			},new Callable<String>() {
				
				@Override
				public String call() throws Exception {
					byte[] buffer = Bitmap2Bytes(photo);
					// NO_WRAP keeps the Base64 on one line, and the later Uri.encode escapes its
					// "+", "/" and "=" for the form body.
					String Stream = new String(Base64.encode(buffer,0, buffer.length, Base64.NO_WRAP),"UTF-8");
					String prarmstring = getPubParam()+"&IsStream=1&Stream="+Uri.encode(Stream, "UTF-8");;
		        	String keycode = getPubParamKeyCode();
		        	// If hashing throws, the request is sent without a keycode.
		        	try{
		        		keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
			   			prarmstring += "&keycode="+keycode;
		        	}catch(Exception e){}
		        	Log.d("Stream:", Stream);
		        	Log.d("url", UrlFinal.UploadImg);
					return UrlUtil.postURL(prarmstring,UrlFinal.UploadImg);
				}
			},new Callback<String>() {
				@Override
			    public void onCallback(String pCallbackValue) {
					pdialog.dismiss();
			    	Log.d("retunValue", pCallbackValue);
			    	// A reply of "-1" is reported as a connection timeout; any other reply is
			    	// parsed as JSON, and status "0" means success.
			    	if ("-1".equals(pCallbackValue)) {
						MyToast.Show(BaseActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG);
					}else {
						try {
							JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
							String status = jsonobject.getString("status");
							if ("0".equals(status)) {
								String imgurl = jsonobject.getString("imgurl");
								Log.d("imgurl---", imgurl);
								
								// The URL is stored before the empty message is sent, so
								// JavaScriptInterface's handler reads the new value.
								JavaScriptInterface.imgUrl = imgurl;
								JavaScriptInterface.mHandler.sendEmptyMessage(0);
							}else{
								LoadingCaramaFailPop pop = new LoadingCaramaFailPop(BaseActivity.this);
								pop.showPopup(JavaScriptInterface.webView);
							}
						} catch (Exception e) {
							MyToast.Show(BaseActivity.this,e.getMessage());
							e.printStackTrace();
						}
						MyToast.Cancel();
					}
			    }
			});
		}
	}
	
	public byte[] Bitmap2Bytes(Bitmap bm) {     
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();     
	    // JPEG at quality 100 with no scaling; the crop has already limited the image to 150×150.
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);     
	    return baos.toByteArray();
	}

	// 截取url里边的参数
	public static Map getUrlParam(String url) {
		// Values are not URL-decoded and a repeated key keeps its last value; "p?x=1&y=&z=2=3&w"
		// yields only {x=1}, because y is empty, z splits into three parts and w has no "=".
		Map map = new HashMap();
		if (url == null || "".equals(url.trim())) {
			return map;
		}
		// Without "?", indexOf gives -1, so the start is 0 and the whole string is parsed as a
		// query.
		String s = url.substring(url.indexOf("?") + 1, url.length());
		if (s.indexOf("=") != -1) {
			String[] temp = s.split("&");
			for (int i = 0; i < temp.length; i++) {
				String tempItem = temp[i];
				if (tempItem == null || "".equals(tempItem.trim())) {
					continue;
				}
				
				if(tempItem.indexOf("=")==-1){
					continue;
				}
				
				String[] params = tempItem.split("=");
				if(params.length!=2){
					continue;
				}
				if(TextUtils.isEmpty(params[0])||TextUtils.isEmpty(params[1])){
					continue;
				}
				map.put(params[0], params[1]);
			}
		}
		return map;
	}
	/**
	 * 支付宝支付：向服务器取商品的订单信息，在后台调用支付宝，结果经mHandler（SDK_PAY_FLAG）交给网页
	 */
	public void AliPay(final String goodsid) {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam() + "&goodsid=" + Uri.encode(goodsid, "UTF-8");
				prarmstring += "&keycode=" + PCMd5.MD5(getPubParamKeyCode() + "KEYCODE_SALT_PLACEHOLDER");
				return UrlUtil.postURL(prarmstring, UrlFinal.AliPay_GetGoodsInfo);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					// Any status other than "0" shows the server's msg and stops before anything
					// is paid.
					if (!"0".equals(jsonobject.getString("status"))) {
						MyToast.Show(BaseActivity.this, jsonobject.getString("msg"));
						return;
					}
					orderNo = jsonobject.getString("orderNo");
					SNAME = jsonobject.getString("SNAME");
					GBODY = jsonobject.getString("GBODY");
					PAY_MONEY = jsonobject.getString("PAY_MONEY");
					NOTIFY_URL = jsonobject.getString("NOTIFY_URL");
					INPUT_CHARSET = jsonobject.getString("INPUT_CHARSET");
					IT_B_PAY = jsonobject.getString("IT_B_PAY");
					RETURN_URL = jsonobject.getString("RETURN_URL");
					SIGN_TYPE = jsonobject.getString("SIGN_TYPE");
					// Built as key="value" pairs joined by "&"; PARTNER and SELLER are statics,
					// while the other values come from this reply.
					final String payInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + orderNo
							+ "\"&subject=\"" + SNAME + "\"&body=\"" + GBODY + "\"&total_fee=\"" + PAY_MONEY + "\"&notify_url=\""
							+ NOTIFY_URL + "\"&_input_charset=\"" + INPUT_CHARSET + "\"&it_b_pay=\"" + IT_B_PAY + "\"&return_url=\""
							+ RETURN_URL + "\"&sign_type=\"" + SIGN_TYPE + "\"";
					// PayTask.pay blocks until the payment finishes, so it runs on its own thread
					// and hands its result string to mHandler.
					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = new PayTask(BaseActivity.this).pay(payInfo);
							mHandler.sendMessage(msg);
						}
					}.start();
				} catch (Exception e) {
					MyToast.Show(BaseActivity.this, "网络繁忙,请稍候重试");
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
				switch (id) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();
	
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						JavaScriptInterface.webView.post(new Runnable() {
							@Override
							public void run() {
								JavaScriptInterface.webView.loadUrl("javascript:AliPayCallback('9000')");
							}
						});
						
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							JavaScriptInterface.webView.post(new Runnable() {
								@Override
								public void run() {
									JavaScriptInterface.webView.loadUrl("javascript:AliPayCallback('8000')");
								}
							});
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							JavaScriptInterface.webView.post(new Runnable() {
								@Override
								public void run() {
									JavaScriptInterface.webView.loadUrl("javascript:AliPayCallback('-9')");
								}
							});
						}
					}
					break;
				}
				// Checks have no handling; this message is consumed and ignored.
				case SDK_CHECK_FLAG: {
					break;
				}
				default:
					break;
				} 
		};
	};
}
