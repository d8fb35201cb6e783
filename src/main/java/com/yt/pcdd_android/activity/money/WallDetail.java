/*
 * Shows the detail page of one offer wall, chosen by the numeric adid from the launching intent,
 * and lets the user open that wall. onCreate checks the login, fills the header image and texts
 * from intent extras, then calls initWall so the matching SDK is set up before the button can call
 * openwall. Both methods branch on the same adid values, and onDestroy closes the one SDK that
 * needs an exit call. A notice dialog shown before opening can be turned off per app version and
 * user through the WALL_DAL preferences. Back handling reads and clears the shared
 * ScreenMain.screenlockBackTo target.
 */
package com.yt.pcdd_android.activity.money;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dow.android.DOW;
import cn.guomob.android.intwal.OpenIntegralWall;

import com.bb.dd.BeiduoPlatform;
import com.cy.cy.AdManager;
import com.cy.cy.os.OffersManager;
import com.dc.wall.DianCai;
import com.evlarel.publisher.AppConfig;
import com.evlarel.publisher.AppConnect;
import com.tiantianz.DevInit;
import com.sellevo.dr.sdk.DRSdk;
import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.controls.imgcache.AsyncBitmapLoaderSD;
import com.yt.pcdd_android.screen.ScreenMain;

public class WallDetail extends BaseActivity{
	/**
	 * Wall id from the "adid" extra; it is 0 when the extra is missing, which matches no branch in
	 * initWall, openwall or onDestroy, so nothing is set up or shown.
	 */
	private long adid;
	
	/**
	 * Set only by the 100010 branch of initWall and read only by the same branch of openwall; it
	 * stays null for every other id.
	 */
	private AppConnect appConnectInstance;
	
	
	/**按积分墙编号初始化对应的SDK**/
	public void initWall(long adid){
		// Each branch sets up one SDK and passes it the current userid where that SDK takes one;
		// an id with no branch leaves everything uninitialised, and openwall then also does
		// nothing.
		if(adid==100003L){
			AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
			OffersManager.getInstance(this).setCustomUserId(userid);
			OffersManager.getInstance(this).onAppLaunch();
		}else if(adid==100005L){
			DOW.getInstance(this).init(userid);
		}else if(adid==100007L){
			DevInit.initGoogleContext(this,"YOUR_APP_KEY");
			DevInit.setCurrentUserID(this, userid);
		}else if(adid==100010L){
			AppConfig appCfg = new AppConfig() ;
			appCfg.setAppID("YOUR_APP_ID");
			appCfg.setSecretKey("YOUR_SECRET_KEY");
			appCfg.setCtx(this);
			appCfg.setClientUserID(userid);
			// Kept in a field because openwall needs this instance later to show the offers.
			appConnectInstance = AppConnect.getInstance(appCfg) ;
		}else if(adid==100012L){
			DRSdk.initialize(this,false, userid);//是否横版，userid
		}else if(adid==100014L){
			DianCai.initApp(this, "YOUR_APP_ID", "YOUR_APP_KEY");
			DianCai.setUserId(userid);
		}else if(adid==100015L){
			OpenIntegralWall.initServiceType(this);
		}else if(adid==100016L){
			BeiduoPlatform.setAppId(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
			BeiduoPlatform.setUserId(userid);
		}
		
	}

	
	/**重写物理键**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returns = false;
		String key ="";
		// A pending back target containing "tab_" switches to that app tab through
		// JavaScriptInterface instead of closing; any other non-empty value, or none at all,
		// simply finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			//返回到某个webview tab
			if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo)){
				if(ScreenMain.screenlockBackTo.indexOf("tab_")!=-1){
					key = ScreenMain.screenlockBackTo;
					JavaScriptInterface jsItf = new JavaScriptInterface(this);
					jsItf.toAppTab(key);
					
					// Cleared after use so the next back press finishes normally instead of
					// jumping to the tab again.
					ScreenMain.screenlockBackTo="";
				}else{
					finish();
				}
			}else{
				finish();
			}
				
				
			// The back key is always consumed here, so the base class never sees it.
			returns =true;
		} else {
			returns = super.onKeyDown(keyCode, event);
		}

		return returns;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.wall_detail);

		SharedPreferences loginSP = getSharedPreferences("PCDD_LOGIN_USER",MODE_PRIVATE);
		boolean isLogin = CheckLogin.isLogin(loginSP);
		// Without a stored login the activity starts Login and finishes, skipping all setup below,
		// so adid stays 0.
		if(!isLogin){
			//未登录
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
		}else{
			adid = getIntent().getLongExtra("adid", 0);
			String adname = getIntent().getStringExtra("adname");
			String title1 = getIntent().getStringExtra("title1");
			String title2 = getIntent().getStringExtra("title2");
			String title3 = getIntent().getStringExtra("title3");
			String adimg = getIntent().getStringExtra("adimg");
			
			AsyncBitmapLoaderSD asyncBitmapLoader = new AsyncBitmapLoaderSD();//图片类
		    ImageView iv_img = (ImageView)findViewById(R.id.ad_img);
		    
		    TextView tv_title1 = (TextView)findViewById(R.id.ad_title1);
		    TextView tv_title2 = (TextView)findViewById(R.id.ad_title2);
		    TextView tv_title3 = (TextView)findViewById(R.id.ad_title3);
		    
		    Button openwallbtn = (Button)findViewById(R.id.openwall_btn);
		    
		    tv_title1.setText(title1);
		    tv_title2.setText(title2);
		    
		    asyncBitmapLoader.loadBitmap(iv_img, adimg);
		    
		    String str_title3 =  "点击应用列表，下载并试用里面的应用或游戏三分钟以上，返回到蛋蛋赚之后可以获得对应奖励。每个渠道每天最多可以做5次任务，如果完成任务收入不增加，请24小时之后再试。安装后不要删除，1天后在任务里签到还可以获得额外免费奖励。";
		    SpannableStringBuilder builder =  new SpannableStringBuilder(tv_title3.getText().toString());
		    ForegroundColorSpan redSpan = new ForegroundColorSpan(android.graphics.Color.RED);
		    ForegroundColorSpan graySpan = new ForegroundColorSpan(this.getResources().getColor(R.color.black1));  
		    // Text before the first "安装后" gets the black1 colour, and the span from that marker to
		    // the end is red.
		    builder.setSpan(graySpan, 0, str_title3.indexOf("安装后"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置第一个字体的
		    builder.setSpan(redSpan, str_title3.indexOf("安装后"), str_title3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 设置第二个
		    tv_title3.setText(builder);

		    // Must run before the button is used, because openwall assumes the SDK for adid was
		    // initialised here.
		    initWall(adid);
		    
		    openwallbtn.setText("应 用 列 表");
		    
		    
		    openwallbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//当前是否已经提示过，已提示过无需提示
					SharedPreferences dals = getSharedPreferences("WALL_DAL",MODE_PRIVATE);
					String walldal_key = dals.getString("key", "");
					// Version and user id are joined as text, e.g. 12 and "345" give "12345"; a
					// new version or another user makes it differ from the stored key, so the
					// notice appears again.
					String config_key = versionCode+userid;
					if(config_key.equals(walldal_key)){
						//已提示过
						openwall();
					}else{
						WallConfirm();
					}
				}
			});
		    
		    //返回
			ImageButton btn_back = (ImageButton)findViewById(R.id.top_back);
			// Same back-target handling as onKeyDown, so the on-screen button and the hardware key
			// behave alike.
			btn_back.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String key ="";
					//返回到某个webview tab
					if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo)){
						if(ScreenMain.screenlockBackTo.indexOf("tab_")!=-1){
							key = ScreenMain.screenlockBackTo;
							JavaScriptInterface jsItf = new JavaScriptInterface(WallDetail.this);
							jsItf.toAppTab(key);
							
							ScreenMain.screenlockBackTo="";
						}else{
							finish();
						}
					}else{
						finish();
					}
					
				}
			});
			
			//标题
			TextView top_title = (TextView)findViewById(R.id.top_title);
			setTextViewStyle(top_title);
			
		}
	}
	
	/**确认提示**/
	public void WallConfirm(){
		// The dialog is shown first and its window content replaced afterwards with the confirm
		// layout, so the custom views exist when they are looked up below.
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();  
		myDialog.show();  
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);//按返回键不能关闭
		
		//标题
		TextView confirm_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title); 
		confirm_title.setText("友情提示");
		
		//显示内容
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		String message = "蛋蛋赚建议安卓手机先安装一款安全软件，比如乐安全、lbe安全大师、腾讯管家等，这款软件可以防止流量用超，防止手机中毒，防止后台发短信，避免恶意扣除话费。\n如果体验应用时遇到要发短信激活，请点拒绝！";
		
	    SpannableStringBuilder builder =  new SpannableStringBuilder(message);
	    ForegroundColorSpan redSpan = new ForegroundColorSpan(android.graphics.Color.RED);  
	    // Only the last sentence, from "如果体验" to the end, is drawn in red.
	    builder.setSpan(redSpan, message.indexOf("如果体验"), message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 设置第二个  
	    notice_content.setText(builder);
		
	    //按钮
	    ((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes)).setText("知道了");
	    ((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no)).setText("不再提示");	   
	    
	    // Both buttons dismiss the dialog and open the wall; they differ only in whether the
	    // notice is suppressed on later clicks.
	    myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				openwall();
			}
		});
	    
	    myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stores the version-plus-user key that the open button compares against, so later
				// clicks go straight to openwall.
				CheckLogin.writeWelcome(getSharedPreferences("WALL_DAL", MODE_PRIVATE), 
						versionCode+userid);
				
				myDialog.dismiss();
				openwall();
			}
		});
	}
	
	
	/**按积分墙编号打开对应的积分墙**/
	public void openwall(){
		// Uses the same id branches as initWall; the SDK for the chosen id must already be
		// initialised there.
		if(adid==100003L){
			OffersManager.getInstance(this).showOffersWall();
		}else if(adid==100005L){
			DOW.getInstance(this).show(this);
		}else if(adid==100007L){
			DevInit.showOffers(this);
		}else if(adid==100010L){
			appConnectInstance.ShowAdsOffers();
		}else if(adid==100012L){
			// This wall opens in DRActivity with the extra type set to 1, not through a static SDK
			// call.
			Intent intent = new Intent(this, DRActivity.class);
			intent.putExtra("type", 1);

			startActivity(intent);
		}else if(adid==100014L){
			DianCai.showOfferWall();
		}else if(adid==100015L){
			OpenIntegralWall.getInstance().show(userid);
		}else if(adid==100016L){
			BeiduoPlatform.showOfferWall(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this SDK gets an exit call, matching the onAppLaunch call made for the same id in
		// initWall.
		if(adid==100003L){
			OffersManager.getInstance(this).onAppExit();
		}
	}
	
}
