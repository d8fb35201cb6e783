/*
 * Asks the server whether the logged-in user can claim free eggs and shows its reply. A
 * phone-binding button appears when the server says the phone is not bound. onCreate reads userid
 * and token from the login preferences, starts the signed POST in getFreeEggs, and sets a fixed
 * notice with two numbers colored red. The callback handles a raw "-1" reply, status 0, status -8
 * and other statuses, and closes the progress dialog in its finally block.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

public class GetFreeEggs extends BaseActivity {

	/**
	 * Read once in onCreate from the PCDD_LOGIN_USER preferences, with "" as the default. They go
	 * into both the request and its signature.
	 */
	private String token;
	private String userid;
	private TextView tv=null;
	private Button btn=null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.getfreeeggs);
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0))) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			this.finish();
		} else {
			SharedPreferences mSharedPreferences = getSharedPreferences("PCDD_LOGIN_USER", 0);
			userid = mSharedPreferences.getString("userid", "");
			token= mSharedPreferences.getString("token", "");
			tv = (TextView) findViewById(R.id.getfreeeggs_msg);
			btn = (Button) findViewById(R.id.getfreeeggs_btn);
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GetFreeEggs.this.finish();
				}
			});
			// The request runs asynchronously, so the notice text below is set before the reply
			// arrives.
			getFreeEggs();
			String message ="只有金蛋少于5000的蛋友才可以领取救济。";
			SpannableStringBuilder builder = new SpannableStringBuilder(message);  
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
			// "少于" starts at index 4, so the span runs from index 6 up to the index of "的蛋友",
			// which is 10. This colors "5000".
			builder.setSpan(redSpan, message.indexOf("少于")+2, message.indexOf("的蛋友"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
			
			String message1 ="\n（每天最多10次）";
			SpannableStringBuilder builder1 = new SpannableStringBuilder(message1);  
			ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);  
			// After "\n（每天最多", the span covers indices 6 to 8 and colors "10".
			builder1.setSpan(redSpan1, message1.indexOf("最多")+2, message1.indexOf("次）"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
			
			TextView tv_title1=(TextView) findViewById(R.id.title1);
			// append adds builder1 onto builder and returns it, so both spans stay on one text.
			tv_title1.setText(builder.append(builder1));  
			
			TextView top_title=(TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}
	
	private void getFreeEggs(){
		this.doAsync(new CallEarliest<String>() {
			
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(GetFreeEggs.this);
			}
		}, new Callable<String>() {
			
			public String call() throws Exception {
				// The values go into the sent parameters raw, but the signed string uses their
				// URL-encoded forms. Both must keep the same field order.
				String prarmstring = "t=2&v="+versionName+"&userid="+userid+"&token="+token;
				String keycode= "t=2&v="+Uri.encode(versionName, "UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token, "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring = prarmstring + "&" + "keycode=" + (keycode);
				} catch (Exception e) {
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.GETFREEEGGS_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					// A raw "-1" body is treated as a failed request and shown as a retry toast,
					// before any JSON parsing.
					if ("-1".equals(pCallbackValue)) {
						MyToast.Show(GetFreeEggs.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
						return;
					}

					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String msg=jsonobject.getString("msg");
						/**
						 * 0代表可以领取，显示返回的提示消息
						 */
						tv.setText(msg);
					} else {
						if("-8".equals(status)){
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(GetFreeEggs.this, Login.class);
							startActivity(intent);
							GetFreeEggs.this.finish();
						}else{
							// Any status other than 0 or -8 first shows the server's msg.
							// getString throws if msg is missing.
							String msg=jsonobject.getString("msg");
							tv.setText(msg);
							// A non-numeric status makes Integer.valueOf throw, which the empty
							// catch below swallows. For status -1, the text is then replaced by a
							// fixed binding message.
							switch (Integer.valueOf(status)) {
							case -1:
								/**
								 * 您还未完成手机绑定，不能领取救济！
								 */
								tv.setText("您还未完成手机绑定，不能领取救济！");
								btn.setVisibility(View.VISIBLE);
								btn.setText("马上绑定手机");
								btn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
									Intent intent=new Intent();
					                String url = UrlFinal.UserInfo_CheckMobile;
					                // pubParamPackUrl attaches the shared request parameters to
					                // the binding page URL before MyWebView loads it.
					                url = pubParamPackUrl(url);
					                intent.setClass(GetFreeEggs.this, MyWebView.class);					                
					                intent.putExtra("url", url);
					                startActivity(intent);
										
									}
								});
								break;
							default:
								break;
							}
						}
					
					}

				} catch (Exception e) {
				} finally {
					// Closes the progress dialog on every path, including the early return and any
					// exception.
					MyToast.Cancel();
				}
			}
		});
		
	}
	
	
}
