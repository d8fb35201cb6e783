/*
 * Shows the signed-in user's trading history as a pull-to-refresh list, in one of two views: per
 * issue ("num") or per day ("day"). Each load first fetches the period totals (today through last
 * year) and then, from that callback, the page for the active view, so the summary row always has
 * fresh totals. Pages pile up in a scratch list whose first entry is a placeholder, and that
 * scratch list is copied into the list the adapter shows. The adapter draws item 0 as the totals
 * summary and every other item as a row of the current view. A status of "-8" in any response
 * clears the login and opens the login screen.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.listview.XListView;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的交易记录.
 */
public class MyBetting extends BaseActivity implements XListView.IXListViewListener{
	/**view组件*/
    private RadioButton radiobtn_day;
    /**
     * The per-issue button is checked at start-up, which matches the default value of type.
     */
    private RadioButton radiobtn_num;
    /**RadioGroup*/
    private RadioGroup myradiogroup; 
    /**listview*/
    private XListView mListView;  
    /**自定义adapter*/
    private MyAdapter mAdapter;       
    /**标识本地用户的userid*/
    private String userid;
    /**标识本地用户的token*/
    private String token;
    /**每页条数*/
	private int pageSize=20;
	/**页数*/
	private int pageNum=1;
	/**每页条数*/
	private int pageSize_Day=20;
	/**页数*/
	private int pageNum_Day=1;
	/**数据组*/
	private ArrayList<Map> items;  
	/**数据组*/
	private ArrayList<Map> items_tmp;
	/**数据组*/
	private ArrayList<Map> items_day;  
	/**数据组*/
	private ArrayList<Map> items_day_tmp;
	/**标识列表显示类型num按期号统计查询day按天数统计查询*/
	private String type="num";
	/**今日收益*/
	private long today;
	/**昨日收益*/
	private long yestoday;
	/**本周收益*/
	private long thisweek;
	/**上周收益*/
	private long lastweek;
	/**本月收益*/
	private long thismonth;
	/**上月收益*/
	private long lastmonth;
	/**今年收益*/
	private long thisyear;
	/**去年收益*/
	private long lastyear;
	/**列表加载开始时间*/
	private long listLoadStart;
	/**报表加载开始时间*/
	private long reportLoadStart;

	/**Handler*/
	private Handler mHandler; 
    /**
      * 构造函数,初始化各字段
      */
    public MyBetting() {
    	// Every list starts empty and every total starts at zero, so the summary row shows zeros
    	// until the report response fills them in.
    	items=new ArrayList<Map>();
    	items_tmp=new ArrayList<Map>();
    	items_day=new ArrayList<Map>();
    	items_day_tmp=new ArrayList<Map>();
    	today=0;
    	yestoday=0;
    	thisweek=0;
    	lastweek=0;
    	thismonth=0;
    	lastmonth=0;
    	thisyear=0;
    	lastyear=0;
    	listLoadStart=0;
    	reportLoadStart=0;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application's activity registry.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.mybetting); 

		//判断是否登录了，没有就跳转到登录界面
		boolean islogin=CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE));
		// If there is no stored login, the activity opens Login and finishes, and the else branch
		// with all the view setup is skipped.
		if(!islogin){
			Intent intent=new Intent();
			intent.setClass(MyBetting.this, Login.class);
			startActivity(intent);
			finish();
		}else{
			//获取RadioGroup
			myradiogroup=(RadioGroup)findViewById(R.id.raoid_group);
			//读取SharedPreferences数据
			SharedPreferences mSharedPreferences= getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE);   
			// A missing preference gives an empty string, not null.
			userid=mSharedPreferences.getString("userid", "");
			token=mSharedPreferences.getString("token", "");
			
			//获取RadioButton
			radiobtn_day=(RadioButton)findViewById(R.id.mybetting_radioday);
			radiobtn_num=(RadioButton)findViewById(R.id.mybetting_radionum);
			//按钮点击事件
			View.OnClickListener radioButtonListener = new View.OnClickListener() { 
				@Override 
				public void onClick(View v) { 
					// Each tab sets type before loading, because the load callbacks, the adapter
					// constructor and the refresh handlers all branch on it.
					switch(v.getId()){
					case R.id.mybetting_radionum:
						MyToast.showCustomProgress(MyBetting.this);
						type="num"; 
						myradiogroup.setBackgroundResource(R.drawable.radio_left);//设置背景
						// Clearing the accumulated rows makes the next response start with a fresh
						// header row, from page 1.
						items_tmp.clear();
						pageNum=1;
						load_mybetting_num_list();
						break;
					case R.id.mybetting_radioday:
						MyToast.showCustomProgress(MyBetting.this);
						type="day"; 
						myradiogroup.setBackgroundResource(R.drawable.radio_right);//设置背景
						// Same reset as the per-issue tab: a fresh placeholder row and page 1 for
						// the day list.
						items_day_tmp.clear();
						pageNum_Day=1;
						load_mybetting_day_list();
						break;
					} 
				} 
			};
			radiobtn_day.setOnClickListener(radioButtonListener); 
			radiobtn_num.setOnClickListener(radioButtonListener); 
			// setChecked only marks the button and does not run the click listener, so the first
			// load comes from initData below.
			radiobtn_num.setChecked(true);
			
			//初始化数据
			initData();
			
			//返回按钮
			ImageButton btn_back=(ImageButton)findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MyBetting.this.finish();
				}
			}); 
			
			//Activity标题
			TextView top_title=(TextView)findViewById(R.id.top_title);
			setTextViewStyle(top_title);
	}}
	
    /**
      * 初始化数据
      */
	private void initData(){
		//绘制动画
		MyToast.showCustomProgress(MyBetting.this);
		
		// The progress dialog shown here is dismissed by whichever list callback runs after the
		// report load.
		load_allreport_data();
	} 
	
    /**
      * 加载我的交易报表统计部分
      */
    private void load_allreport_data(){
    	// doAsync runs the callables in order: the start hook, then the request, then the callback
    	// with the response text.
    	doAsync( new CallEarliest<String>(){
    		public void onCallEarliest() throws Exception{
    			reportLoadStart=System.currentTimeMillis();
    		} 
    	},
    	new Callable<String>() {
    		public String call() throws Exception {
    			String prarmstring=getPubParam(); 
    			String keycode=getPubParamKeyCode();
    			try{
    				// The request signature is the MD5 of the shared key-code string plus a fixed
    				// suffix; if hashing throws, the request is sent without a keycode.
    				keycode=PCMd5.MD5(keycode+"fsdf3423556sdfwe");
    				prarmstring=prarmstring+"&keycode="+keycode;
    			}catch(Exception e){
    			}
    			return UrlUtil.getURL(prarmstring, UrlFinal.GETALLREPORT_URL);
    		} 
    	}, 
    	new Callback<String>() {
    		public void onCallback(String pCallbackValue) {
    			try {
    				// Any parse failure is swallowed here, so the list load below still runs with
    				// the totals it already had.
    				JSONObject jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
    				String status=jsonobject.getString("status");
    				if("0".equals(status)){
    					try{
    						// Each total is read in its own try, so a missing or non-numeric field
    						// keeps its old value without stopping the other fields.
    						today=jsonobject.getLong("today");
    					}catch(Exception e){
    					}
    					try{
    						yestoday=jsonobject.getLong("yestoday");
    					}catch(Exception e){
    					}
    					try{
    						thisweek=jsonobject.getLong("thisWeek");
    					}catch(Exception e){
    					}
    					try{
    						lastweek=jsonobject.getLong("lastWeek");
    					}catch(Exception e){
    					} 
    					try{
    						thismonth=jsonobject.getLong("thisMonth");
    					}catch(Exception e){
    					}
    					try{
    						lastmonth=jsonobject.getLong("lastMonth");
    					}catch(Exception e){
    					}
    					try{
    						thisyear=jsonobject.getLong("this year");
    					}catch(Exception e){
    					}
    					try{
    						lastyear=jsonobject.getLong("last year");
    					}catch(Exception e){
    					}
    				}else{
    					//退出登录
    					if("-8".equals(status)){
    						// This path clears the stored login and opens Login but does not
    						// finish this activity; the list load below still runs.
    						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE));
    						Intent intent=new Intent();
    						intent.setClass(MyBetting.this, Login.class);
    						startActivity(intent);
    					}
    				}
    			}catch(Exception e) {
    			}
    			
            	// The list is chained into this callback so the totals are set before the adapter
            	// draws the summary row.
            	if("num".equals(type)){
            		load_mybetting_num_list();
        		}else{
        			load_mybetting_day_list();
        		}
    		} 
    	}); 
    }
    /**下拉、上拉停止刷新*/
    private void onLoad() {  
        // Ends both the refresh and load-more animations, whichever gesture started this.
        mListView.stopRefresh();  
        mListView.stopLoadMore();  
        
     	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String dateString = formatter.format(new Date());
        // The header time uses the pattern yyyy-MM-dd HH:mm.
        mListView.setRefreshTime(dateString);
    }
    /**列表刷新*/
	@Override
	public void onRefresh() {
		// mHandler is only created once a list response has been bound, and the pull gestures only
		// start after that. The work runs after a 2000 ms delay.
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {
            	// Only the active view's pages are reset; the other view keeps its accumulated
            	// rows until its tab is tapped.
            	if("num".equals(type)){
                	items_tmp.clear();
            		pageNum=1;
            	}else{
                	pageNum_Day=1;
                	items_day_tmp.clear();
            	}
            	// Reloads the totals, which then reloads page 1 of the active list.
            	load_allreport_data();
            	onLoad();  
            }  
        }, 2000); 
	}
	/**列表底部上拉加载*/
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {
            	// Reloads the totals and then the active list, which adds the next page to the
            	// scratch rows and replaces the adapter.
            	load_allreport_data();
                mAdapter.notifyDataSetChanged();
                onLoad();
                
                // Moves forward only the page counter of the view now shown.
                if("num".equals(type)){ 
                	pageNum=pageNum+1;
        		}else{ 
        			pageNum_Day=pageNum_Day+1;  
        		}
            }  
        }, 2000);
	}
    /**
     * 自定义Adapter
     */
    class MyAdapter extends ArrayAdapter<Map> {  
    	/**
    	 * Rows come from a List of Maps with String values. Item 0 is the placeholder, so the
    	 * adapter draws the summary there instead of reading its map.
    	 */
    	LayoutInflater inflater=null;
    	private int resourceId;  
    	/** the list type of these rows, kept while a tab switch is loading the other list */
    	private String type;
    	public MyAdapter(Context context, int textViewResourceId,List<Map> objects) {  
    		super(context, textViewResourceId, objects);  
    		inflater = LayoutInflater.from(context);
    		resourceId = textViewResourceId;  
    		// The layout resource decides the row type: the day item layout gives "day", and any
    		// other layout gives "num".
    		type = textViewResourceId==R.layout.mybetting_day_item ? "day" : "num";
    	}  
    	public View getView(int position, View convertView, ViewGroup parent) { 
    		Map map = getItem(position);  
    		View mView=null;
    		// The summary row reads the activity's totals fields directly. Negative totals get a
    		// separate text color; other totals keep the layout's color.
    		if(position==0){
    			mView=inflater.inflate(R.layout.mybetting_head,parent,false);
    			
    			//今天
    			TextView today_view=(TextView)mView.findViewById(R.id.xy28_today);
    			today_view.setText(StringUtil.toMoneyString(today+""));  
    			if(today<0){
    				today_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//昨天
    			TextView yesttoday_view=(TextView)mView.findViewById(R.id.xy28_yestoday);
    			yesttoday_view.setText(StringUtil.toMoneyString(yestoday+""));  
    			if(yestoday<0){
    				yesttoday_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//本周
    			TextView thisweek_view=(TextView)mView.findViewById(R.id.xy28_thisweek);
    			thisweek_view.setText(StringUtil.toMoneyString(thisweek+""));  
    			if(thisweek<0){
    				thisweek_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//上周
    			TextView lastweek_view=(TextView)mView.findViewById(R.id.xy28_lastweek);
    			lastweek_view.setText(StringUtil.toMoneyString(lastweek+""));  
    			if(lastweek<0){
    				lastweek_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//本月
    			TextView thismonth_view=(TextView)mView.findViewById(R.id.xy28_thismonth);
    			thismonth_view.setText(StringUtil.toMoneyString(thismonth+"")); 
    			if(thismonth<0){
    				thismonth_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//上月
    			TextView lastmonth_view=(TextView)mView.findViewById(R.id.xy28_lastmonth);
    			lastmonth_view.setText(StringUtil.toMoneyString(lastmonth+"")); 
    			if(lastmonth<0){
    				lastmonth_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//今年
    			TextView thisyear_view=(TextView)mView.findViewById(R.id.xy28_thisyear);
    			thisyear_view.setText(StringUtil.toMoneyString(thisyear+"")); 
    			if(thisyear<0){
    				thisyear_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    			//去年
    			TextView lastyear_view=(TextView)mView.findViewById(R.id.xy28_lastyear);
    			lastyear_view.setText(StringUtil.toMoneyString(lastyear+"")); 
    			if(lastyear<0){
    				lastyear_view.setTextColor(Color.parseColor("#1B5E00"));
    			}
    		}else{
    			// Each call inflates a new view inside a padded RelativeLayout instead of reusing
    			// convertView.
    			RelativeLayout userListItem = new RelativeLayout(getContext());
    			userListItem.setPadding(10,0,10,0);
    			LayoutInflater  vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    			vi.inflate(resourceId, userListItem, true); 
    			mView=userListItem;
    			if("num".equals(type)){
    				// The view id holds the issue number, and the item-click handler passes it on
    				// as the "number" extra.
    				mView.setId(Integer.valueOf(map.get("num").toString()));
    				TextView tv1=(TextView) userListItem.findViewById(R.id.mybetting_item_number);
    				TextView tv2=(TextView) userListItem.findViewById(R.id.mybetting_item_total);
    				TextView tv3=(TextView) userListItem.findViewById(R.id.mybetting_item_right);
    				TextView tv4=(TextView) userListItem.findViewById(R.id.mybetting_item_itime); 
    				tv1.setText(map.get("num").toString()+"期");  
    				String status=map.get("status").toString();
    				// Only status "2" shows the signed total. Any other status shows the
    				// in-progress label without setting a color.
    				if("2".equals(status)){
    					tv2.setText(map.get("total").toString());   
    					if(Integer.valueOf(map.get("total").toString())<0){
    						tv2.setTextColor(Color.parseColor("#1B5E00"));
    					}else{
    						tv2.setTextColor(Color.parseColor("#AD0400"));
    					}
    				}else{
    					tv2.setText("竞猜中"); 
    				}
    				
    				tv3.setBackgroundResource(R.drawable.arrow_more_indicator); 
    				tv4.setText(map.get("itime").toString());  
    			}else if("day".equals(type)){
    				TextView tv1=(TextView) userListItem.findViewById(R.id.mybetting_item_day);
    				TextView tv2=(TextView) userListItem.findViewById(R.id.mybetting_item_day_total); 
    				tv1.setText(map.get("day").toString());  
    				tv2.setText(map.get("total").toString());   
    				// Day rows always show a total, colored by its sign, so "total" must parse as
    				// an int.
    				if(Integer.valueOf(map.get("total").toString())<0){
    					tv2.setTextColor(Color.parseColor("#1B5E00"));
    				}else{
    					tv2.setTextColor(Color.parseColor("#AD0400"));
    				}
    			}
    		}
    		return mView;  
    	}  
    }  
	
    /**
      * 加载我的交易数据
      */
    private void load_mybetting_num_list(){
    	// Requests the per-issue page set by pageNum and pageSize and rebuilds the list from every
    	// row loaded so far.
    	doAsync(new CallEarliest<String>() {
    		public void onCallEarliest() throws Exception {
    			listLoadStart=System.currentTimeMillis();
    		} 
    	},  
    	new Callable<String>() {
    		public String call() throws Exception {
    			// Page number and size go both into the query and, encoded, into the signed
    			// key-code string, so the signature covers the paging.
    			String prarmstring=getPubParam()+"&pageNum="+pageNum+"&pageSize="+pageSize;
    			String keycode=getPubParamKeyCode();
    			keycode=keycode+"&pagenum="+Uri.encode(pageNum+"", "UTF-8")+"&pagesize="+Uri.encode(pageSize+"", "UTF-8");
    			try{
    				keycode=PCMd5.MD5(keycode+"fsdf3423556sdfwe");
    				prarmstring=prarmstring+"&keycode="+keycode;
    			}catch(Exception e){
    			}
    			return UrlUtil.getURL(prarmstring, UrlFinal.GETNUMREPORT_URL);
    		}
    	},
    	new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				JSONObject jsonobject=null;
				JSONArray jsonarray=null;
				int jsoncount=0;
				try{
					jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						// The placeholder row is added only when the scratch list is empty, which
						// happens on the first load, a tab tap or a refresh, so it always sits at
						// index 0.
						if(items_tmp.size()==0){
							//插入表头
							Map map = new HashMap();  
							map.put("num", "0");
							map.put("itime", "0");
							map.put("total", "0");
							map.put("status", "2"); 
							items_tmp.add(map);
						}
						String listjson =jsonobject.getString("list");  
						jsonarray=JsonUtil.JsonListFormat(listjson);
						if(jsonarray!=null){
							jsoncount=jsonarray.length();
							// Every field is read with getString, which throws if one is missing;
							// the catch below then leaves the shown list as it was.
							for (int i=0; i<jsoncount; i++) {  
								Map map = new HashMap();  
								JSONObject temp = (JSONObject)jsonarray.get(i);
								map.put("num", temp.getString("num"));
								map.put("itime", temp.getString("itime"));
								map.put("total", temp.getString("total")); 
								map.put("status", temp.getString("status"));
								items_tmp.add(map);
							}
							// With the placeholder always present this holds after every
							// successful parse, so the shown list becomes a full copy of the
							// placeholder plus all pages.
							if(items_tmp.size()>0){
								items.clear();
								items.addAll(items_tmp);
							}
							mListView=(XListView)findViewById(R.id.mybetting_xListView);
							//如果数据小于每页个数，则不显示底部刷新文字
							if(jsoncount>=pageSize){
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
							mListView.setEnabled(true);   
							// The listener reads type when tapped, so it forwards the view active
							// at that moment.
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								public void onItemClick(AdapterView<?> parent, View view, int position, long id){
									// Positions 0 and 1 never open details, so the summary row,
									// which the adapter puts at index 0, is never opened.
									if(position>1){
										Intent intent=new Intent();
										intent.setClass(MyBetting.this, ShowBetting.class); 
										intent.putExtra("number", view.getId());
										intent.putExtra("type", type);
										startActivity(intent);
									}
								}
							});
					
							//绑定Adapter
							mAdapter = new MyAdapter(MyBetting.this,R.layout.mybetting_item,items);  
							mListView.setAdapter(mAdapter);
							mListView.setXListViewListener(MyBetting.this); 
							// Created here so onRefresh and onLoadMore have a handler once a list
							// has been shown.
							mHandler = new Handler();
						}
						// Dismisses the progress dialog on success even if the response had no
						// list array.
						MyToast.Cancel();
					}else{
						MyToast.Cancel();
						//退出登录
						if("-8".equals(status)){
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE));
							Intent intent=new Intent();
							intent.setClass(MyBetting.this, Login.class); 
							startActivity(intent);  
							MyBetting.this.finish();
						}else{
							//异常提示
							MyToast.Show(MyBetting.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT);  
						}
					}
				}catch(Exception e){
					MyToast.Cancel();
					e.printStackTrace();
				}
			} 
		});
   	}
    
    /**
      * 加载我的交易数据
      */
    private void load_mybetting_day_list(){
    	// Same flow as the per-issue load, using the day counters, the day-report address and the
    	// day row layout.
    	doAsync(new CallEarliest<String>() {
    		public void onCallEarliest() throws Exception {
    			listLoadStart=System.currentTimeMillis();
    		} 
    	},  
    	new Callable<String>() {
    		public String call() throws Exception {
    			String prarmstring=getPubParam()+"&pageNum="+pageNum_Day+"&pageSize="+pageSize_Day;
    			String keycode=getPubParamKeyCode();
    			keycode=keycode+"&pagenum="+Uri.encode(pageNum_Day+"", "UTF-8")+"&pagesize="+Uri.encode(pageSize_Day+"", "UTF-8");
    			try{
    				keycode=PCMd5.MD5(keycode+"fsdf3423556sdfwe");
    				prarmstring=prarmstring+"&keycode="+keycode;
    			}catch(Exception e){
    			}
    			return UrlUtil.getURL(prarmstring, UrlFinal.GETDAYREPORT_URL);
    		}
    	},
    	new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				JSONObject jsonobject=null;
				JSONArray jsonarray=null;
				int jsoncount=0;
				try{
					jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						if(items_day_tmp.size()==0){
							//插入表头
							Map map = new HashMap();  
							// The day placeholder needs only the keys a day row reads, since
							// position 0 draws the summary anyway.
							map.put("day", "0");
							map.put("total", "0");
							items_day_tmp.add(map);
						}
						String listjson =jsonobject.getString("list");  
						jsonarray=JsonUtil.JsonListFormat(listjson);
						if(jsonarray!=null){
							jsoncount=jsonarray.length();
							for (int i=0; i<jsoncount; i++) {  
								Map map = new HashMap();  
								JSONObject temp = (JSONObject)jsonarray.get(i);
								map.put("day", temp.getString("day"));
								map.put("total", temp.getString("total")); 
								items_day_tmp.add(map);
							}
							if(items_day_tmp.size()>0){
								items_day.clear();
								items_day.addAll(items_day_tmp);
							}
							mListView=(XListView)findViewById(R.id.mybetting_xListView);
							//如果数据小于每页个数，则不显示底部刷新文字
							if(jsoncount>=pageSize_Day){
								mListView.setPullLoadEnable(true); 
							}else{
								mListView.setPullLoadEnable(false);
							}
							// Setting the list view disabled here stands in contrast to the
							// per-issue list, which is enabled and gets a click listener.
							mListView.setEnabled(false);  
					
							//绑定Adapter
							mAdapter = new MyAdapter(MyBetting.this,R.layout.mybetting_day_item,items_day);  
							mListView.setAdapter(mAdapter);
							mListView.setXListViewListener(MyBetting.this); 
							mHandler = new Handler();
						}	
					}else{
						//退出登录
						if("-8".equals(status)){
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", Context.MODE_PRIVATE));
							Intent intent=new Intent();
							intent.setClass(MyBetting.this, Login.class); 
							startActivity(intent);  
							MyBetting.this.finish();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Placed after the catch so the progress dialog is dismissed on success, on error
				// status and on a parse failure alike.
				MyToast.Cancel();
			} 
		});
   	}
}
