package com.yt.pcdd_android.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.yt.pcdd_android.activity.buy.Buy;
import com.yt.pcdd_android.activity.duijiang.DuiBa;
import com.yt.pcdd_android.activity.duijiang.DuiJiang;
import com.yt.pcdd_android.activity.duobao.DuoBao;
import com.yt.pcdd_android.activity.index.Index;
import com.yt.pcdd_android.activity.money.MoneyNew;
import com.yt.pcdd_android.activity.myeggs.MyEggs;
import com.yt.pcdd_android.activity.shareit.ShareIt;
import com.yt.pcdd_android.activity.shitu.ShiTu;
import com.yt.pcdd_android.activity.xy28.CustomMode;
import com.yt.pcdd_android.activity.xy28.GetFreeEggs;
import com.yt.pcdd_android.activity.xy28.MyBetting;
import com.yt.pcdd_android.activity.xy28.MyCashBox;
import com.yt.pcdd_android.activity.xy28.ShowBetting;
import com.yt.pcdd_android.activity.xy28.XY28;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.service.MyDownloadService;
import com.yt.pcdd_android.tools.AndroidUtil;

/**
 * Hosts every section as a tab of one TabHost. Five bottom image buttons switch between five of
 * them and keep exactly one button selected. From this class, the other tabs can only be opened
 * through the "tab" intent extra.
 */
public class MainActivity extends TabActivity implements View.OnClickListener{
	private TabHost tabHost;
	private LinearLayout group;
	private ImageView indexIt;
	private ImageView shareIt;
	private ImageView taskIt;
	private ImageView exchangeAmtIt;//兑奖按钮
	private ImageView myEggsIt;//我的彩票按钮
	public ImageView  unreadBadge;
	/**
	 * Static, so it is shared by every instance and starts true.
	 */
	public static boolean isWifiState=true;
	
	public int screenWidth=0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        
        // Must run after setContentView and before the selection branch below, which uses these
        // image views.
        initView();

        // A missing or empty "tab" extra falls back to the home tab.
        String tab = getIntent().getStringExtra("tab");
        if(TextUtils.isEmpty(tab)){
        	tab="index";
        }
        // Must be assigned before the receivers are registered at the end of onCreate, because the
        // message receiver sets its visibility.
        unreadBadge = (ImageView) findViewById(R.id.radio_lay);
        
        group = (LinearLayout) findViewById(R.id.main_radio);
        
        tabHost= getTabHost();
        tabHost.setCurrentTabByTag("0");
        tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index").setContent(new Intent(this,Index.class)));
        tabHost.addTab(tabHost.newTabSpec("xy28").setIndicator("xy28").setContent(new Intent(this,XY28.class)));
        tabHost.addTab(tabHost.newTabSpec("duobao").setIndicator("duobao").setContent(new Intent(this,DuoBao.class)));
        tabHost.addTab(tabHost.newTabSpec("money").setIndicator("money").setContent(new Intent(this,MoneyNew.class)));
        tabHost.addTab(tabHost.newTabSpec("share").setIndicator("share").setContent(new Intent(this,ShareIt.class)));
        tabHost.addTab(tabHost.newTabSpec("duijiang").setIndicator("duijiang").setContent(new Intent(this,DuiJiang.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_MYEGGS).setIndicator(TAB.TAB_MYEGGS).setContent(new Intent(this,MyEggs.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_MyBetting).setIndicator(TAB.TAB_MyBetting).setContent(new Intent(this,MyBetting.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_MyCashBox).setIndicator(TAB.TAB_MyCashBox).setContent(new Intent(this,MyCashBox.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_CustomMode).setIndicator(TAB.TAB_CustomMode).setContent(new Intent(this,CustomMode.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_GetFreeEggs).setIndicator(TAB.TAB_GetFreeEggs).setContent(new Intent(this,GetFreeEggs.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB.TAB_ShowBetting).setIndicator(TAB.TAB_ShowBetting).setContent(new Intent(this,ShowBetting.class).putExtra("number", getIntent().getIntExtra("number", 0))));
        tabHost.addTab(tabHost.newTabSpec("duiba").setIndicator("duiba").setContent(new Intent(this,DuiBa.class)));
        tabHost.addTab(tabHost.newTabSpec("buy").setIndicator("buy").setContent(new Intent(this,Buy.class)));
        tabHost.addTab(tabHost.newTabSpec("shitu").setIndicator("shitu").setContent(new Intent(this,ShiTu.class)));
        // Tags are matched by substring, so the order of these checks decides ties: a value
        // containing "index" anywhere highlights the home button. Tabs without a bottom button
        // (xy28, duobao, buy, shitu and so on) match none of these branches and leave all five
        // buttons unselected.
        if(tab.indexOf("index")>-1){
        	Data.indexIsRefresh=true;
        	indexIt.setSelected(true);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
        }else if(tab.indexOf("duijiang")>-1){
        	indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(true);
    		myEggsIt.setSelected(false);
        }else if(tab.indexOf("money")>-1){
        	indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(true);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
        }else if(tab.indexOf("share")>-1){
        	Data.shareIsRefresh=true;
        	indexIt.setSelected(false);
    		shareIt.setSelected(true);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
        }else if(tab.indexOf(TAB.TAB_MYEGGS)>-1){
        	indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(true);
        }

        // The full extra is used as the tag, so it must equal one of the tags added above, and
        // this call must come after all addTab calls.
        tabHost.setCurrentTabByTag(tab);
        
        registerBoradcastReceiver();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered once in onCreate, so each is unregistered exactly once
		// here.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(netConnenctListener);
		// Resets the download service's state flag and clears its notifications when the main
		// screen goes away.
		MyDownloadService.IS_START = false;
		if(MyDownloadService.mNotificationManager!=null){
			MyDownloadService.mNotificationManager.cancelAll();
		}
		
	}

	/**
     * 注册广播
     */
    public void registerBoradcastReceiver(){
    	IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("message");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);   
		registerReceiver(netConnenctListener, filter);   
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 

		@Override
        public void onReceive(Context context, Intent intent) {

               //获取到该广播的action类型，与接收广播时设置的action类型一致
            String action = intent.getAction();

               //判断是否是消息广播
            if(action.equals("message")){
            	String messageCount = intent.getStringExtra("message_count");
            	// The badge is shown only for a positive count. For example "3" shows it, while
            	// "0" or an empty extra hides it.
            	if(!TextUtils.isEmpty(messageCount)&&Integer.valueOf(messageCount)>0){
            		unreadBadge.setVisibility(View.VISIBLE);
            	}else{
            		unreadBadge.setVisibility(View.GONE);
            	}
            		
            }
        }
    };
    
    /**
	 * 网络连接监听广播接收者
	 */
	private BroadcastReceiver netConnenctListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Every connectivity change that reports a connection restarts the download
				// service with flag "1". isWifiState is set true here on any reported connection
				// and is never set false in this class.
				if (AndroidUtil.isConnect(getBaseContext())) {
					isWifiState = true;
					Intent service = new Intent(MainActivity.this,MyDownloadService.class);
					service.putExtra("flag", "1");
					startService(service);
					MyDownloadService.IS_CONNECT = true;
				} else {
					MyToast.Show(getBaseContext(), "网络连接异常，请检查网络");
					MyDownloadService.IS_CONNECT = false;
				}

			}
		}

	};
    
	public static enum NetworkType{// 网络连接类型
		TYPE_WIFI, // wifi类型
		TYPE_OTHER, // 其他
		TYPE_UNWIFI // 非wifi类型
	}
	/**
	 * No active network and a connected network that is neither wifi nor mobile both return
	 * TYPE_OTHER, so callers cannot tell them apart.
	 */
	public static NetworkType getConnectType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.TYPE_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkType.TYPE_UNWIFI;
			default:
				return NetworkType.TYPE_OTHER;
			}
		}
		return NetworkType.TYPE_OTHER;
	}

    private int getScreenWidth(){
    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	int width = wm.getDefaultDisplay().getWidth();
    	return width;
    }
    
    private void initView(){
    	indexIt = (ImageView)findViewById(R.id.indexIt);
		shareIt = (ImageView)findViewById(R.id.shareIt);
		taskIt = (ImageView)findViewById(R.id.taskIt);
		exchangeAmtIt = (ImageView)findViewById(R.id.exchangeAmtIt);
		myEggsIt = (ImageView)findViewById(R.id.myEggsIt);
		indexIt.setOnClickListener(this);
		shareIt.setOnClickListener(this);
		taskIt.setOnClickListener(this);
		exchangeAmtIt.setOnClickListener(this);
		myEggsIt.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int checkedId = v.getId();
		switch(checkedId)
		{
		case R.id.indexIt:
			// The refresh flag is raised before the tab switch, so it is already set when the home
			// tab is shown.
			Data.indexIsRefresh=true;
			tabHost.setCurrentTabByTag("index");
			indexIt.setSelected(true);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
		break;
		case R.id.shareIt:
			// The flag is set before switching, as for the home tab.
			Data.shareIsRefresh=true;
			tabHost.setCurrentTabByTag("share");
			indexIt.setSelected(false);
    		shareIt.setSelected(true);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
			break;
		case R.id.taskIt:
			tabHost.setCurrentTabByTag("money");
			indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(true);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(false);
			break; 
		case R.id.exchangeAmtIt:
			tabHost.setCurrentTabByTag("duijiang");
			indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(true);
    		myEggsIt.setSelected(false);
		    break; 
		case R.id.myEggsIt:
			// Hides the badge locally. The next "message" broadcast with a positive count shows it
			// again.
			unreadBadge.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag(TAB.TAB_MYEGGS);
			indexIt.setSelected(false);
    		shareIt.setSelected(false);
    		taskIt.setSelected(false);
    		exchangeAmtIt.setSelected(false);
    		myEggsIt.setSelected(true);
			break;
        default:
		    break; 
		}
		
	}
}
