/*
 * Runs the phone-binding screen. After a login check, the user enters a number, requests an SMS
 * code and then submits the number and code for verification before moving on to MobileRealName.
 * getMobileCode and verifyMobileCode each post a signed form in the background and handle the JSON
 * status on the UI thread. The fields mobile and verifyCode are filled by the click handlers and
 * read by those background calls, so they must be set before doAsync runs. A five-minute resend
 * countdown runs in TimeCount and is persisted under CHECK_MOBILE, so reopening the screen resumes
 * it.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.yt.pcdd_android.tools.UrlUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class Mobile extends BaseActivity{
	private EditText et_mobile=null;//手机号码
	
	private EditText et_code=null;//验证码
	private Button btn_getcode=null;//获取手机验证码
	/**
	 * Reassigned each time a countdown starts, either when one is resumed in onCreate or after a
	 * successful send.
	 */
	private TimeCount time;//倒计时
	
	/**
	 * Read from PCDD_LOGIN_USER in onCreate and sent, together with token, in every request from
	 * this screen.
	 */
	private String userid;  //userid
	
	private String token; //令牌
	
	private String verifyCode; //验证码
	
	private String mobile; //手机号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.mobile);
		
		// Without a stored login the screen hands over to Login and finishes, skipping all view
		// setup.
		if(!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0))){
			Intent intent = new Intent();
			intent.setClass(this, Login.class); 
			startActivity(intent);  
			this.finish();  
		}else{
			SharedPreferences mSharedPreferences = getSharedPreferences("PCDD_LOGIN_USER", 0);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");	
			
			et_mobile=(EditText)findViewById(R.id.mobile_no);
			et_code=(EditText)findViewById(R.id.mobile_code);		
			Button btn_next=(Button)findViewById(R.id.next_button);		
			ImageButton btn_back=(ImageButton)findViewById(R.id.top_back);
	        btn_back.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {  
					finish();  
				}  
			});
	        
	        btn_getcode=(Button)findViewById(R.id.getvcodebtn);
	        btn_getcode.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {  
					// Re-reads the field on every click, so the request uses what is currently
					// typed rather than the number restored from CHECK_MOBILE.
					mobile=et_mobile.getText().toString();
					if(TextUtils.isEmpty(mobile)){
						MyToast.Show(Mobile.this, "请输入手机号码", Toast.LENGTH_SHORT);
					}else{
						getMobileCode();
					}					
				}  
			});
	        btn_next.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) { 
					mobile=et_mobile.getText().toString();
					if(TextUtils.isEmpty(mobile)){
						MyToast.Show(Mobile.this, "请输入手机号码", Toast.LENGTH_SHORT);
					}else{
						// Only emptiness is checked before the code is sent for verification.
						verifyCode=et_code.getText().toString();
						if(TextUtils.isEmpty(verifyCode)){
							MyToast.Show(Mobile.this, "请输入6位验证码", Toast.LENGTH_SHORT);
						}else{
							verifyMobileCode();
						}	
					}						
				}  
			});
	        
	        mSharedPreferences = getSharedPreferences("CHECK_MOBILE", 0);
			// Reuses mobile to hold the stored number; it is overwritten again on the next button
			// click.
			mobile = mSharedPreferences.getString("mobile_no", "");
			long  second_old = mSharedPreferences.getLong("verify_second", 0);
			long second = new Date().getTime();
			 // 距上次发送未满5分钟则继续倒计时
			long timecount = 300000L - (second -second_old);
			if(timecount>0){
				// Restores the number that the pending code was sent to.
				et_mobile.setText(mobile);
				time = new TimeCount(timecount, 1000);
			    time.start();
			}
			TextView top_title=(TextView)findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
		
	}
	    
	
/**
* 获取手机验证码
*/
private void getMobileCode(){
	    doAsync(
    		new CallEarliest<String>()
			{
				@Override
				public void onCallEarliest() throws Exception {
				}
			},
			new Callable<String>() {
				@Override
				public String call() throws Exception {
					// The posted string carries raw values, while the signature below is computed
					// over Uri.encode'd values, so both strings must list the same parameters in
					// the same order.
					String prarmstring= "t=2&v="+versionName+"&userid="+userid+"&token="+token+"&mobile="+mobile;
					String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")+"&mobile="+Uri.encode(mobile,"UTF-8");									 			
					try{
						// keycode is the MD5 of the encoded parameter string with a fixed suffix
						// appended. If hashing throws, the request is still sent, just without
						// keycode.
						keycode=PCMd5.MD5(keycode+"SIGN_SALT_PLACEHOLDER");
						prarmstring+="&keycode="+keycode;
					}catch(Exception e){
						
					}
					return UrlUtil.postURL(prarmstring,UrlFinal.GETMOBILECODE_URL);
				}
			},
			new com.yt.pcdd_android.controls.asynctask.Callback<String>(){ 
				@Override
				public void onCallback(String pCallbackValue){
					try{
						// The literal "-1" is treated as a failed request rather than as a JSON
						// reply.
						if("-1".equals(pCallbackValue)){
		    				MyToast.Show(Mobile.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
		    			}else{
		    				JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
		    				String status = jsonobject.getString("status");
				            if("0".equals(status)){
				            	//开始倒计时
				            	time = new TimeCount(300000L, 1000);
				                time.start();
				                
				                MyToast.Show(Mobile.this, "验证码已经发送", Toast.LENGTH_SHORT);
				                SharedPreferences mSharedPreferences = getSharedPreferences("CHECK_MOBILE", 0);
				        		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				        		mEditor.putString("mobile_no", mobile);
				        		long second = new Date().getTime();
	        		            mEditor.putLong("verify_second", second);
	        					// commit writes synchronously, so the timestamp is stored before
	        					// this callback returns.
	        					mEditor.commit();
				            }else if("-8".equals(status)){
				            	// Status -8 clears the stored login and sends the user back to
				            	// Login, closing this screen.
				            	CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
								Intent intent = new Intent();
								intent.setClass(Mobile.this, Login.class); 
								startActivity(intent);  
								Mobile.this.finish(); 							
							}else{
								// Any other status shows the msg text supplied by the server.
								String msg = jsonobject.getString("msg");
								MyToast.Show(Mobile.this,msg, Toast.LENGTH_SHORT);
							}									            
		    			}
					}catch(Exception e){
						// Parse failures are only logged, so the user sees no message.
						e.printStackTrace();
					}
				}
			}
			
    		);	
	}

	/**
	* 验证验证码
	*/
	private void verifyMobileCode(){
		    doAsync(
	    		new CallEarliest<String>()
				{
					@Override
					public void onCallEarliest() throws Exception {
					}
				},
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						// Uses the same signing scheme as getMobileCode, with verifycode added at
						// the end of both strings.
						String prarmstring= "t=2&v="+versionName+"&userid="+userid+"&token="+token+"&mobile="+mobile+"&verifycode="+verifyCode;
						String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")+"&mobile="+Uri.encode(mobile,"UTF-8")+"&verifycode="+Uri.encode(verifyCode,"UTF-8");
						try{
							keycode=PCMd5.MD5(keycode+"SIGN_SALT_PLACEHOLDER");
							prarmstring+="&keycode="+keycode;
						}catch(Exception e){
							
						}
						return UrlUtil.postURL(prarmstring,UrlFinal.VERIFYMOBILECODE_URL);
					}
				},
				new com.yt.pcdd_android.controls.asynctask.Callback<String>(){ 
					@Override
					public void onCallback(String pCallbackValue){
						try{
							if("-1".equals(pCallbackValue)){
			    				MyToast.Show(Mobile.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
			    			}else{
				            	JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
				            	String status = jsonobject.getString("status");
				            	if("0".equals(status)){
					            	Intent intent = new Intent();
									// Passes the verified number and code on, because
									// MobileRealName submits them again with the real-name data.
									// This screen is not finished, so Back returns here.
									intent.setClass(Mobile.this, MobileRealName.class);
									intent.putExtra("mobile",mobile);
									intent.putExtra("verifyCode",verifyCode);
									startActivity(intent);  
					            }else if("-8".equals(status)){
					            	CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
									Intent intent = new Intent();
									intent.setClass(Mobile.this, Login.class); 
									startActivity(intent);  
									Mobile.this.finish(); 							
								}else{
									String msg = jsonobject.getString("msg");
									MyToast.Show(Mobile.this,msg, Toast.LENGTH_SHORT);
								}		
			    			}
						}catch(Exception e){
							// Unlike getMobileCode, a malformed reply here shows the load-failure
							// toast.
							MyToast.Show(Mobile.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
						}
					}
				}
				
	    		);	
	}
	/*定义一个倒计时的内部类*/  	
    class TimeCount extends CountDownTimer {         
        /**
         * Drives the resend button: it ticks every countDownInterval ms and restores the button
         * once millisInFuture has elapsed.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发    
        	// Re-enables the button and resets its label once the countdown ends.
        	btn_getcode.setText("获取验证码");  
        	btn_getcode.setClickable(true); 
        	
        }  

        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示 
            // Disabled again on every tick, so the button stays locked for the whole countdown.
            btn_getcode.setClickable(false);  
            // Integer division truncates, so 180500 ms remaining shows as 180 seconds.
            btn_getcode.setText(millisUntilFinished /1000 + "秒后可以重新发送");           
        }  
    }   
}
