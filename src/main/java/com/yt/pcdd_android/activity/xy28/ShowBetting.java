/*
 * Shows the details of one lottery round: opening time, result, total and, if the user bet, the
 * stake on each of the 28 numbers and the winnings. onCreate reads the round number from the
 * Intent extra "number", keeps it as the string volume, and load_getVolumeInfo fetches the round
 * with a signed GET. If the response says the round is not open ("isOpen" not "1"), the screen is
 * replaced by InvestByManual for the same number.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.common.XY28Util;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

/**
 * 显示下注信息
 */
public class ShowBetting extends BaseActivity {

	/**
	 * The round number as text, built by appending the int extra to the empty string; used in the
	 * title, the query and the signature.
	 */
	private String volume = "";
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // Activity加入到统一管理类
		setContentView(R.layout.showbetting);
		// A missing extra gives 0, so the title reads "第0期明细" and volume becomes "0".
		int number = getIntent().getIntExtra("number", 0);
		type = getIntent().getStringExtra("type");
		volume += number;
		TextView tv_head_number = (TextView) findViewById(R.id.top_title);
		tv_head_number.setText("第" + number + "期明细");
		TextView tv_head_number_1 = (TextView) findViewById(R.id.show_number_1);
		tv_head_number_1.setText(volume);

		load_getVolumeInfo();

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

	/**
	 * 加载本期下注数据
	 */
	private void load_getVolumeInfo() {
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				// volume is appended raw to the query and URI-encoded to the keycode, in both
				// cases after the public fields and before the suffix is hashed.
				prarmstring += "&volume=" + volume;
				String keycode = getPubParamKeyCode();
				keycode += "&volume=" + Uri.encode(volume, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "SIGN_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.GETVOLUMEINFO_URL);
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
						String isOpen = jsonobject.getString("isOpen");
						// Only "1" fills in results; any other value leaves this screen for the
						// betting screen.
						if ("1".equals(isOpen)) {
							String openTime = jsonobject.getString("openTime");
							String isInvest = jsonobject.getString("isInvest");
							String investEggs = jsonobject
									.getString("investEggs");
							String revenue = jsonobject.getString("revenue");
							String openResult = jsonobject
									.getString("openResult");

							TextView tv_show_opentime = (TextView) findViewById(R.id.show_opentime);
							tv_show_opentime.setText(StringUtil
									.strToDateString(openTime, "MM-dd HH:mm:ss"));
							TextView tv_show_openresult = (TextView) findViewById(R.id.show_openresult);
							// openResult is parsed as an int to choose the result image; a
							// non-numeric value throws, and the outer catch shows the reload
							// toast.
							tv_show_openresult.setBackgroundResource(XY28Util
									.setOpenResultImg(Integer
											.valueOf(openResult)));
							String allnumber = jsonobject.getString("number");
							TextView tv_allnumber = (TextView) findViewById(R.id.allnumber);
							tv_allnumber.setText(StringUtil
									.toMoneyString(allnumber));

							if ("1".equals(isInvest)) {
								// investEggs must hold at least 28 comma-separated values, one per
								// bet cell. With fewer, indexing throws, and the outer catch stops
								// the remaining updates, including revenue.
								String[] ieggs = investEggs.split(",");
								// Index i maps to the stake cell for number i through XY28Util,
								// covering 0 through 27.
								for (int i = 0; i < 28; i++) {
									TextView tv = (TextView) findViewById(XY28Util
											.getsMybeteggs_id(i));
									tv.setText(ieggs[i]);
								}

								// 显示盈利
								TextView tv_revenue = (TextView) findViewById(R.id.show_revenue);
								tv_revenue.setText(revenue);
								// Only a positive revenue is copied into the cell of the winning
								// number and turns the total red. For example, openResult "13"
								// with revenue "500" puts 500 in cell 13. Zero or a loss keeps the
								// default colour.
								if (Long.valueOf(revenue) > 0) {
									TextView tv = (TextView) findViewById(XY28Util
											.getsMygeteggs_id(Integer
													.valueOf(openResult)));
									tv.setText(revenue);
									tv_revenue.setTextColor(Color
											.parseColor("#AD0400"));
								}
							}
						}else{
							// The round has not opened, so betting on the same number opens
							// instead and this screen closes.
							Intent intent = new Intent();
							intent.setClass(ShowBetting.this, InvestByManual.class);
							intent.putExtra("number", Integer.valueOf(volume));
							startActivity(intent);
							finish();
						}
					} else if ("-8".equals(status)) {
						CheckLogin.LoginOut(getSharedPreferences(
								"PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(ShowBetting.this, Login.class);
						startActivity(intent);
					} else {
						String msg = jsonobject.getString("msg");
						MyToast.Show(ShowBetting.this, msg);
					}

				} catch (Exception e) {
					// Any parse or display failure shows this retry toast; views already updated
					// keep their new values.
					MyToast.Show(ShowBetting.this, "加载异常，请重新加载");
				}
			}

		});
	}

}
