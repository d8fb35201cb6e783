/*
 * Shows a full-screen ad lock screen over the keyguard and turns the two unlock gestures into
 * actions. The receiver starts it with a "baseInfoMap" of ad settings and an "IMAGE" bitmap.
 * onCreate registers the instance in ScreenLockService.screenMainList and builds the views.
 * fillData then sets the background, hint text and left and right amounts according to STYPE, and
 * hands mHandler to the lock view. Handler messages run launchRight, which claims the stored
 * unlock money or sends a logged-out user to the guide or login page, or launchLeft, which opens
 * the ad target in OPENURL. Every finish() is preceded by removing the instance from
 * screenMainList.
 */
package com.yt.pcdd_android.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.NewPager;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.service.ScreenLockService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.DateUtil;
import com.yt.pcdd_android.tools.MyLog;

import java.util.Date;
import java.util.Map;

public class ScreenMain extends BaseActivity {
	/**
	 * Log tag for onDestroy, onResume and onDetachedFromWindow; those logs print only while DBG is
	 * true.
	 */
	private static final String TAG = "MainActivity";
	private static final boolean DBG = true;
	/**
	 * Static view references are reassigned by initViews on every create, so they point at the
	 * views of the most recently created instance.
	 */
	public static ImageView backImage,rightImg,leftImg,mCenterView;
	public static RelativeLayout leftReLayout,rightReLayout;
	/**
	 * Created in fillData only when the intent data is valid; onDestroy checks it for null before
	 * unregistering its components.
	 */
	public ScreenStatusViewManager mStatusViewManager;
	/**
	 * Message codes for mHandler: only MSG_LAUNCH_HOME and MSG_LAUNCH_DIAL are acted on there, and
	 * any other code is ignored.
	 */
	public static final int MSG_LAUNCH_HOME = 0;
	public static final int MSG_LAUNCH_DIAL = 1;
	public static final int MSG_LAUNCH_SMS = 2;
	public static final int MSG_LAUNCH_CAMERA = 3;
	/**
	 * Written by the global layout listener in initViews on each layout pass, in the pixel units
	 * returned by getX, getWidth and getTop.
	 */
	public static int leftLayoutX;
	public static int rightLayoutX;
	public static int mCenterViewTop;
	public static int mCenterViewWidth;
	/**
	 * Cleared at the start of launchLeft and then set from a non-empty BACKTO entry, so it
	 * reflects only the current left unlock.
	 */
	public static String screenlockBackTo = "";

	/**
	 * Set to this activity in onCreate; the home-key receiver finishes it only when it is
	 * non-null.
	 */
	private Context mContext = null;
	private ScreenStarLockView mLockView;
	public static TextView leftTextView, rightTextView,bottomTextView;
	/**
	 * Both are taken from ScreenLockService.HBSP in initViews. The setType methods read the stored
	 * unlock money, and launchRight resets it through editor.
	 */
	SharedPreferences.Editor editor ;
	SharedPreferences sharedPreferences;
	public static final String HBSP_PERIOD="HBSP_PERIOD";
	/**
	 * Time onCreate began, in milliseconds. fillData uses it to log how long the lock screen took
	 * to show.
	 */
	long start = 0;
	/**
	 * Created with the activity on the main thread, so the launch methods it calls can touch views
	 * and start activities directly. It is given to the lock view in fillData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LAUNCH_HOME:
				launchRight();
				break;
			case MSG_LAUNCH_DIAL:
				launchLeft();
				break;
			}
		}
	};
      @Override  
      protected void onCreate(Bundle savedInstanceState) {  
          super.onCreate(savedInstanceState);
			start = System.currentTimeMillis();
			MyLog.d(MyLog.myLogSdf.format(new Date())+"\r\n"+"显示锁屏开始:",start);
		  //将该Activity写入自定义的Activity管理器
			SysApplication.getInstance().addActivity(this);
			// Every finish() in this class is preceded by a removal from this list, which keeps
			// the list matched with the open lock screens.
			ScreenLockService.screenMainList.add(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
      	setContentView(R.layout.screenmain);
        // A ringing or off-hook call closes the screen. finish() does not end onCreate, so the
        // receiver below is still registered, and the unregisterReceiver call in onDestroy relies
        // on that.
        if(phoneIsInUse()){//来电锁屏关闭
        	ScreenLockService.screenMainList.remove(this);
        	finish();
        }
		  mContext = ScreenMain.this;
        // Home-key presses arrive as CLOSE_SYSTEM_DIALOGS with reason "homekey";
        // homeBroadcastReceiver handles them.
        IntentFilter iFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		registerReceiver(homeBroadcastReceiver, iFilter);
        //在锁屏之上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  
        // initViews must run before fillData, which uses the views and the sharedPreferences field
        // that initViews sets.
        initViews();
      //获取intent中的参数
        fillData();

      }
      
      private void fillData(){
          // Closes the screen when either extra is missing. Otherwise it fills the views and
          // connects the lock view to mHandler.
          Map baseInfoMap = (Map) getIntent().getSerializableExtra("baseInfoMap");
          Bitmap bitmap =  getIntent().getParcelableExtra("IMAGE");
          if(baseInfoMap == null || baseInfoMap.size() < 0 || bitmap == null){
        	  ScreenLockService.screenMainList.remove(this);
        	  finish();
          }else{
        	    //设置背景图
        	  if(bitmap != null){
        		  backImage.setImageBitmap(bitmap);
        	  }
        	  // period starts as the PERIOD entry and is replaced by DateUtil.getMinute of the
        	  // stored "lasttime" when one exists. The setType methods compare it with PERIOD to
        	  // decide whether to show the right amount. PERIOD must parse as a long, or
        	  // Long.parseLong throws.
        	  String baseTime =  sharedPreferences.getString("lasttime", "");
        		Long period = Long.parseLong(String.valueOf(baseInfoMap.get("PERIOD")));
              if(!TextUtils.isEmpty(baseTime)){
                  period = DateUtil.getMinute(baseTime);
        	  }
        	     // STYPE picks the left icon: "1" down, "2" invite, "3" share, "4" read. Only
        	     // String values equal these, and any other value leaves the icon and texts as
        	     // laid out.
        	     if(baseInfoMap.get("STYPE") != null && "1".equals(baseInfoMap.get("STYPE"))){
        	    	 setTypeOneData(baseInfoMap, period);
        	     }else if(baseInfoMap.get("STYPE") != null && "2".equals(baseInfoMap.get("STYPE"))){
        	    	//“点击邀请好友得红包”
        	    	 setTypeTwoData(baseInfoMap, period);
        	     }else if(baseInfoMap.get("STYPE") != null && "3".equals(baseInfoMap.get("STYPE"))){
        	    	//“点击分享得红包”
        	    	 setTypeThird(baseInfoMap, period);
        	     }else if(baseInfoMap.get("STYPE") != null && "4".equals(baseInfoMap.get("STYPE"))){
        	    	//“点击阅读得红包”
        	    	 setTypeFour(baseInfoMap, period);
        	     }
        	     
        	  mStatusViewManager = new ScreenStatusViewManager(this, getApplicationContext());
        	  // From this point the lock view's messages reach launchRight and launchLeft through
        	  // mHandler.
        	  mLockView.setMainHandler(mHandler);
			long end = System.currentTimeMillis();
			MyLog.d("显示锁屏结束:",end);
			MyLog.d("显示锁屏耗时毫秒数:", end-start);
          }
      }
      
      /**
       * 解锁类型1
       * @param baseInfoMap
       * @param period
       */
      private void setTypeOneData(Map baseInfoMap,Long period){
	   	   		//解锁信息
   	   			String info = "";
   	   			// INTRO replaces the bottom text only when it is non-empty; a missing or empty
   	   			// value leaves the layout's text in place.
   	   			if(baseInfoMap.get("INTRO") != null) info = (String) baseInfoMap.get("INTRO");
   	   			if(!TextUtils.isEmpty(info)){
   	   				bottomTextView.setText(info);
   	   			}
   	   			
	   	  		//左边显示图标
				Drawable drawable= getResources().getDrawable(R.drawable.screen_left_down);
				// setCompoundDrawables needs explicit bounds, so they are set to the drawable's
				// minimum size before it is placed above the text.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				leftTextView.setCompoundDrawables(null, drawable, null, null);
				
	   	  		//左边显示金额
				if(baseInfoMap.get("SHOWPRICE") != null &&
						Double.parseDouble(String.valueOf(baseInfoMap.get("SHOWPRICE"))) > 0){
					// SHOWPRICE is parsed as a number for the check, so "0" or a negative amount
					// leaves the left text unchanged, while "2.5" shows as ￥2.5.
					leftTextView.setText("￥" + (String) baseInfoMap.get("SHOWPRICE"));
				}
	   	  		//右边显示金额
	   			String unlockMoney = sharedPreferences.getString(ScreenLockService.HBSP_UNLOCKMONEY, "-1");
	   	  		// The stored money defaults to "-1", the same value launchRight writes after a
	   	  		// claim. Example: stored "1.5", PERIOD 20 and period 30 give ￥1.5. Period 10, or a
	   	  		// stored "-1", gives an empty right text, which launchRight treats as nothing to
	   	  		// award.
	   	  		if(!TextUtils.isEmpty(unlockMoney)){
	   	  			Double temp = Double.parseDouble(unlockMoney);
	   	  			Long limit = Long.parseLong(String.valueOf(baseInfoMap.get("PERIOD")));
	   	  			if(period >= limit && temp > 0){
	   	  				String money = "￥"+ temp;
	   	  				rightTextView.setText(money);
	   	  			}else {
	   	  				rightTextView.setText("");
	   	  			}
	   	  		}
      }
      
      /**
       * 解锁类型2
       * 点击邀请得红包
       * @param baseInfoMap
       * @param period
       */
      private void setTypeTwoData(Map baseInfoMap,Long period){
	   	   		//解锁信息
   	   			String info = "";
   	   			// Same steps as setTypeOneData, except that the left icon is the invite drawable.
   	   			if(baseInfoMap.get("INTRO") != null) info = (String) baseInfoMap.get("INTRO");
   	   			if(!TextUtils.isEmpty(info)){
   	   				bottomTextView.setText(info);
   	   			}
   	   			
	   	  		//左边显示邀请图标
				Drawable drawable= getResources().getDrawable(R.drawable.screen_left_invite);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				leftTextView.setCompoundDrawables(null, drawable, null, null);
	   	  		//左边显示金额
				if(baseInfoMap.get("SHOWPRICE") != null &&
						Double.parseDouble(String.valueOf(baseInfoMap.get("SHOWPRICE"))) > 0){
					leftTextView.setText("￥" + (String) baseInfoMap.get("SHOWPRICE"));
				}
	   	  		//右边显示金额
	   	  		String unlockMoney = sharedPreferences.getString(ScreenLockService.HBSP_UNLOCKMONEY, "-1");
	   	  		// Same rule as type 1: the amount shows only when period has reached PERIOD and
	   	  		// the stored money is above zero.
	   	  		if(!TextUtils.isEmpty(unlockMoney)){
	   	  			Double temp = Double.parseDouble(unlockMoney);
	   	  			Long limit = Long.parseLong(String.valueOf(baseInfoMap.get("PERIOD")));
	   	  			if(period >= limit && temp > 0){
	   	  				String money = "￥"+ temp;
	   	  				rightTextView.setText(money);
	   	  			}else {
	   	  				rightTextView.setText("");
	   	  			}
	   	  		}
      }
      
      /**
       * 解锁类型3
       * 点击分享得红包
       * @param baseInfoMap
       * @param period
       */
      private void setTypeThird(Map baseInfoMap,Long period){
	   	   		//解锁信息
   	   			String info = "";
   	   			// Same steps as setTypeOneData, except that the left icon is the share drawable.
   	   			if(baseInfoMap.get("INTRO") != null) info = (String) baseInfoMap.get("INTRO");
   	   			if(!TextUtils.isEmpty(info)){
   	   				bottomTextView.setText(info);
   	   			}
   	   			
	   	  		//左边显示分享图标
				Drawable drawable= getResources().getDrawable(R.drawable.screen_left_share);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				leftTextView.setCompoundDrawables(null, drawable, null, null);
	   	  		//左边显示金额
				if(baseInfoMap.get("SHOWPRICE") != null &&
						Double.parseDouble(String.valueOf(baseInfoMap.get("SHOWPRICE"))) > 0){
					leftTextView.setText("￥" + (String) baseInfoMap.get("SHOWPRICE"));
				}
	   	  		//右边显示金额
	   	  		String unlockMoney = sharedPreferences.getString(ScreenLockService.HBSP_UNLOCKMONEY, "-1");
	   	  		// Same period and money rule as type 1.
	   	  		if(!TextUtils.isEmpty(unlockMoney)){
	   	  			Double temp = Double.parseDouble(unlockMoney);
	   	  			Long limit = Long.parseLong(String.valueOf(baseInfoMap.get("PERIOD")));
	   	  			if(period >= limit && temp > 0){
	   	  				String money = "￥"+ temp;
	   	  				rightTextView.setText(money);
	   	  			}else {
	   	  				rightTextView.setText("");
	   	  			}
	   	  		}
      }
      
      /**
       * 解锁类型4
       * 点击阅读得红包
       * @param baseInfoMap
       * @param period
       */
      private void setTypeFour(Map baseInfoMap,Long period){
	   	   		//解锁信息
   	   			String info = "";
   	   			// Same steps as setTypeOneData, except that the left icon is the read drawable.
   	   			if(baseInfoMap.get("INTRO") != null) info = (String) baseInfoMap.get("INTRO");
   	   			if(!TextUtils.isEmpty(info)){
   	   				bottomTextView.setText(info);
   	   			}
   	   			
	   	  		//左边显示阅读图标
				Drawable drawable= getResources().getDrawable(R.drawable.screen_left_read);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				leftTextView.setCompoundDrawables(null, drawable, null, null);
	   	  		//左边显示金额
				if(baseInfoMap.get("SHOWPRICE") != null &&
						Double.parseDouble(String.valueOf(baseInfoMap.get("SHOWPRICE"))) > 0){
					leftTextView.setText("￥" + (String) baseInfoMap.get("SHOWPRICE"));
				}
	   	  		//右边显示金额
	   	  		String unlockMoney = sharedPreferences.getString(ScreenLockService.HBSP_UNLOCKMONEY, "-1");
	   	  		// Same period and money rule as type 1.
	   	  		if(!TextUtils.isEmpty(unlockMoney)){
	   	  			Double temp = Double.parseDouble(unlockMoney);
	   	  			Long limit = Long.parseLong(String.valueOf(baseInfoMap.get("PERIOD")));
	   	  			if(period >= limit && temp > 0){
	   	  				String money = "￥"+ temp;
	   	  				rightTextView.setText(money);
	   	  			}else {
	   	  				rightTextView.setText("");
	   	  			}
	   	  		}
      }
      
    /**
     * 解锁时，右拉
     */
    private void launchRight(){
    	 	// Without a network connection the screen just closes, and the stored unlock money is
    	 	// left unchanged.
    	 	if(!AndroidUtil.isConnect(getApplicationContext())){//没有网络 
    	 		ScreenLockService.screenMainList.remove(this);
    	 		finish();
    	 		return;
    	 	}
    		// The "key" entry of ISSHOWWELCOME is compared with the current versionCode to choose
    		// between the guide pages and the login page for a logged-out user.
    		SharedPreferences sharedPreferences1 = getSharedPreferences(
    				"ISSHOWWELCOME", Context.MODE_PRIVATE);
    		String sharedVersionCode = sharedPreferences1.getString("key", "");
    		String versionCode = super.versionCode;
    		SharedPreferences sharedPreferences = getSharedPreferences(
    				"PCDD_LOGIN_USER", Context.MODE_PRIVATE);
    		if(CheckLogin.isLogin(sharedPreferences)){//已登录
    			// The stored money is reset to "-1" and the claim time is recorded before the
    			// award call, so the next lock screen shows an empty right text while the value
    			// stays "-1".
    			editor.putString(ScreenLockService.HBSP_UNLOCKMONEY, "-1").commit();
				editor.putString(ScreenLockService.HBSP_UNLOCKMONEY_OVERTIME, System.currentTimeMillis()+"").commit();
				// The award amount is read back from the right text set by the setType methods, so
				// it includes the ￥ sign.
				String shareMoney = rightTextView.getText().toString().trim();

				// An empty text, or one holding only the sign, means there is nothing to award.
				if(!TextUtils.isEmpty(shareMoney) && !"￥".equals(shareMoney)){
					try{
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
						ScreenLockService.awardMoney(editor,shareMoney,info, telephonyManager);
					} catch (PackageManager.NameNotFoundException e) {
						// If the package info lookup fails, no award is sent, and the screen still
						// closes below.
						MyLog.d("显示锁屏(获取设备号信息)异常:", System.currentTimeMillis());
						e.printStackTrace();
					}
				}else{
					ScreenLockService.screenMainList.remove(this);
	    	 		finish();
				}
    			// Both branches end here, so the screen closes whether or not an award was sent.
    			ScreenLockService.screenMainList.remove(this);
	    		finish();
	    		return;
    		}else{
    			// A stored key that differs from the current versionCode, including an empty one,
    			// leads to NewPager; a matching key leads to Login.
    			if(!versionCode.equals(sharedVersionCode)){//未登录--版本变化，显示引导页
    				Intent intent=new Intent();
    				intent.setClass(ScreenMain.this, NewPager.class);
    				startActivity(intent);
    				ScreenLockService.screenMainList.remove(this);
    	    		finish();
    			}else{
    				Intent intent=new Intent();
    				intent.setClass(ScreenMain.this, Login.class);
    				startActivity(intent);
    				ScreenLockService.screenMainList.remove(this);
        			finish();
    			}
    		}
    }
    
	/**
	 * 解锁时，左拉   跳转到到各个界面
	 */
    private void launchLeft(){
		// Cleared first so that a BACKTO value from an earlier lock screen is not reused.
		screenlockBackTo = "";
    	 	if(!AndroidUtil.isConnect(getApplicationContext())){//没有网络 
    	 		ScreenLockService.screenMainList.remove(this);
    	 		finish();
    	 		return;
    	 	}
    		SharedPreferences sharedPreferences1 = getSharedPreferences(
    				"ISSHOWWELCOME", Context.MODE_PRIVATE);
    		String sharedVersionCode = sharedPreferences1.getString("key", "");
    		String versionCode = super.versionCode;
    		SharedPreferences sharedPreferences = getSharedPreferences(
    				"PCDD_LOGIN_USER", Context.MODE_PRIVATE);
    		// A logged-in user falls through to the ad target below. Logged-out users are routed
    		// to NewPager or Login, as in launchRight, and the method returns.
    		if(CheckLogin.isLogin(sharedPreferences)){//已登录
    			
    		}else{
    			if(!versionCode.equals(sharedVersionCode)){//未登录--版本变化，显示引导页
    				Intent intent=new Intent();
    				intent.setClass(ScreenMain.this, NewPager.class);
    				startActivity(intent);
    				ScreenLockService.screenMainList.remove(this);
    	    		finish();
    				return;
    			}else{//未登录--跳转登录页
    				Intent intent=new Intent();
    				intent.setClass(ScreenMain.this, Login.class);
    				startActivity(intent);
    				ScreenLockService.screenMainList.remove(this);
        			finish();
    				return;
    			}
    		}
    	 	//解锁左拉，读取跳转信息
			Map baseInfoMap = (Map) getIntent().getSerializableExtra("baseInfoMap");
			Bitmap bitmap =  getIntent().getParcelableExtra("IMAGE");
    	 	// BACKTO is copied only when it is present and non-empty.
    	 	if(baseInfoMap.get("BACKTO") != null && !"".equals((String)baseInfoMap.get("BACKTO"))){
				screenlockBackTo = (String)baseInfoMap.get("BACKTO");
    	 	}
				if(baseInfoMap == null || baseInfoMap.size() < 0 || bitmap == null){
					ScreenLockService.screenMainList.remove(this);
					finish();
				}else{
					//OPENURL为含method的JSON串或网页地址

					Map temp = null;
					// OPENURL may be a String holding JSON with a "method" key, a plain web
					// address, or already a Map. A missing entry is not a String, so temp becomes
					// null and url stays null, and the last branch only closes the screen.
					Object obj =  baseInfoMap.get("OPENURL");
					String url = null;
					if(obj instanceof String){
						String str = (String)obj;
						// Any string that contains "method" is parsed as a JSON object; every
						// other string is treated as a URL for MyWebView.
						if(str.indexOf("method") != -1){
							temp = JSON.parseObject(str);
						}else{
							url = str;
						}
					}else{
						temp = (Map) baseInfoMap.get("OPENURL");
					}
					if(temp != null){
						// Each known method name is forwarded to JavaScriptInterface with its
						// fields. An unknown method does nothing, but the screen still closes
						// below.
						String method = (String) temp.get("method");
						if(!TextUtils.isEmpty(method) && "toAppTab".equals(method)){
							String tab = (String) temp.get("tab");
							JavaScriptInterface.getInstatnce(this).toAppTab(tab);
						}else if(!TextUtils.isEmpty(method) && "Browser".equals(method)){
							String browserUrl = (String) temp.get("url");
							JavaScriptInterface.getInstatnce(this).Browser(browserUrl);
						}else if(!TextUtils.isEmpty(method) && "openWall".equals(method)){
							// adid goes through String.valueOf, so numeric and string JSON values
							// both parse. For example, {"method":"openWall","adid":"12"} calls
							// openWall(12). A non-numeric adid makes Long.parseLong throw
							// NumberFormatException.
							String adid = String.valueOf(temp.get("adid"));
							long temp_a =Long.parseLong(adid);
							JavaScriptInterface.getInstatnce(this).openWall(temp_a);
						}else if(!TextUtils.isEmpty(method) && "OpenWallDetail".equals(method)){
							String adid = String.valueOf(temp.get("adid"));
							long temp_a =Long.parseLong(adid);
							String title = (String) temp.get("title");
							String Award = (String) temp.get("Award");
							String description = (String) temp.get("description");
							String img = (String) temp.get("img");
							JavaScriptInterface.getInstatnce(this).OpenWallDetail(temp_a, title, Award, description, img);
						}else if(!TextUtils.isEmpty(method) && "OpenAd".equals(method)){
							// OpenAd takes adid as a String, so it is not parsed here.
							String adid = String.valueOf(temp.get("adid"));
							String clickurl = (String) temp.get("clickurl");
							JavaScriptInterface.getInstatnce(this).OpenAd(adid, clickurl);
						}
						ScreenLockService.screenMainList.remove(this);
			    		finish();
					}else if(url != null){//网页形式
						// The plain address is opened in MyWebView through the "url" extra.
						Intent intent = new Intent(ScreenMain.this,MyWebView.class);
						Log.d("shareUrl:", url);
						intent.putExtra("url", url);
						startActivity(intent);
						ScreenLockService.screenMainList.remove(this);
			    		finish();
					}else{
						ScreenLockService.screenMainList.remove(this);
						finish();
					}
				}
    }
    
    /**
     * Starts the still-image camera action in a new task.
     */
    private void launchCamera() {
    	  	Intent intent = new Intent();  
    	  	intent.setAction("android.media.action.STILL_IMAGE_CAMERA"); 
    	  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	  	startActivity(intent);  
    	}

    
    /**
     * Left empty, so the superclass onAttachedToWindow is not called.
     */
    @Override
    public void onAttachedToWindow() {
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return disableKeycode(keyCode, event);
    }
    
    /**
     * Back and the two volume keys are consumed, so they do nothing on the lock screen; every
     * other key gets the default handling from super.onKeyDown.
     */
    private boolean disableKeycode(final int keyCode, final KeyEvent event) {
        int keycode = event.getKeyCode();
        boolean disable;//是否拦截
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:  //返回
            case KeyEvent.KEYCODE_VOLUME_UP:   //加
            case KeyEvent.KEYCODE_VOLUME_DOWN:   //减
            	disable = true;
                break;
            default:{
                disable = super.onKeyDown(keyCode, event);
            }
        }
        return disable;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DBG) Log.d(TAG, "onDestroy()");
        // Matches the registerReceiver call in onCreate, which runs on every create path,
        // including the early-close ones.
        unregisterReceiver(homeBroadcastReceiver); //home键
        // Null when fillData closed the screen before creating it.
        if (mStatusViewManager != null) {
            mStatusViewManager.unregisterComponent();
        }
        
    }
    
    /**
     * Home键监听
     */
    private BroadcastReceiver homeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a CLOSE_SYSTEM_DIALOGS broadcast whose reason is "homekey" closes the screen;
            // other or missing reasons are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey") && mContext != null) {
                        if (mContext instanceof Activity) {
                            Activity srcActivity = (Activity) mContext;
                            ScreenLockService.screenMainList.remove(srcActivity);
                            srcActivity.finish();
                        }
                    }
                }
            }
        }
    };
	
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restores the idle look: the center view becomes visible, and both side
        // images get the default background and are hidden.
        if (mCenterView != null) {
        	mCenterView.setVisibility(View.VISIBLE);
		}
        if (leftImg != null) {
        	leftImg.setBackgroundResource(R.drawable.screen_left_bg_default);
        	leftImg.setVisibility(View.INVISIBLE);
		}
        
        if (rightImg != null) {
        	rightImg.setBackgroundResource(R.drawable.screen_left_bg_default);
        	rightImg.setVisibility(View.INVISIBLE);
		}
        			
        if (DBG) Log.d(TAG, "onResume()");
    }
      

    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DBG) Log.d(TAG, "onDetachedFromWindow()");
    }
    
    public void initViews() {
        mLockView = (ScreenStarLockView) findViewById(R.id.FxView);
        leftTextView= (TextView) findViewById(R.id.leftTextView);
		rightTextView = (TextView) findViewById(R.id.rightTextView);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		bottomTextView = (TextView) findViewById(R.id.bottomTextView);
		backImage = (ImageView) findViewById(R.id.backImage);
		leftReLayout = (RelativeLayout) findViewById(R.id.leftReLayout);
		rightReLayout = (RelativeLayout) findViewById(R.id.rightReLayout);
		mCenterView = (ImageView) findViewById(R.id.mCenterView);
         // The listener fires on every layout pass and is never removed, so the static positions
         // follow the latest layout; they are valid only after the first pass.
         ViewTreeObserver vto2 = leftReLayout.getViewTreeObserver();  
         vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
             @Override  
             public void onGlobalLayout() {  
                 leftLayoutX = (int) leftReLayout.getX();
                 rightLayoutX = (int) rightReLayout.getX();
                 mCenterViewWidth = mCenterView.getWidth();
                 mCenterViewTop = mCenterView.getTop();
             }

         }); 
         // sharedPreferences and editor are set here, so fillData and launchRight depend on
         // initViews having run.
         sharedPreferences = getSharedPreferences(ScreenLockService.HBSP,
				Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
    	// FLAG_KEEP_SCREEN_ON is added on every pause and never cleared in this class, so it stays
    	// set on the window once added.
    	super.onPause();
    	//保持屏幕常亮
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
    }
    
    /**
     * 来电锁屏
     * 原理：查询当前手机是否有来电
     * @return
     */
    private boolean phoneIsInUse() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
     
        // Ringing and off-hook both count as in use; idle and any unrecognised state return false.
        int callState = telMgr.getCallState();
        switch (callState) {
			case TelephonyManager.CALL_STATE_IDLE: // 没有任何状态
				return false;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话
				return true;
			case TelephonyManager.CALL_STATE_RINGING: // 电话进来
				return true;
			default:
				break;
        }
		return false;
    }
}
