/*
 * Runs a device check before login. On creation it clears the stored login, reads the invite user
 * id and channel id from manifest metadata, and fetches the user's mobile number to show on
 * screen. The user asks for an SMS code, which starts a 60-second countdown on the send button,
 * then submits that code together with the account and password passed in the Intent. A successful
 * login is saved to preferences and BaseTabActivity, and account details are loaded before
 * MainActivity opens. Every request runs through doAsync with a progress toast, appends an MD5
 * keycode over part of its parameters, and treats the reply "-1" as a network failure.
 */
package com.yt.pcdd_android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDevice extends BaseActivity {
	private TextView txt_MobileNum;
	private Button But_SendCheckCode;

	/**
	 * Userid, Account and PassWord come from Intent extras in onCreate and are read by every
	 * request built later; G_CheckCode is set only by To_Submit, just before CheckLogindo runs.
	 */
	private String G_Userid;
	private String G_Account;
	private String G_PassWord;
	private String G_CheckCode;
	/**
	 * Read from the PCDD_LAST_USER_ID preferences through CheckLogin.getUserMail, then sent and
	 * signed with the login request.
	 */
	private String cid;
	/**
	 * Seconds left on the resend countdown; the runnable lowers it once per second and puts it
	 * back to 60 when it reaches zero.
	 */
	private int recLen = 60;
	/**
	 * tuid and pid hold the manifest metadata values and stay 0 only when the package lookup
	 * throws NameNotFoundException.
	 */
	private int tuid = 0;
	private int pid = 0;
	/**
	 * Built when the activity is constructed, so it posts to the main thread and the countdown
	 * runnable can update the button.
	 */
	Handler handler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key opens Login and finishes this screen, then still passes the event
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.checkdevice);
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// ai.metaData is read directly, and a missing key gives getInt's default of 0.
			tuid = ai.metaData.getInt("PCDD_INVITE_USERID");
			pid = ai.metaData.getInt("PCDD_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = getSharedPreferences("PCDD_LOGIN_USER", 0);
		// The saved-login preferences go to CheckLogin.LoginOut before any new login is tried
		// here.
		CheckLogin.LoginOut(sharedPreferences);
		SharedPreferences sharedPreferences2 = getSharedPreferences("PCDD_LAST_USER_ID", 0);
		cid = CheckLogin.getUserMail(sharedPreferences2);

		try {
			// getStringExtra returns null for an absent extra rather than throwing, so these
			// fields can hold null; the catch blocks set "" only when the call itself throws.
			G_Userid = getIntent().getStringExtra("Userid");
		} catch (java.lang.Exception ex) {
			G_Userid = "";
		}
		try {
			G_Account = getIntent().getStringExtra("Account");
		} catch (java.lang.Exception ex) {
			G_Account = "";
		}
		try {
			G_PassWord = getIntent().getStringExtra("PassWord");
		} catch (java.lang.Exception ex) {
			G_PassWord = "";
		}
		// 获取控件,button
		But_SendCheckCode = (Button) findViewById(R.id.SendCode);

		// 添加手机号
		GetUserMobile();

		// 返回
		ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
		// The on-screen back button only finishes, unlike the hardware back key, which also opens
		// Login.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckDevice.this.finish();
			}
		});
		TextView top_title = (TextView) findViewById(R.id.top_title);
		setTextViewStyle(top_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While Data.isUpdateVersion is set, every resume asks the server again; choosing "later"
		// in the optional dialog clears the flag.
		if (Data.isUpdateVersion) {
			versionCheck();
		}
	}

	private void GetUserMobile() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(CheckDevice.this);
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// uid is fixed to 8 in this request; the userid field carries the Intent's Userid.
				String prarmstring = "t=2&v=" + versionName + "&uid=8&tuid=" + tuid + "&pid=" + pid + "&deviceid=" + deviceid + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion=" + Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid=" + Uri.encode(simid, "UTF-8") + "&pgname=" + pgname + "&userid="
						+ G_Userid;
				// The keycode covers only t, v and userid, with v encoded here but not in the
				// parameter string.
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&userid=" + G_Userid;
				try {
					// The digest runs over the keycode string plus a fixed suffix; if it throws,
					// the request is sent without any keycode.
					keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.GetUserMobile_Url);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// UrlUtil's "-1" reply means the request failed; any other reply is parsed, and
				// status "0" counts as success.
				if ("-1".equals(pCallbackValue)) {
					MyToast.Cancel();
					MyToast.Show(CheckDevice.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						// A parse error or a missing key jumps to the catch block, which shows the
						// "fetch failed, log in again" message.
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							String mobileno = jsonobject.getString("mobileno").toString();
							txt_MobileNum = (TextView) findViewById(R.id.mobile_num);
							txt_MobileNum.setText(mobileno);
							MyToast.Cancel();
						} else {
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(CheckDevice.this, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception ex) {
						MyToast.Cancel();
						MyToast.Show(CheckDevice.this, "获取信息失败，请重新登录", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 发送验证码事件
	 * 
	 * @param v
	 */
	public void To_SendCode(View v) {
		GetCheckCode();
	}

	/**
	 * 异步获取验证码
	 */
	public void GetCheckCode() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(CheckDevice.this);
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = "t=2&v=" + versionName + "&uid=8&tuid=" + tuid + "&pid=" + pid + "&deviceid=" + deviceid + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion=" + Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid=" + Uri.encode(simid, "UTF-8") + "&pgname=" + pgname + "&userid="
						+ G_Userid;
				// Unlike GetUserMobile, this keycode also covers the encoded deviceid.
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&userid=" + G_Userid + "&deviceid=" + Uri.encode(deviceid, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.GetCheckCode_Url);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if ("-1".equals(pCallbackValue)) {
					MyToast.Cancel();
					MyToast.Show(CheckDevice.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						// On success the server's msg is shown and the countdown starts; on
						// failure the button text changes to "fetch failed" and the button stays
						// clickable.
						if ("0".equals(status)) {
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(CheckDevice.this, msg, Toast.LENGTH_SHORT);
							MyToast.Cancel();
							Start_CountDown();
						} else {
							But_SendCheckCode.setText("获取失败");
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(CheckDevice.this, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception ex) {
						MyToast.Cancel();
						MyToast.Show(CheckDevice.this, "发送失败，请重新获取", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 发送按钮倒计时
	 */
	public void Start_CountDown() {
		// The first tick comes one second later, but the button becomes unclickable at once, so
		// taps send no further requests while it counts down.
		handler.postDelayed(runnable, 1000); // 每隔1s执行
		But_SendCheckCode.setClickable(false);
	}

	/**
	 * Each tick posts itself again until recLen reaches zero. From 60, tick n shows 60-n, so the
	 * 60th tick shows 0 and posts once more. The 61st tick resets the count and re-enables the
	 * button, about 61 seconds after the start.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			if (recLen > 0) {
				recLen--;
				But_SendCheckCode.setText(recLen + "秒后重发");
				handler.postDelayed(this, 1000);
			} else {
				recLen = 60;
				But_SendCheckCode.setClickable(true);
				But_SendCheckCode.setText("获取验证码");
			}
		}
	};

	/**
	 * 异步提交登录
	 * 
	 * @param v
	 */
	public void To_Submit(View v) {
		EditText txt_CheckCode = (EditText) findViewById(R.id.CheckCode);
		// The code is trimmed, so input that is only spaces counts as empty and sends no request.
		G_CheckCode = txt_CheckCode.getText().toString().trim();
		if (TextUtils.isEmpty(G_CheckCode)) {
			MyToast.Show(CheckDevice.this, "请输入验证码", Toast.LENGTH_SHORT);
		} else {
			CheckLogindo();
		}
	}

	/**
	 * 异步验证登录
	 */
	private void CheckLogindo() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(CheckDevice.this);
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// uid carries the account, pwd the password, and mobilecode the entered SMS code;
				// G_Userid is appended unencoded.
				String prarmstring = "t=2&v=" + versionName + "&uid=" + Uri.encode(G_Account, "UTF-8") + "&pwd=" + Uri.encode(G_PassWord, "UTF-8")
						+ "&deviceid=" + deviceid + "&cid=" + Uri.encode(cid, "UTF-8") + "&phonemodel=" + Uri.encode(phonemodel, "UTF-8") + "&osversion="
						+ Uri.encode(osversion, "UTF-8") + "&simtype=" + Uri.encode(simtype, "UTF-8") + "&simid="
						+ Uri.encode(simid, "UTF-8") + "&pgname=" + pgname + "&mobilecode=" + Uri.encode(G_CheckCode, "UTF-8") + "&userid="
						+ G_Userid;
				// The keycode covers t, v, uid, pwd, deviceid and cid, but not mobilecode or
				// userid.
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&uid=" + Uri.encode(G_Account, "UTF-8") + "&pwd="
						+ Uri.encode(G_PassWord, "UTF-8") + "&deviceid=" + Uri.encode(deviceid, "UTF-8") + "&cid=" + Uri.encode(cid, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.LOGIN_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if ("-1".equals(pCallbackValue)) {
					MyToast.Cancel();
					MyToast.Show(CheckDevice.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							// userid and token are stored both in the inherited fields and in
							// BaseTabActivity's static fields.
							userid = jsonobject.getString("userid").toString();
							token = jsonobject.getString("token").toString();
							String G_MobileP = jsonobject.getString("mobile").toString();
							// The value is unused, but getString throws if isrelogin is absent, so
							// such a reply ends in the login-failed message.
							jsonobject.getString("isrelogin").toString();
							BaseTabActivity.userid = userid;
							BaseTabActivity.token = token;
							// The mobile number goes to PCDD_USER_REMEBER only when it is
							// non-empty; the login and last-user preferences are always written.
							if (!TextUtils.isEmpty(G_MobileP)) {
								CheckLogin.writeUser(getSharedPreferences("PCDD_USER_REMEBER", 0), G_MobileP);
							}
							CheckLogin.writeLogin(getSharedPreferences("PCDD_LOGIN_USER", 0), userid, token, 1);
							CheckLogin.writeUserid(getSharedPreferences("PCDD_LAST_USER_ID", 0), userid);
							// The progress toast stays up here; getUserInfo's callback closes it
							// after the next request.
							getUserInfo(userid, token);
						} else {
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(CheckDevice.this, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception ex) {
						MyToast.Cancel();
						MyToast.Show(CheckDevice.this, "登陆失败，请重新登录", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 版本验证
	 */
	private void versionCheck() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Parameters and keycode come from the inherited getPubParam and
				// getPubParamKeyCode, and the request is sent with GET rather than POST.
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A "-1" reply, a status other than "0" and any exception are all ignored, so no
				// dialog appears.
				if (!"-1".equals(pCallbackValue)) {
					try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							jsonobject.getString("msg");
							String needUpdate = jsonobject.getString("needUpdate");
							String releaseNote = jsonobject.getString("releaseNote");
							final String updateUrl = jsonobject.getString("updateUrl");
							// 转码
							releaseNote = Uri.decode(releaseNote);
							// needUpdate 1 shows an optional dialog with "later" and "update now";
							// 2 shows a dialog that cannot be cancelled and offers only "update
							// now"; any other number does nothing. A non-numeric value throws
							// inside Integer.valueOf and ends in the empty catch.
							if (Integer.valueOf(needUpdate) == 1) {
								final TextView tv = new TextView(CheckDevice.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(CheckDevice.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setPositiveButton("稍后升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										Data.setUpdateVersion(false);
									}
								});
								builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										// UpdateService gets a file name made from the current
										// versionName, such as pcdd_ plus the version plus .apk,
										// and the server's updateUrl. System.exit(0) then ends the
										// process right after the service is started.
										Intent updateIntent = new Intent(CheckDevice.this, UpdateService.class);
										updateIntent.putExtra("titleId", "pcdd_" + versionName + ".apk");
										updateIntent.putExtra("updateUrl", updateUrl);
										updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startService(updateIntent);
										System.exit(0);
									}
								});
								builder.setCancelable(true);
								builder.show();
							} else if (Integer.valueOf(needUpdate) == 2) {
								AlertDialog.Builder builder = new AlertDialog.Builder(CheckDevice.this);
								final TextView tv = new TextView(CheckDevice.this);
								tv.setText(releaseNote);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										Intent updateIntent = new Intent(CheckDevice.this, UpdateService.class);
										updateIntent.putExtra("titleId", "pcdd_" + versionName + ".apk");
										updateIntent.putExtra("updateUrl", updateUrl);
										updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startService(updateIntent);
										System.exit(0);
									}
								});
								// Not cancellable, so back or a tap outside cannot dismiss it; the
								// only way out is the update button.
								builder.setCancelable(false);
								builder.show();
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 * @param token
	 */
	private void getUserInfo(final String userid, final String token) {
		// The request sends userid and token by GET. The callback has no "-1" check: a failed or
		// unparsable reply falls into the empty catch, and MainActivity opens in every case.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = "t=2&v=" + versionName + "&userid=" + userid + "&token=" + token + "&deviceid=" + deviceid
						+ "&phonemodel=" + Uri.encode(phonemodel, "UTF-8") + "&osversion=" + Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid=" + Uri.encode(simid, "UTF-8") + "&pgname=" + pgname;
				// Here userid is encoded in the keycode but not in the parameter string.
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&userid=" + Uri.encode(userid, "UTF-8") + "&token=" + Uri.encode(token, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String callbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(callbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						if (jsonarray != null && jsonarray.length() > 0) {
							// Only the first item is read. A missing ISMOBILE or YEGGS key, or a
							// YEGGS value that is not a number, throws and leaves the Data values
							// as they were.
							JSONObject item = (JSONObject) jsonarray.get(0);
							// 是否开通手机端
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							// 账户余额
							String yeggs = item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
						}
					}
				} catch (Exception ex) {
				}
				MyToast.Cancel();
				Intent intent = new Intent();
				intent.setClass(CheckDevice.this, MainActivity.class);
				startActivity(intent);
				CheckDevice.this.finish();
				MyToast.Cancel();
			}
		});
	}
}
