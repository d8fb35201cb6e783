/*
 * Shows the start screen offering login or one-click registration, and sends the user on to the
 * next activity. onCreate reads the referrer and channel ids from manifest metadata and the last
 * user's mail from preferences. The login button opens Login when there is no session; otherwise
 * it fetches user info and then opens MainActivity, or first calls auto_login when
 * CheckLogin.isAutoLogin returns false. The register button posts device details for one-click
 * registration. Each request is built and signed in call(), and onCallback parses the JSON reply,
 * stores userid and token in the PCDD_LOGIN_USER and PCDD_LAST_USER_ID preferences, and finishes
 * this activity.
 */
package com.yt.pcdd_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: NewPager
 * @Description: 选择注册或登陆
 */

public class NewPager extends BaseActivity{
    
    // 推广人id
    private int tuid = 0;
    // 渠道id
    private int pid = 0;
    // 最后登录用户的邮箱
    private String cid;
    // 等待最小时间：1秒
    private final int SPLASH_DISPLAY_LENGHT = 1000;
    
    /*
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back calls SysApplication's exit(), and the event still goes on to the base handler
    	// afterwards.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		SysApplication.getInstance().exit();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.newpager);
        try {
            // Without GET_META_DATA, metaData would be null; a missing key makes getInt return 0,
            // so tuid or pid stay 0.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			tuid = appInfo.metaData.getInt("PCDD_INVITE_USERID");
			pid = appInfo.metaData.getInt("PCDD_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Read only once here; auto_login later sends this value as cid.
        cid = CheckLogin.getUserMail(getSharedPreferences("PCDD_LAST_USER_ID",
                Activity.MODE_PRIVATE));
    }
    
  //[登陆]按钮事件
    public void LoginBtn(View v){
         //写出当前启动的客户端版本的欢迎画面
    	CheckLogin.writeWelcome(getSharedPreferences("ISSHOWWELCOME", Activity.MODE_PRIVATE), versionCode);
    	//未登陆时进入登陆页面，已登陆则获取用户信息
        if(!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",
                Activity.MODE_PRIVATE))){
        	// With no stored session the user must log in by hand; finish() removes this screen
        	// from the back stack.
        	Intent mainIntent = new Intent();
        	mainIntent.setClass(this, Login.class);
            startActivity(mainIntent);
            finish();
        }else{
        	getUserInfo();
        }
    }
    
    private void getUserInfo(){
		// 非阻塞的Async调用
    	doAsync(new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception{
			}
		}
		, new Callable<String>(){
			@Override
			public String call() throws Exception{
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				// keycode is the MD5 of the common key string plus a fixed suffix. If hashing
				// throws, the request goes out with no keycode parameter.
				try { keycode = PCMd5.MD5(keycode + "fsdf3423556sdfwe"); prarmstring += "&keycode=" + keycode;} catch (Exception e) {}
				return UrlUtil.getURL(prarmstring,UrlFinal.UserInfo_URL);
			}
		},new com.yt.pcdd_android.controls.asynctask.Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue){
				try{
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Data changes only when status is "0" and items is non-empty. "-8" and any
					// other status leave it unchanged, and parse errors are swallowed, so the
					// navigation below always runs.
					if("0".equals(status)){
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						if (jsonarray != null && jsonarray.length() > 0){
							JSONObject item = (JSONObject)jsonarray.get(0);
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							String yeggs = item.getString("YEGGS");
							// YEGGS arrives as a string; a non-numeric value throws, is caught
							// above, and leaves the yeggs value unchanged.
							Data.setYeggs(Double.valueOf(yeggs));
						}
					}else if("-8".equals(status)){
						
					}
				} catch (Exception e){
			    }
				// Runs whether or not the info request succeeded, so a failed fetch still leads to
				// MainActivity or auto_login.
				try {
					//对最后登录的的用户ID进行验证，是否是同一个用户
					if((CheckLogin.isAutoLogin(getSharedPreferences("PCDD_LAST_USER_ID",
					        Activity.MODE_PRIVATE)))){
						Intent mainIntent = new Intent();
						mainIntent.setClass(NewPager.this, MainActivity.class);
						// The "money" tab extra is added only when Data.isShowTask() is true.
						if(Data.isShowTask()){
							mainIntent.putExtra("tab","money");
						}
				        NewPager.this.startActivity(mainIntent);
				        NewPager.this.finish();
					}else{
						auto_login();
					}
				}catch(Exception e){
				}
			}
		});
	}
    
    //处理登录
    private void auto_login(){
		// 非阻塞的Async调用
    	doAsync(new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception{
			}
		}
		, new Callable<String>(){
			@Override
			public String call() throws Exception{
				// cid is URL-encoded in both strings, and the signed string also includes
				// deviceid, so the keycode covers those fields on top of the common key string.
				String prarmstring = getPubParam() + "&cid=" + Uri.encode(cid,"UTF-8");
				String keycode = getPubParamKeyCode()+ "&deviceid="+deviceid+"&cid=" + Uri.encode(cid,"UTF-8");
				try { keycode = PCMd5.MD5(keycode + "fsdf3423556sdfwe"); prarmstring += "&keycode=" + keycode;} catch (Exception e) {}
				return UrlUtil.postURL(prarmstring,UrlFinal.AUTO_LOGIN_URL);
			}
		},new com.yt.pcdd_android.controls.asynctask.Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue){
				try{
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// On success the token is saved with flag 1 and userid becomes the last user;
					// the return skips the Login fallback below.
					if("0".equals(status)){
						String userid = jsonobject.getString("userid").toString();
						String token = jsonobject.getString("token").toString();
						CheckLogin.writeLogin(getSharedPreferences("PCDD_LOGIN_USER",
						        Activity.MODE_PRIVATE),userid,token,1);
						CheckLogin.writeUserid(getSharedPreferences("PCDD_LAST_USER_ID",
								Activity.MODE_PRIVATE),userid);
						Intent mainIntent = new Intent();
						mainIntent.setClass(NewPager.this, MainActivity.class);
				        //是否操作记录，确认是否跳转任务记录
						if(Data.isShowTask()){
							mainIntent.putExtra("tab","money");
						}
						startActivity(mainIntent);
						finish();
						return;
					}
				} catch (Exception e){
				}  
				//自动登录失败，跳转登陆页面
				Intent mainIntent = new Intent();
				// Reached on any non-"0" status or any parse error, so a failed auto-login always
				// ends on the Login screen.
				mainIntent.setClass(NewPager.this, Login.class);
			    //是否操作记录，确认是否跳转任务记录
				if(Data.isShowTask()){
					mainIntent.putExtra("tab","money");
				}
				startActivity(mainIntent);
		        finish();
			}
		});
	}
    
    //[注册]按钮事件
    public void RegBtn(View v){
    	 //写出当前启动的客户端版本的欢迎画面
    	CheckLogin.writeWelcome(getSharedPreferences("ISSHOWWELCOME", Activity.MODE_PRIVATE), versionCode);
    	
    	aKeyRegBtn();
    }
    
    //一键注册处理		
    public void aKeyRegBtn(){
		// 非阻塞的Async调用
    	doAsync(new CallEarliest<String>(){
			@Override
			public void onCallEarliest() throws Exception{
			}
		}
		, new Callable<String>(){
			@Override
			public String call() throws Exception{
				CheckLogin.getUserMail(getSharedPreferences("PCDD_LAST_USER_ID",
				        Activity.MODE_PRIVATE));
				// tuid and pid are the metadata values read in onCreate; with both absent the
				// request carries "&tuid=0&pid=0". versionName is sent as-is here but encoded in
				// keycode.
				String prarmstring = "t=2&v=" + versionName + "&uid=8&tuid=" + tuid + "&pid=" + pid
						+ "&deviceid=" + deviceid + "&phonemodel=" + Uri.encode(phonemodel,"UTF-8")
						+ "&osversion=" + Uri.encode(osversion,"UTF-8") + "&simtype=" + Uri.encode(simtype,"UTF-8")
						+ "&simid=" + Uri.encode(simid,"UTF-8") + "&pgname=" + pgname;
				// The signature covers only t, v, uid, tuid, pid and deviceid. phonemodel,
				// osversion, simtype, simid and pgname are sent but not signed.
				String keycode = "t=2&v=" + Uri.encode(versionName,"UTF-8") + "&uid=8&tuid=" + Uri.encode(tuid + "","UTF-8")
						+ "&pid=" + Uri.encode(pid + "","UTF-8") + "&deviceid=" + Uri.encode(deviceid,"UTF-8");
				try { keycode = PCMd5.MD5(keycode + "fsdf3423556sdfwe"); prarmstring += "&keycode=" + keycode;} catch (Exception e) {}
				return UrlUtil.postURL(prarmstring,UrlFinal.AKEYREG_URL);
			}
		},new com.yt.pcdd_android.controls.asynctask.Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue){
				// A reply of exactly "-1" is treated as a network failure. It shows a toast, and
				// unlike every other failure it opens no activity, so the user stays here and can
				// retry.
				if("-1".equals(pCallbackValue)){
					MyToast.Show(NewPager.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				}else{
					try{
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if("0".equals(status)){
							String userid = jsonobject.getString("userid").toString();
							String token = jsonobject.getString("token").toString();
							// The same two preference writes as a successful auto-login, so a
							// later LoginBtn sees a session.
							CheckLogin.writeLogin(getSharedPreferences("PCDD_LOGIN_USER", Activity.MODE_PRIVATE),userid,token,1);
							CheckLogin.writeUserid(getSharedPreferences("PCDD_LAST_USER_ID",Activity.MODE_PRIVATE),userid);
							
							Intent mainIntent = new Intent();
							mainIntent.setClass(NewPager.this, MainActivity.class);
					        startActivity(mainIntent);
					        finish();
					        // Clears any toast still showing once MainActivity has been started.
					        MyToast.Cancel();
							return;
						}else{
							// A non-zero status shows the server's msg, then falls through to open
							// Login.
							MyToast.Cancel();
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(NewPager.this, msg, Toast.LENGTH_SHORT);
						}
				    } catch (Exception e){
				    	// Also covers a missing msg field or an unparsable body.
				    	MyToast.Cancel();
				    	MyToast.Show(NewPager.this, "登陆失败，请重新登录", Toast.LENGTH_SHORT);
				    }
					// Every outcome except success and "-1" ends here, on the Login screen.
					Intent mainIntent = new Intent();
					mainIntent.setClass(NewPager.this, Login.class);
			        startActivity(mainIntent);
			        finish();
				}
			}
		});
	}
    
}
