/*
 * Shows the user's egg and cash balances and moves eggs into or out of a cash box. onCreate checks
 * the login stored in the "PCDD_LOGIN_USER" preferences and sends the user to Login if it is
 * missing; otherwise it reads userid and token into fields and starts load_eggs_data. Two radio
 * buttons switch which of two layouts is visible. The submit button reads the visible layout's
 * input into fields, and inCashBox or outCashBox then reads those fields on the background call.
 * Each request sends a query string with a keycode, the MD5 of the same fields URI-encoded plus a
 * fixed suffix; status "0" reloads the balances and status "-8" clears the login and opens Login.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

/**
 * 我的金蛋
 */
public class MyCashBox extends BaseActivity {

	/**
	 * Read once from preferences in onCreate and sent, with token, in every deposit and withdrawal
	 * request.
	 */
	private String userid;

	private String token;

	private RelativeLayout layout_in;

	private RelativeLayout layout_out;

	/**
	 * Filled by the submit handler just before inCashBox runs, so the background call signs and
	 * sends the text entered at the last submit.
	 */
	private String casheggs_in;

	private String casheggs_out;

	/**
	 * Withdrawal password, read only when the out layout is active; outCashBox sends it and signs
	 * it.
	 */
	private String cashbox_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // Activity加入到统一管理类
		setContentView(R.layout.mycashbox);
		boolean isLogin = CheckLogin.isLogin(getSharedPreferences(
				"PCDD_LOGIN_USER", MODE_PRIVATE));
		if (!isLogin) {
			Intent intent = new Intent();
			intent.setClass(MyCashBox.this, Login.class);
			startActivity(intent);
			finish();
		} else {
			// Same preferences file the login check used; a missing key yields an empty string
			// rather than null.
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", MODE_PRIVATE);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");
			// The balance load starts before the views below are wired, but its callback looks its
			// views up by id when it runs, so it does not depend on these fields.
			load_eggs_data();

			layout_in = (RelativeLayout) findViewById(R.id.cashbos_layout_in);
			layout_out = (RelativeLayout) findViewById(R.id.cashbos_layout_out);
			RadioButton radiobtn_in = (RadioButton) this
					.findViewById(R.id.cashbox_radio_in);
			RadioButton radiobtn_out = (RadioButton) this
					.findViewById(R.id.cashbox_radio_out);
			// One listener serves both radio buttons and dispatches on view id; any other id
			// leaves visibility unchanged.
			View.OnClickListener radioButtonListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.cashbox_radio_in:
						layout_in.setVisibility(View.VISIBLE);
						layout_out.setVisibility(View.GONE);
						break;
					case R.id.cashbox_radio_out:
						layout_in.setVisibility(View.GONE);
						layout_out.setVisibility(View.VISIBLE);
						break;
					}
				}
			};

			radiobtn_in.setOnClickListener(radioButtonListener);
			radiobtn_out.setOnClickListener(radioButtonListener);

			Button cashbox_submit = (Button) findViewById(R.id.cashbox_submit);
			cashbox_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action follows whichever layout is showing; if neither condition holds,
					// the click does nothing.
					if (layout_in.getVisibility() == View.VISIBLE
							&& layout_out.getVisibility() == View.GONE) {
						EditText et_in = (EditText) findViewById(R.id.cashbox_eggs_in);
						casheggs_in = et_in.getText().toString();
						if (TextUtils.isEmpty(casheggs_in)) {
							MyToast.Show(MyCashBox.this, "请输入存入金蛋", Toast.LENGTH_SHORT);
						} else {
							inCashBox();
						}
					} else if (layout_out.getVisibility() == View.VISIBLE
							&& layout_in.getVisibility() == View.GONE) {
						EditText et_out = (EditText) findViewById(R.id.cashbox_eggs_out);
						casheggs_out = et_out.getText().toString();
						// An empty amount stops here before the password field is read, so the
						// user is only prompted for one missing input at a time.
						if (TextUtils.isEmpty(casheggs_out)) {
							MyToast.Show(MyCashBox.this, "请输入取出金蛋", Toast.LENGTH_SHORT);
						} else {
							EditText et_psw = (EditText) findViewById(R.id.cashbox_eggs_psw);
							cashbox_psw = et_psw.getText().toString();
							if (TextUtils.isEmpty(cashbox_psw)) {
								MyToast.Show(MyCashBox.this, "请输入密码", Toast.LENGTH_SHORT);
							} else {
								outCashBox();
							}
						}
					}
				}
			});

			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView top_title = (TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}

	/**
	 * 加载金蛋数据
	 */
	private void load_eggs_data() {
		// Balance query: a GET built from getPubParam, signed with the MD5 of getPubParamKeyCode
		// plus the fixed suffix.
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					// If hashing throws, the catch leaves the keycode parameter off and the
					// request is still sent.
					keycode = PCMd5.MD5(keycode + "SIGN_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.GETEGGSINFO_URL);
			};
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// Each balance sits in its own try block, so a missing "eggs" value still lets
				// "cash" display; a parse failure at the outer level leaves both views unchanged.
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						try {
							String myeggs = jsonobject.getString("eggs");
							myeggs = StringUtil.toMoneyString(myeggs);
							TextView myeggs_view = (TextView) findViewById(R.id.my_eggsnum);
							myeggs_view.setText(myeggs);
						} catch (Exception e) {

						}
						try {
							String mycash = jsonobject.getString("cash");
							mycash = StringUtil.toMoneyString(mycash);
							TextView my_cash_view = (TextView) findViewById(R.id.my_cashnum);
							my_cash_view.setText(mycash);
						} catch (Exception e) {

						}
					} else if ("-8".equals(status)) {
						// Status "-8": clear the stored login, open Login and close this screen.
						CheckLogin
								.LoginOut(getSharedPreferences("PCDD_LOGIN_USER",
										MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(MyCashBox.this, Login.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * 存入金蛋
	 */
	private void inCashBox() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The query carries raw values, while the keycode URI-encodes each value in the
				// same order: t, v, userid, token, cash. For an entry of 100, the string that is
				// hashed ends in "&cash=100" followed by the suffix.
				String prarmstring = "t=2&v=" + versionName + "&userid="
						+ userid + "&token=" + token + "&cash="
						+ casheggs_in;
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&userid="
						+ Uri.encode(userid, "UTF-8") + "&token=" + Uri.encode(token, "UTF-8")
						+ "&cash=" + Uri.encode(casheggs_in, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGN_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.INCASHBOX_URL);
			};
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");

					/* 状态成功 */
					if ("0".equals(status)) {
						// Reload both balances so the moved amount shows on screen, then confirm.
						load_eggs_data();
						MyToast.Show(MyCashBox.this, "操作成功", Toast.LENGTH_SHORT);
					} else if ("-8".equals(status)) {
						CheckLogin
								.LoginOut(getSharedPreferences(
										"PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(MyCashBox.this, Login.class);
						startActivity(intent);
						finish();
					} else {
						// For any other status the server's msg is shown; if msg is absent,
						// getString throws and the outer catch drops the response silently.
						String msg = jsonobject.getString("msg");
						MyToast.Show(MyCashBox.this, msg, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 取出金蛋
	 */
	private void outCashBox() {

		// Withdrawal mirrors inCashBox, adding the password as a fifth field and posting to
		// OUTCASHBOX_URL.
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = "t=2&v=" + versionName + "&userid="
						+ userid + "&token=" + token + "&cash="
						+ casheggs_out + "&pwd=" + Uri.encode(cashbox_psw, "UTF-8");
				// Withdrawal signs pwd as a fifth field after cash. Adding or reordering fields
				// here must be matched in prarmstring above, which sends pwd encoded too.
				String keycode = "t=2&v=" + Uri.encode(versionName, "UTF-8") + "&userid="
						+ Uri.encode(userid, "UTF-8") + "&token=" + Uri.encode(token, "UTF-8")
						+ "&cash=" + Uri.encode(casheggs_out, "UTF-8")
						+ "&pwd=" + Uri.encode(cashbox_psw, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGN_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.OUTCASHBOX_URL);
			};
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");

					/* 状态成功 */
					if ("0".equals(status)) {
						// As for deposits, a success reloads the balances before the toast.
						load_eggs_data();
						MyToast.Show(MyCashBox.this, "操作成功", Toast.LENGTH_SHORT);
					} else if ("-8".equals(status)) {
						CheckLogin
								.LoginOut(getSharedPreferences(
										"PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(MyCashBox.this, Login.class);
						startActivity(intent);
						finish();
					} else {
						String msg = jsonobject.getString("msg");
						MyToast.Show(MyCashBox.this, msg, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {

				}
			}
		});
	}

}
