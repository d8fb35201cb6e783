/*
 * Drives the sign-in screen: it prefills the remembered account, sends a password login or a
 * one-tap registration to the server, stores the returned userid and token in shared preferences,
 * then opens MainActivity. Each network call goes through doAsync in three parts: an empty first
 * step, a Callable that builds a query string plus an MD5 keycode over a subset of it salted with
 * md5key, and a Callback that reads the JSON status, where "0" means success and "-1" marks a
 * failed connection. A successful normal login chains into getUserInfo before navigating, and
 * onResume runs versionCheck while Data.isUpdateVersion is true.
 */
package com.yt.pcdd_android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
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

public class Login extends BaseActivity {

	// 请求签名用的盐
	private static final String md5key = "YOUR_KEYCODE_SALT";

	/**
	 * Trimmed input text set by toLogin. logindo's request reads these fields, so it must run only
	 * after toLogin has filled them.
	 */
	private String username;
	private String password;
	private EditText utext;
	/**
	 * Read with getUserMail from the PCDD_LAST_USER_ID store that writeUserid fills after a
	 * successful sign-in. logindo sends it and also signs it as cid.
	 */
	private String cid;
	private String ip;
	/**
	 * Invite user and channel ids from the manifest meta-data. Bundle.getInt gives 0 for a missing
	 * key, and both stay 0 if the package lookup fails. Only one-tap registration sends them.
	 */
	private int tuid = 0;
	private int pid = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks SysApplication to exit the activities registered with it, and the event is
		// still passed on to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here so that SysApplication's exit in onKeyDown can close this screen along
		// with the others.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.login1);

		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);

			tuid = appInfo.metaData.getInt("PCDD_INVITE_USERID");

			pid = appInfo.metaData.getInt("PCDD_CHANNEL_ID");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Opening this screen always hands the PCDD_LOGIN_USER store to LoginOut before anything
		// else is read.
		CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER",
				Context.MODE_PRIVATE));
		cid = CheckLogin.getUserMail(getSharedPreferences("PCDD_LAST_USER_ID",
				Context.MODE_PRIVATE));
		// Prefill source: toLogin writes the typed name here, and a normal login may overwrite it
		// with the mobile number the server returns.
		String username = CheckLogin
				.getUserMail(getSharedPreferences("PCDD_USER_REMEBER",
						Context.MODE_PRIVATE));
		utext = (EditText) findViewById(R.id.username);
		if (!TextUtils.isEmpty(username)) {
			utext.setText(username);
		}

		TextView tv_title = (TextView) findViewById(R.id.top_title);
		setTextViewStyle(tv_title);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared only by the 稍后升级 button, so until then the check repeats on every
		// resume.
		if (Data.isUpdateVersion)
			versionCheck();
	}

	/**
	 * 忘记密码btn
	 */
	public void forgetPwdBtn(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ForgetPassword.class);
		startActivity(intent);
	}

	/**
	 * 登录按钮
	 */
	public void toLogin(View v) {
		try {
			EditText utext = (EditText) findViewById(R.id.username);
			EditText ptext = (EditText) findViewById(R.id.password);

			username = utext.getText().toString().trim();
			password = ptext.getText().toString().trim();

			// Both fields must be non-empty after trimming. For example, a password of only spaces
			// becomes "" and shows the toast instead of sending a request.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				// 记住用户名
				CheckLogin.writeUser(getSharedPreferences("PCDD_USER_REMEBER",
						Context.MODE_PRIVATE), username);

				logindo();
			} else {
				MyToast.Show(Login.this, "帐号和密码不能为空", Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			MyToast.Show(Login.this, e.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	public void aKeyRegBtn(View v) {
		aKeyRegBtn();

	}

	/**
	 * 自动注册(一键注册)
	 */
	public void aKeyRegBtn() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {

				cid = CheckLogin.getUserMail(getSharedPreferences(
						"PCDD_LAST_USER_ID", Context.MODE_PRIVATE));
				// Fixed uid value sent for registration; it is also part of the signed string.
				int uid = 8;// 快速注册
				String prarmstring = "t=2&v=" + versionName + "&uid="
						+ uid + "&tuid=" + tuid + "&pid=" + pid + "&deviceid="
						+ deviceid + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
						+ Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid="
						+ Uri.encode(simid, "UTF-8") + "&pgname=" + pgname;

				// The signature covers only t, v, uid, tuid, pid and deviceid, each
				// percent-encoded, with md5key appended before hashing. With no meta-data, tuid
				// contributes "&tuid=0". Uri.encode's second argument lists characters to leave
				// unescaped; every character of "UTF-8" is already unreserved, so this is plain
				// UTF-8 encoding.
				String keycode = "t=2&v="
						+ Uri.encode(versionName, "UTF-8") + "&uid=" + uid
						+ "&tuid=" + Uri.encode(tuid + "", "UTF-8") + "&pid="
						+ Uri.encode(pid + "", "UTF-8") + "&deviceid="
						+ Uri.encode(deviceid, "UTF-8");
				// If hashing throws, the request is still sent, only without a keycode parameter.
				try {
					keycode = PCMd5.MD5(keycode + md5key);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}

				return UrlUtil.postURL(prarmstring,
						UrlFinal.AKEYREG_URL);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// "-1" is the value the Callback treats as a connection failure. Any other reply
				// is parsed as JSON.
				if ("-1".equals(pCallbackValue)) {
					MyToast.Show(Login.this, "网络链接失败，请检查网络",
							Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							String userid = jsonobject.getString("userid")
									.toString();
							String token = jsonobject.getString("token")
									.toString();
							// Saves the session with flag 1 and records the id as the last user,
							// which later becomes cid for password logins.
							CheckLogin.writeLogin(getSharedPreferences(
									"PCDD_LOGIN_USER", Context.MODE_PRIVATE),
									userid, token, 1);
							CheckLogin.writeUserid(getSharedPreferences(
									"PCDD_LAST_USER_ID", Context.MODE_PRIVATE),
									userid);
							// Registration goes straight to MainActivity without the getUserInfo
							// step that a password login uses.
							Intent intent = new Intent();
							intent.setClass(Login.this, MainActivity.class);
							startActivity(intent);
							finish();
							MyToast.Cancel();

						} else {
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(Login.this, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						MyToast.Cancel();
						MyToast.Show(Login.this, "登陆失败，请重新登录",
								Toast.LENGTH_SHORT);
					}
				}

			}
		});

	}

	private void logindo() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				int t = 2;
				String prarmstring = "t=" + t + "&v=" + versionName + "&uid="
						+ Uri.encode(username, "UTF-8") + "&pwd="
						+ Uri.encode(password, "UTF-8") + "&deviceid="
						+ deviceid + "&cid=" + Uri.encode(cid, "UTF-8") + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
						+ Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid="
						+ Uri.encode(simid, "UTF-8") + "&pgname=" + pgname;

				// Same signing scheme as registration, but over t, v, uid, pwd, deviceid and cid.
				// For example, username "a b" appears as "&uid=a%20b" in both the posted and the
				// signed strings.
				String keycode = "t=" + t + "&v="
						+ Uri.encode(versionName, "UTF-8") + "&uid="
						+ Uri.encode(username, "UTF-8") + "&pwd="
						+ Uri.encode(password, "UTF-8") + "&deviceid="
						+ Uri.encode(deviceid, "UTF-8") + "&cid="
						+ Uri.encode(cid, "UTF-8") ;
				try {
					keycode = PCMd5.MD5(keycode + md5key);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}

				return UrlUtil
						.postURL(prarmstring, UrlFinal.LOGIN_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if ("-1".equals(pCallbackValue)) {
					MyToast.Show(Login.this, "网络链接失败，请检查网络",
							Toast.LENGTH_LONG);
				} else {
					try {

						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");

						if ("0".equals(status)) {
							// Stored in the userid and token fields; a missing key throws and ends
							// in the generic failure toast.
							userid = jsonobject.getString("userid").toString();
							token = jsonobject.getString("token").toString();

							String isrelogin = jsonobject.getString("isrelogin").toString();
							String G_MobileP = jsonobject.getString("mobile").toString();
							// The userid is published before the branch, but BaseTabActivity.token
							// is only set on the normal path.
							BaseTabActivity.userid=userid;
							String Title = "是否登录新设备";
							String Message = "您正登录一台新设备，为了您的帐号安全，将验证您的手机号。验证通过后，以前手机上的蛋蛋赚将会退出。确认要登录么？";
							String But_Ok = "登录";
							String But_Cancle = "取消";

							// isrelogin "1" means a new device. The dialog receives the raw
							// credentials, and nothing is saved to preferences on this path.
							if (isrelogin.equals("1")) {
								Notice.CheckDeviceDialog(
										Login.this, userid,
										username, password, Title, Message,
										But_Ok, But_Cancle);
							} else {
								BaseTabActivity.token=token;
								// The remember store keeps the server's mobile number when one is
								// returned, so the next prefill may differ from what was typed.
								if(!TextUtils.isEmpty(G_MobileP))
									CheckLogin.writeUser(getSharedPreferences("PCDD_USER_REMEBER",
											Context.MODE_PRIVATE), G_MobileP);
								
								CheckLogin.writeLogin(getSharedPreferences(
										"PCDD_LOGIN_USER", Context.MODE_PRIVATE),
										userid, token, 1);
								CheckLogin.writeUserid(getSharedPreferences(
										"PCDD_LAST_USER_ID", Context.MODE_PRIVATE),
										userid);
								// The session is written before the user-info fetch, so it stays
								// stored even if that fetch fails.
								getUserInfo(userid, token);
							}

						} else {
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(Login.this, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						MyToast.Cancel();
						MyToast.Show(Login.this, "登陆失败，请重新登录",
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 取用户信息
	 */
	private void getUserInfo(final String userid, final String token) {

		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String prarmstring = "t=2&v=" + versionName
						+ "&userid=" + userid + "&token=" + token
						+ "&deviceid=" + deviceid + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
						+ Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid="
						+ Uri.encode(simid, "UTF-8") + "&pgname=" + pgname;

				// Signs only t, v, userid and token, so the device fields in the query are not
				// covered by the keycode.
				String keycode = "t=2&v="
						+ Uri.encode(versionName, "UTF-8") + "&userid="
						+ Uri.encode(userid, "UTF-8") + "&token="
						+ Uri.encode(token, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + md5key);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// Every parse failure is swallowed. The navigation below still runs, and Data
				// simply keeps its old values.
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						// Only the first item is read. YEGGS arrives as a string and is parsed to
						// a double, so a non-numeric value throws and is ignored.
						if (jsonarray != null && jsonarray.length() > 0) {
							JSONObject item = (JSONObject) jsonarray.get(0);
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							String YEGGS = item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(YEGGS));
						}

					}
				} catch (Exception e) {
				}
				// Runs whatever the reply was, so a successful login always reaches MainActivity.
				MyToast.Cancel();
				Intent intent = new Intent();
				intent.setClass(Login.this, MainActivity.class);
				startActivity(intent);
				finish();
				MyToast.Cancel();
			}
		});

	}

	/**
	 * 取版本
	 */
	private void versionCheck() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				// The public parameter string and its signing subset come as a pair from these two
				// helpers and are signed like the other requests.
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + md5key);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,
						UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				// A failed connection is ignored silently here, unlike in the login flows.
				if (!"-1".equals(pCallbackValue)) {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							jsonobject.getString("msg");
							String needUpdate = jsonobject.getString(
									"needUpdate").toString();
							String releaseNote = jsonobject.getString(
									"releaseNote").toString();
							final String updateUrl = jsonobject.getString(
									"updateUrl").toString();
							releaseNote = Uri.decode(releaseNote);
							// needUpdate 1 is an optional update and 2 a forced one. Any other
							// number shows nothing, and a non-numeric value throws
							// NumberFormatException, which is swallowed.
							if (Integer.valueOf(needUpdate) == 1) {

								TextView tv = new TextView(Login.this);
								tv.setText(releaseNote);

								AlertDialog.Builder builder = new AlertDialog.Builder(
										Login.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								// The positive button is the postpone choice. It only clears the
								// update flag, so the dialog stops reappearing on resume.
								builder.setPositiveButton("稍后升级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int i) {
												Data.setUpdateVersion(false);
											}
										});
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int i) {
												Intent updateIntent = new Intent(
														Login.this,
														UpdateService.class);
												// The file title is derived from the current
												// versionName; for example, 1.2 gives
												// "pcdd_1.2.apk".
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												// The process ends right after the download service
												// is asked to start, leaving no activity behind.
												System.exit(0);
											}
										});
								builder.setCancelable(true);
								builder.show();
							} else if (Integer.valueOf(needUpdate) == 2) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										Login.this);

								TextView tv = new TextView(Login.this);
								tv.setText(releaseNote);

								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int i) {
												Intent updateIntent = new Intent(
														Login.this,
														UpdateService.class);
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												System.exit(0);

											}
										});

								// A forced update cannot be dismissed: it is not cancelable and
								// its only button starts the update.
								builder.setCancelable(false);
								builder.show();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the soft keyboard while a view has focus. It
		// returns the hide result instead of calling the default handler.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
