/*
 * Lets a logged-in user build a named betting mode: 28 amount fields, filled by hand, from eggs
 * passed in the Intent, from a preset standard mode, or by scaling the current amounts. Every
 * change recomputes a running total shown in mode_eggs. Saving joins the 28 fields into the
 * comma-separated modeeggs string, checks the name and total, then createMode posts a signed
 * request in the background. createMode relies on that save handler having just rebuilt modeeggs.
 * The server's status then decides whether to close the screen, send the user back to login, or
 * show its message.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.common.XY28Final;
import com.yt.pcdd_android.common.XY28Util;
import com.yt.pcdd_android.controls.ModePopupWindowDialog;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

public class CreateMode extends BaseActivity {
	/**
	 * Read from the PCDD_LOGIN_USER preferences in onCreate and sent with every create request;
	 * they default to "" if the keys are missing.
	 */
	private String userid;
	private String token;
	private String modename;// 模式名称
	/**
	 * Comma-separated amounts for indexes 0..27, each followed by a comma, for example
	 * "0,5,0,...,0," with 28 entries. Rebuilt on every save click and read later by createMode's
	 * background call.
	 */
	private String modeeggs;
	private ModePopupWindowDialog popudialog_standard = null;// 创建标准模式
	private ModePopupWindowDialog popudialog_invmul = null;// 创建按倍数方式


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login check comes before any view wiring, so a logged-out user is sent to Login and
		// this activity finishes and returns before the listeners below are attached.
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);// 加入到Activity容器
		this.setContentView(R.layout.createmode);

		// 是否已登录
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",
				Context.MODE_PRIVATE))) {
			Intent intent = new Intent();
			intent.setClass(CreateMode.this, Login.class);
			startActivity(intent);
			finish();
			return;
		} else {
			// Both values are read from the same preferences file that CheckLogin.isLogin was just
			// given.
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", Context.MODE_PRIVATE);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");
		}

		// 返回
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.top_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateMode.this.finish();
			}
		});

		// 获取串过来的值
		String eggs = getIntent().getStringExtra("eggs");
		// The "eggs" extra is optional. When present, it must hold at least 28 comma-separated
		// integers, one per field index. Only positive entries are written to their field, so zero
		// entries leave that field empty.
		if (!TextUtils.isEmpty(eggs)) {
			String[] inv_ieggs = eggs.split(",");
			long totaleggs = 0;
			for (int i = 0; i < 28; i++) {
				EditText et = (EditText) this.findViewById(XY28Util
						.getsMyInvbeteggs_id(i));
				// Example: "0,10,0,..." leaves field 0 empty, sets field 1 to 10, and adds 10 to
				// the total.
				if (Long.valueOf(inv_ieggs[i]) > 0) {
					et.setText(inv_ieggs[i]);
					totaleggs = totaleggs + (Long.valueOf(inv_ieggs[i]));
				}
			}
			TextView tv_eggs = (TextView) this.findViewById(R.id.mode_eggs);
			tv_eggs.setText(totaleggs + "");
		}

		// 保存
		Button createbtn = (Button) this.findViewById(R.id.mode_create);
		createbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Validation order: the name must be non-empty first, then the 28
								// fields are collected, then the total must lie in 1..100000000
								// before createMode is called.
								EditText et_mode_name = (EditText) CreateMode.this
										.findViewById(R.id.mode_name);
								modename = et_mode_name.getText().toString();

								if (!TextUtils.isEmpty(modename)) {
									// Reset on each click so that amounts from an earlier attempt
									// are not appended twice.
									modeeggs = "";
									long allinveggs = 0;
									for (int i = 0; i < 28; i++) {
										TextView tv = (TextView) CreateMode.this
												.findViewById(XY28Util.getsMyInvbeteggs_id(i));
										String value = tv.getText().toString();
										// Empty or non-numeric text counts as 0, so modeeggs
										// always has exactly 28 entries even when some fields are
										// blank.
										if (TextUtils.isEmpty(value)
												|| !StringUtil.isNum(value)) {
											value = "0";
										}
										modeeggs = modeeggs + value + ",";

										// The total uses the same sanitised value that was
										// appended to modeeggs, so the range check matches what is
										// sent.
										allinveggs = allinveggs
												+ Integer.valueOf(value);
									}
									// Example: a single field of 500 gives a total of 500, which
									// passes. All fields blank gives 0, which shows the range
									// toast and sends nothing.
									if (allinveggs >= 1
											&& allinveggs <= 100000000) {
										createMode();
									} else {
										MyToast.Show(CreateMode.this,
												"投注总额必须在1-100000000之间");
									}
								} else {
									MyToast.Show(CreateMode.this, "请填写模式名称");
									return;
								}

							}
						});

		// 标准模式
		Button smodebtn = (Button) this.findViewById(R.id.standard_mode_btn);
		popudialog_standard = new ModePopupWindowDialog(this, 500, smodebtn);
		// Picking a standard mode replaces all 28 fields at once rather than adding to what the
		// user typed.
		popudialog_standard.create(XY28Final.STANDARD_MODE_NAMES,new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				try {
					// A position without a matching row in STANDARD_MODES only dismisses the
					// popup, and the fields stay unchanged.
					if (position < XY28Final.STANDARD_MODES.length) {
						long allinveggs = 0;
						for (int i = 0; i < 28; i++) {
							EditText et = (EditText) CreateMode.this
									.findViewById(XY28Util
											.getsMyInvbeteggs_id(i));

							String value = "";
							// Field i gets INV_NUB[i] only if i is listed in the chosen mode's
							// index row. Every other field is set to "" and is cleared.
							for (int j = 0; j < XY28Final.STANDARD_MODES[position].length; j++) {
								if (i == XY28Final.STANDARD_MODES[position][j]) {
									value = XY28Final.INV_NUB[i] + "";
									allinveggs = allinveggs
											+ Integer.valueOf(value);
								}
							}
							et.setText(value);
						}
						// 设置总额
						TextView tv = (TextView) CreateMode.this
								.findViewById(R.id.mode_eggs);
						// The total shown is just the sum of the INV_NUB values placed by this
						// mode.
						tv.setText(allinveggs + "");
					}

					// Dismissal comes after filling, so the popup closes whether or not a mode was
					// applied.
					popudialog_standard.getPopupWindow().dismiss();
				} 
				catch (Exception e) {}
			}
		},	"选择模式");

		// 自定义倍数
		Button invmulbtn = (Button) this.findViewById(R.id.custom_mode_btn);
		popudialog_invmul = new ModePopupWindowDialog(this, 500, invmulbtn);
		popudialog_invmul.create(XY28Final.INV_MulTIPLE_NAMES,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The last entry of INV_MulTIPLE_NAMES has no scaling applied.
							// Choosing it only dismisses the popup. Every other position indexes
							// INV_MulTIPLE_VALUES.
							int total = (XY28Final.INV_MulTIPLE_NAMES.length - 1);
							if (position < total) {
								double inv_bs = XY28Final.INV_MulTIPLE_VALUES[position];
								long allinveggs = 0;
								for (int i = 0; i < 28; i++) {
									EditText et = (EditText) CreateMode.this.findViewById(XY28Util.getsMyInvbeteggs_id(i));
									String value = et.getText().toString();

									// Empty, "0" and non-numeric fields are skipped, so they stay
									// as they are and add nothing to the total.
									if (!TextUtils.isEmpty(value)&& !"0".equals(value)&& StringUtil.isNum(value)) {
										// The product is floored toward a whole number. Example:
										// 15 with a factor of 0.5 gives floor(7.5) = 7, and 15
										// with a factor of 2.0 gives 30.
										long tv_eggs =(long)Math.floor(Long.valueOf(value)
												* inv_bs);
										// A product above 999999999 is not written, and that field
										// keeps its previous text.
										if (tv_eggs<=999999999) {
											allinveggs += tv_eggs;
											et.setText(tv_eggs + "");
										}
									}
								}
								// 设置总额
								TextView tv = (TextView) CreateMode.this.findViewById(R.id.mode_eggs);
								tv.setText(allinveggs + "");
							}
							popudialog_invmul.getPopupWindow().dismiss();
						} catch (Exception e) {}

					}
				}, "选择倍数");

		// 注册监听
		InvListener invlistener = new InvListener();
		// Each of the 28 indexes has three buttons (0.5, 2.0 and 10). All of them share one
		// listener that picks the field and factor from the clicked view's id.
		for (int i = 0; i < 28; i++) {
			// 0.5
			TextView tv5 = (TextView) this.findViewById(XY28Util
					.getsMyInvbeteggsBtn5_id(i));
			tv5.setOnClickListener(invlistener);

			// 2.0
			TextView tv20 = (TextView) this.findViewById(XY28Util
					.getsMyInvbeteggsBtn20_id(i));
			tv20.setOnClickListener(invlistener);

			// 10.0
			TextView tv100 = (TextView) this.findViewById(XY28Util
					.getsMyInvbeteggsBtn100_id(i));
			tv100.setOnClickListener(invlistener);
		}

		TextView top_title = (TextView) this.findViewById(R.id.top_title);
		setTextViewStyle(top_title);
	}

	/**
	 * 创建模式
	 */
	private void createMode() {

		// The first stage does nothing. The Callable runs the network request, and the Callback
		// then handles its string result.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {// 接口调用
			@Override
			public String call() throws Exception {
				TextView tv_name = (TextView) findViewById(R.id.mode_name);
				String modename = tv_name.getText().toString();
				// The posted body URL-encodes only the name. The version, userid, token and
				// modeeggs are inserted as they are.
				String prarmstring = "t=2&v=" + versionName + "&userid="
						+ userid + "&token=" + token + "&name=" + Uri.encode(modename, "UTF-8")
						+ "&eggs=" + modeeggs;

				// The signature input uses the same keys in the same order as the body, but with
				// every value URL-encoded. The server-side check therefore has to rebuild this
				// exact string.
				String keycode = "t=2&v="
						+ Uri.encode(versionName, "UTF-8") + "&userid="
						+ Uri.encode(userid, "UTF-8") + "&token="
						+ Uri.encode(token, "UTF-8") + "&name="
						+ Uri.encode(modename, "UTF-8") + "&eggs="
						+ Uri.encode(modeeggs + "", "UTF-8");
				try {
					// MD5 of the encoded string followed by a fixed suffix. The keycode parameter
					// is appended only if hashing returns without throwing.
					keycode = PCMd5.MD5(keycode + "YOUR_SIGN_SALT");
					prarmstring = prarmstring + "&keycode=" + keycode;
				} catch (Exception e1) {}

				// The name is re-read from the view here, while the amounts come from the modeeggs
				// field that the save handler built just before it called createMode.
				return UrlUtil.postURL(prarmstring, UrlFinal.CREATEMODE_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {// 显示
			@Override
			public void onCallback(final String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Status "0" means the mode was saved, so the screen closes after the toast.
					if ("0".equals(status)) {
						MyToast.Show(CreateMode.this, "保存成功");
						CreateMode.this.finish();
					} else if ("-8".equals(status)) {// 过期
						// Clears the stored login before opening Login, so the next screen does
						// not treat the user as still logged in.
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(CreateMode.this,Login.class);
						startActivity(intent);
						CreateMode.this.finish();
					} else {
						// Any other status shows the server's msg text as it is.
						String msg = jsonobject.getString("msg");
						MyToast.Show(CreateMode.this, msg);
					}
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Routes each scale button to setOneMyeggs with its field index and factor. The id suffix
	 * gives the index 0..27, and 5/20/100 in the id map to factors 0.5, 2.0 and 10.
	 */
	class InvListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids not listed fall through to default and change nothing.
			switch (v.getId()) {
			case R.id.inv_mybeteggsbtn_5_0:
				setOneMyeggs(0, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_0:
				setOneMyeggs(0, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_0:
				setOneMyeggs(0, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_1:
				setOneMyeggs(1, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_1:
				setOneMyeggs(1, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_1:
				setOneMyeggs(1, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_2:
				setOneMyeggs(2, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_2:
				setOneMyeggs(2, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_2:
				setOneMyeggs(2, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_3:
				setOneMyeggs(3, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_3:
				setOneMyeggs(3, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_3:
				setOneMyeggs(3, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_4:
				setOneMyeggs(4, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_4:
				setOneMyeggs(4, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_4:
				setOneMyeggs(4, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_5:
				setOneMyeggs(5, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_5:
				setOneMyeggs(5, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_5:
				setOneMyeggs(5, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_6:
				setOneMyeggs(6, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_6:
				setOneMyeggs(6, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_6:
				setOneMyeggs(6, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_7:
				setOneMyeggs(7, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_7:
				setOneMyeggs(7, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_7:
				setOneMyeggs(7, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_8:
				setOneMyeggs(8, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_8:
				setOneMyeggs(8, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_8:
				setOneMyeggs(8, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_9:
				setOneMyeggs(9, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_9:
				setOneMyeggs(9, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_9:
				setOneMyeggs(9, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_10:
				setOneMyeggs(10, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_10:
				setOneMyeggs(10, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_10:
				setOneMyeggs(10, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_11:
				setOneMyeggs(11, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_11:
				setOneMyeggs(11, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_11:
				setOneMyeggs(11, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_12:
				setOneMyeggs(12, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_12:
				setOneMyeggs(12, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_12:
				setOneMyeggs(12, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_13:
				setOneMyeggs(13, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_13:
				setOneMyeggs(13, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_13:
				setOneMyeggs(13, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_14:
				setOneMyeggs(14, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_14:
				setOneMyeggs(14, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_14:
				setOneMyeggs(14, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_15:
				setOneMyeggs(15, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_15:
				setOneMyeggs(15, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_15:
				setOneMyeggs(15, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_16:
				setOneMyeggs(16, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_16:
				setOneMyeggs(16, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_16:
				setOneMyeggs(16, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_17:
				setOneMyeggs(17, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_17:
				setOneMyeggs(17, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_17:
				setOneMyeggs(17, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_18:
				setOneMyeggs(18, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_18:
				setOneMyeggs(18, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_18:
				setOneMyeggs(18, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_19:
				setOneMyeggs(19, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_19:
				setOneMyeggs(19, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_19:
				setOneMyeggs(19, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_20:
				setOneMyeggs(20, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_20:
				setOneMyeggs(20, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_20:
				setOneMyeggs(20, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_21:
				setOneMyeggs(21, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_21:
				setOneMyeggs(21, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_21:
				setOneMyeggs(21, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_22:
				setOneMyeggs(22, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_22:
				setOneMyeggs(22, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_22:
				setOneMyeggs(22, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_23:
				setOneMyeggs(23, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_23:
				setOneMyeggs(23, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_23:
				setOneMyeggs(23, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_24:
				setOneMyeggs(24, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_24:
				setOneMyeggs(24, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_24:
				setOneMyeggs(24, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_25:
				setOneMyeggs(25, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_25:
				setOneMyeggs(25, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_25:
				setOneMyeggs(25, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_26:
				setOneMyeggs(26, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_26:
				setOneMyeggs(26, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_26:
				setOneMyeggs(26, 10);
				break;

			case R.id.inv_mybeteggsbtn_5_27:
				setOneMyeggs(27, 0.5);
				break;

			case R.id.inv_mybeteggsbtn_20_27:
				setOneMyeggs(27, 2.0);
				break;

			case R.id.inv_mybeteggsbtn_100_27:
				setOneMyeggs(27, 10);
				break;

			default:
				break;
			}
		}

		/**
		 * Scales one field n by bs, flooring the result. Example: "9" with a factor of 0.5 becomes
		 * 4. Empty or non-numeric text is left alone and the total is not recomputed.
		 */
		private void setOneMyeggs(int n, double bs) {
			EditText et = (EditText) CreateMode.this.findViewById(XY28Util
					.getsMyInvbeteggs_id(n));
			String value = et.getText().toString();
			if (!TextUtils.isEmpty(value) && StringUtil.isNum(value)) {
				long tv_eggs = (long) Math.floor(Long.valueOf(value) * bs);
				// Above the 999999999 cap, neither the field nor the total changes.
				if (tv_eggs<=999999999) {
					et.setText(tv_eggs + "");
					// The total is recomputed from all 28 fields instead of being adjusted by the
					// difference, so amounts typed by hand elsewhere are included as well.
					setAllMyeggs();
				}
			}

		}

		/**
		 * Sums every field that is non-empty, not "0" and numeric, then writes the sum to
		 * mode_eggs. Example: fields 10, blank, "abc" and 5 give a total of 15.
		 */
		private void setAllMyeggs() {
			long allinveggs = 0;
			for (int i = 0; i < 28; i++) {
				EditText et = (EditText) CreateMode.this.findViewById(XY28Util
						.getsMyInvbeteggs_id(i));
				String value = et.getText().toString();
				if (!TextUtils.isEmpty(value) && !"0".equals(value)
						&& StringUtil.isNum(value))
					allinveggs += Long.valueOf(value);

			}
			// 设置投注额
			TextView tv = (TextView) CreateMode.this.findViewById(R.id.mode_eggs);
			tv.setText(allinveggs + "");
		}
	}

}
