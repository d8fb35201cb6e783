/*
 * Collects a real name and ID card number after phone verification and submits them as one signed
 * request, together with the mobile number and verification code that Mobile passes in through the
 * Intent. onCreate checks the login, reads the extras and wires the submit button, whose handler
 * validates both fields before calling updateRealName. updateRealName shows a waiting toast and
 * posts in the background. Back on the UI thread it dismisses that toast and then opens
 * GetFreeEggs, logs out on status -8, or shows the server's message.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import org.json.JSONObject;

/**
 * 绑定手机,实名认证
 *
 */
public class MobileRealName extends BaseActivity{
	
	private EditText et_name=null;//名字
	private EditText et_idcard=null;//身份证
	
	private String realname;//姓名
	private String idcard;//身份证
	/**
	 * Copied from the Intent extras set by Mobile after a successful verification and sent again
	 * unchanged.
	 */
	private String mobile;//手机号码
	private String verifyCode;//验证码
	/**
	 * Sent as the ip parameter and covered by the signature.
	 */
	private  String ip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.mobilerealname);
		
		// Same login gate as Mobile: without a login the user is sent to Login before any extras
		// or fields are read.
		if(!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0))){
			Intent intent = new Intent();
			intent.setClass(this, Login.class); 
			startActivity(intent);  
			this.finish();  
		}else{
			mobile=this.getIntent().getStringExtra("mobile");
			verifyCode=this.getIntent().getStringExtra("verifyCode");
			et_name=(EditText)findViewById(R.id.mobile_realName);
			et_idcard=(EditText)findViewById(R.id.mobile_idcard);
	        Button btn_sub=(Button)findViewById(R.id.submit_button);
	        btn_sub.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {  
					// The name is checked first; the ID card field is read only once a name is
					// present.
					realname=et_name.getText().toString();
					if(TextUtils.isEmpty(realname)){
						MyToast.Show(MobileRealName.this, "请输入姓名", Toast.LENGTH_SHORT);
					}else{
						idcard=et_idcard.getText().toString(); 
						if(TextUtils.isEmpty(idcard)){
							MyToast.Show(MobileRealName.this, "请输入身份证号码", Toast.LENGTH_SHORT);
						}else{
							updateRealName();
						}
					}																
				}  
			});
	        ImageButton btn_back=(ImageButton)findViewById(R.id.top_back);
	        btn_back.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {  
					finish();  
				}  
			});
	        
	        TextView top_title=(TextView)findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}
	    
	
/**
* 提交实名认证信息
*/
private void updateRealName(){
	    doAsync(
    		new CallEarliest<String>()
			{
				@Override
				public void onCallEarliest() throws Exception {
					// Runs before the background call, so the notice appears as soon as submission
					// starts.
					MyToast.Show(MobileRealName.this, "数据提交中，请稍候...", Toast.LENGTH_SHORT);
				}
			},
			new Callable<String>() {
				@Override
				public String call() throws Exception {
					// Both strings must list the parameters in the same order. The signature is
					// the MD5 of the encoded form plus a fixed suffix, and if hashing throws, the
					// request goes out without keycode.
					String prarmstring= "t=2&v="+versionName+"&userid="+userid+"&token="+token+"&realname="+realname+"&idcard="+idcard+"&mobile="+mobile+"&verifycode="+verifyCode+"&ip="+ip;
					String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")+"&realname="+Uri.encode(realname,"UTF-8")+"&idcard="+Uri.encode(idcard,"UTF-8")+"&mobile="+Uri.encode(mobile,"UTF-8")+"&verifycode="+Uri.encode(verifyCode,"UTF-8")+"&ip="+Uri.encode(ip,"UTF-8");
					try{
						keycode=PCMd5.MD5(keycode+"SIGN_SALT_PLACEHOLDER");
						prarmstring+="&keycode="+keycode;
					}catch(Exception e){
						
					}
					return UrlUtil.postURL(prarmstring,UrlFinal.UPDATEREALNAME_URL);
				}
			},
			new com.yt.pcdd_android.controls.asynctask.Callback<String>(){ 
				@Override
				public void onCallback(String pCallbackValue){
					try{
						if("-1".equals(pCallbackValue)){
		    				MyToast.Show(MobileRealName.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
		    			}else{
			            	JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
				            String status = jsonobject.getString("status"); 
				            // Dismisses the waiting toast before any result toast or navigation.
				            MyToast.Cancel();
				            if("0".equals(status)){
				            	Intent intent = new Intent();
								// On success GetFreeEggs opens on top, and this screen stays in
								// the back stack.
								intent.setClass(MobileRealName.this, GetFreeEggs.class);
								startActivity(intent);
				            }else if("-8".equals(status)){
				            	CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
								Intent intent = new Intent();
								intent.setClass(MobileRealName.this, Login.class); 
								startActivity(intent);  
								MobileRealName.this.finish(); 							
							}else{
								String msg = jsonobject.getString("msg");
								MyToast.Show(MobileRealName.this,msg, Toast.LENGTH_SHORT);
							}		
			            		
			    			}
						}catch(Exception e){
							// Also cancels the waiting toast when parsing fails, then reports a
							// load failure.
							MyToast.Cancel();
							MyToast.Show(MobileRealName.this, "加载异常，请重新加载", Toast.LENGTH_SHORT);
						}
					}
			}
				
	    		);	
	}

}
