/*
 * Runs the launch flow behind the splash screen, then routes the user to NewPager, Login or
 * MainActivity. onCreate first checks connectivity: offline users get a settings dialog, and
 * mobile-data users must confirm before going on. The chain then runs in a fixed order, each step
 * starting the next from its callback: GetNotice, then versionCheck, then GO after a delay, then
 * getUserInfo, then auto_login. The cid field is shared state; it is set in onCreate and read
 * later by auto_login. Network calls go through doAsync with three parts: a pre-call hook, a
 * background Callable and a Callback that does the UI work.
 */
package com.yt.pcdd_android.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.service.PushService;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome extends BaseActivity {

	/**
	 * Delay in milliseconds that GO waits before routing, so 1000 is one second.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	
	/**
	 * User mail read from PCDD_LAST_USER_ID just before GetNotice, because auto_login at the end
	 * of the chain sends it. It is only assigned on the connected path, which is the only path
	 * that reaches auto_login.
	 */
	private String cid;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shuts down every activity registered with SysApplication, not just this
		// screen, before the default handling runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			SysApplication.getInstance().exit();
			break;   
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		//判断是否为重新启动
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
        	// Registers this screen so that SysApplication.exit can close it along with the
        	// others.
        	SysApplication.getInstance().addActivity(this); 
      		setContentView(R.layout.welcome);
      		if(!AndroidUtil.isConnect(getApplicationContext())) {
      			//网络提醒窗口
                setNetwork();  
      		}else{
      			//网络提醒窗口
      			if(AndroidUtil.isWifiOrGPRS(getApplicationContext())==1){
      				AlertDialog.Builder builder = new AlertDialog.Builder(this);
          			builder.setTitle("您并未连接到WIFI网络");
          			builder.setMessage("继续使用将产生流量，是否继续？");
          			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
          				public void onClick(DialogInterface dialog, int which) {
          					// cid must be assigned before GetNotice, because that call's chain can
          					// end in auto_login, which reads it.
          					SharedPreferences preferences=getSharedPreferences("PCDD_LAST_USER_ID", 0);
          					cid = CheckLogin.getUserMail(preferences);
          			        GetNotice();
          				}
          			});
          			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
          				public void onClick(DialogInterface dialog, int which) {
          					SysApplication.getInstance().exit();
          				}
          			});
          			builder.create();
          			builder.show();
      			}else{
      				SharedPreferences preferences=getSharedPreferences("PCDD_LAST_USER_ID", 0);
      				cid = CheckLogin.getUserMail(preferences);
					GetNotice();
      			}
      			
      			// The push service starts as soon as a connection exists, without waiting for the
      			// data-usage dialog to be answered.
      			this.startService(new Intent(this,PushService.class));
      		}
        }
	}
	
	//设置网络
    private void setNetwork(){
        // Shown only when there is no connection. Both buttons end the app, so the launch flow
        // never resumes from this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！"); 
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=null;
				// API 11 and later use the public Wi-Fi settings action. Older versions open the
				// WirelessSettings component by its explicit name.
				if(Build.VERSION.SDK_INT>10){
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				}else{
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings"); 
					intent.setComponent(comp); 
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
	        	// The app exits right after the settings screen starts, so returning from settings
	        	// does not continue here.
	        	SysApplication.getInstance().exit();
			}
		});

		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SysApplication.getInstance().exit();
			}
		});
		builder.create();
		builder.show();
    }
    
    //软件更新
    private void versionCheck(){
		// Asks the server whether an update is needed. Every outcome except a network failure or
		// an update choice ends in GO.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() {
			}
		}, new Callable<String>() {
			@Override
			public String call() {

				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();

				try{
					// The keycode is the MD5 of the public key string plus a fixed suffix. If
					// hashing throws, the keycode parameter is left out and the request is still
					// sent.
					keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode="+keycode;
				}
				catch(Exception e){
				}
				
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A value of "-1" means the request failed. Only a toast is shown and GO is not
				// called, so the splash screen stays up.
				if("-1".equals(pCallbackValue)){
					MyToast.Show(Welcome.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				}else{
					try{
		    			JSONObject registresult = JsonUtil.JsonStringFormat(pCallbackValue);
		    			String res = registresult.getString("status");
		    			if("0".equals(res))
		    			{
		    				String msg = registresult.getString("msg");
		    				String needUpdate = registresult.getString("needUpdate");
		    				String releaseNote = registresult.getString("releaseNote");
		    				final String updateUrl = registresult.getString("updateUrl");
		    				releaseNote = Uri.decode(releaseNote);
		    				// When needUpdate is 1, the user may choose to update later, which
		    				// continues to GO. A value of 2 shows only the update button and
		    				// cannot be cancelled. Any other value, a nonzero status or a parse
		    				// error goes straight to GO.
		    				if (Integer.valueOf(needUpdate) == 1) {
		    					final TextView tv = new TextView(Welcome.this);
		    		    		tv.setText(releaseNote);
		    		    		AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this); 
		    		    		builder.setTitle("系统升级");
		    		    		builder.setView(tv);
		    		    		builder.setPositiveButton("稍后升级", new DialogInterface.OnClickListener() {
		    		    			public void onClick(DialogInterface dialog, int i) {
		    		    				GO();
		    		    			}
		    					});
		    		    		builder.setNegativeButton("马上升级",
		    							new DialogInterface.OnClickListener() {
		    								public void onClick(DialogInterface dialog, int i) {
		    					                Intent updateIntent = new Intent(Welcome.this, UpdateService.class);
		    					                updateIntent.putExtra("titleId", getString(R.string.app_setup_name)+versionName+".apk");
		    					                updateIntent.putExtra("updateUrl", updateUrl);
		    					                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					                startService(updateIntent);
		    					                // The process ends straight after the update service
		    					                // is asked to start, so the launch flow does not go
		    					                // on.
		    					                System.exit(0);
		    								}
		    							});
		    					builder.setCancelable(true);
		    		    		builder.show();  
		    				}else if (Integer.valueOf(needUpdate) == 2) {
		    					AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);
		    					final TextView tv = new TextView(Welcome.this);
		    		    		tv.setText(releaseNote);
		    					builder.setTitle("系统升级");
		    					builder.setView(tv);
		    					builder.setNegativeButton("马上升级",
		    							new DialogInterface.OnClickListener() {
		    								public void onClick(DialogInterface dialog, int i) {
		    					                Intent updateIntent = new Intent(Welcome.this, UpdateService.class);
		    					                updateIntent.putExtra("titleId", getString(R.string.app_setup_name)+versionName+".apk");
		    					                updateIntent.putExtra("updateUrl", updateUrl);
		    					                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					                startService(updateIntent);
		    					                System.exit(0);
		    								}
		    							});
		    					builder.setCancelable(false);						
		    					builder.show();
		    				}else{
		    					GO();
		    	    		}
		    			}else{
		    				GO();
		    			}
		    		}
					catch(Exception e){
						GO();
					}
				}
			}
		});
	}
    
    public void GO(){
    	// The Handler is created on the UI thread, so the routing below runs there after the
    	// splash delay.
    	new Handler().postDelayed(new Runnable() {
            public void run() {
            	SharedPreferences ifows=getSharedPreferences("ISSHOWWELCOME", 0);  
				String ifow=ifows.getString("key", "");
				String pcddversion=versionCode;
				if(!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0)))
		    	{
    				// ISSHOWWELCOME holds a version code under "key". If it differs from the
    				// current versionCode, or if it is empty, as it is before anything was stored,
    				// NewPager opens instead of Login.
    				if(!pcddversion.equals(ifow)){
						Intent intent = new Intent();
						intent.setClass( Welcome.this, NewPager.class);  
			            startActivity(intent);
			            Welcome.this.finish();
					}else{
			    		//无登陆标识 登陆页
			    		Intent intent = new Intent();
			    		intent.setClass( Welcome.this, Login.class);  
			            startActivity(intent);
			            Welcome.this.finish();
					}
		    	}
		    	else
		    	{
		    		getUserInfo();
		    	}
            }
        }, SPLASH_DISPLAY_LENGHT);
    }
    
    /**
     * 获取用户账户信息
     */
    private void getUserInfo(){
		// Loads account data into Data, then always moves on to routing, even when the request or
		// the parsing fails.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() {
			}
		}, new Callable<String>() {
			@Override
			public String call() {

				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				
				try{
					keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode="+keycode;
				}
				catch(Exception e){
				}
				
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try{
	    			JSONObject registresult = JsonUtil.JsonStringFormat(pCallbackValue);
	    			String res = registresult.getString("status");
	    			if("0".equals(res))
	    			{
	    				String str = registresult.getString("items");
	    				JSONArray list = JsonUtil.JsonListFormat(str);
	    				if(null!=list&&list.length()>0)
	    				{
	    					// Only the first item is used. ISMOBILE is stored before YEGGS is
	    					// parsed, so a non-numeric YEGGS still leaves ISMOBILE set.
	    					JSONObject o = (JSONObject)list.get(0);
	    					int ISMOBILE = o.getInt("ISMOBILE");
	    					Data.setIsMobile(ISMOBILE);
	    					String YEGGS = o.getString("YEGGS");
	    					Data.setYeggs(Double.valueOf(YEGGS));
		                }
	    			}else if("-8".equals(res)){
	    			}
	    		}
				catch(Exception e){
				}
				
				try {
					//判断是否需要自动登录
					SharedPreferences preferences=getSharedPreferences("PCDD_LAST_USER_ID", 0);
					// With the auto-login flag set, the stored session is trusted and MainActivity
					// opens directly. Otherwise the session is renewed through auto_login.
					if (CheckLogin.isAutoLogin(preferences)) {
						Intent intent = new Intent();
						intent.setClass(Welcome.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						auto_login();
					}
				} catch (Exception e) {
				}
			}
		});
    }
    
    private void auto_login() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() {
			}
		}, new Callable<String>() {
			@Override
			public String call() {

				String prarmstring = getPubParam();
				// cid goes into both the parameters and the signed keycode string, together with
				// deviceid, so the hash covers the values that are sent.
				prarmstring+="&cid="+Uri.encode(cid,"UTF-8");

				String keycode = getPubParamKeyCode();
				keycode+="&deviceid="+deviceid+"&cid="+Uri.encode(cid,"UTF-8") ;
				
				try{
					keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode="+keycode;
				}
				catch(Exception e){
				}
				
				// Unlike the other calls, this one is sent as a POST.
				return UrlUtil.postURL(prarmstring, UrlFinal.AUTO_LOGIN_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try{
	    			JSONObject registresult = JsonUtil.JsonStringFormat(pCallbackValue);
	    			String res = registresult.getString("status");
	    			// On status 0 the new userid and token are saved with flag 1, and MainActivity
	    			// opens. The return skips the Login fallback below, which handles any other
	    			// status and any exception.
	    			if("0".equals(res))
	    			{
	    				String userid = registresult.getString("userid").toString();
		        		String token = registresult.getString("token").toString();
		        		SharedPreferences preferences=getSharedPreferences("PCDD_LOGIN_USER", 0);
		        		CheckLogin.writeLogin(preferences, userid, token, 1);
		        		CheckLogin.writeUserid(getSharedPreferences("PCDD_LAST_USER_ID", 0), userid);
		        		Intent intent = new Intent();
						intent.setClass(Welcome.this, MainActivity.class);
			            startActivity(intent);
						Welcome.this.finish();
						return;
	    			}
	    		}
				catch(Exception e){
				}
				
				//无登陆标识 登陆页
	    		Intent intent = new Intent();
				intent.setClass(Welcome.this, Login.class);
	            startActivity(intent);
	            Welcome.this.finish();
			}
		});
	}
	
	/**
	 * Fetches a launch notice with an empty POST body. An empty reply skips straight to
	 * versionCheck.
	 */
	public void GetNotice(){
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() {
			}
		}, new Callable<String>() {
			@Override
			public String call() {
				return UrlUtil.postURL("", UrlFinal.GetNotice_Url);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if (TextUtils.isEmpty(pCallbackValue)) {
					versionCheck();
				} else {
					try{
						JSONObject jobj = JsonUtil.JsonStringFormat(pCallbackValue);
						if (!TextUtils.isEmpty(jobj.toString())) {
							final String NoticeId = jobj.getString("id").toString();
							String title = jobj.getString("title").toString();
							String msg = jobj.getString("msg").toString();
							String btntext = jobj.getString("btntext").toString();
							final String btnclick = jobj.getString("btnclick").toString();
							
							// The id of the last accepted notice. The dialog shows only when the
							// new id differs, so a notice stops appearing once its "ok" button has
							// been pressed.
							String OldNoticeId = CheckLogin.ReadNoticeId(Welcome.this.getSharedPreferences("Notice_Id", 0));
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);
							final TextView tv = new TextView(Welcome.this);
				    		tv.setText(msg);
							builder.setTitle(title);
							builder.setView(tv);
			    		    builder.setPositiveButton(btntext, new DialogInterface.OnClickListener() {
			    				public void onClick(DialogInterface dialog, int which) {
			    					// The "close" action ends the process without storing the id,
			    					// so the same notice appears again on the next launch.
			    					if ("close".equals(btnclick)) {
			    						android.os.Process.killProcess(android.os.Process.myPid());
			    						System.exit(0);
			    						dialog.dismiss();
			    						versionCheck();
			    					}
			    					// The "ok" action stores the notice id first, so it is not
			    					// shown again, and then continues the chain.
			    					if ("ok".equals(btnclick)) {
			    						dialog.dismiss();
			    						CheckLogin.WriteNoticeId(Welcome.this.getSharedPreferences("Notice_Id", 0), NoticeId);
								        versionCheck();
			    					}
			    				}
			    			});
			    		    // The dialog cannot be cancelled, so the flow continues only through
			    		    // its button.
			    		    builder.setCancelable(false);
			    		    if (!NoticeId.equals(OldNoticeId)) {
			    		    	builder.show();
			    		    } else {
			    		    	versionCheck();
			    		    }
						} else {
							versionCheck();
						}
					}catch(Exception e){
						versionCheck();
					}
				}
			}
		});
	}

}
