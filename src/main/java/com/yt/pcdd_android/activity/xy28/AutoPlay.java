/*
 * Shows an auto-betting setup screen: after a login check, onResume starts asynchronous requests
 * for the user's egg balances, the saved auto-play rule and the custom mode list. Each request
 * goes through doAsync: a Callable builds a query signed with an MD5 keycode and does the network
 * call, and a Callback parses the JSON reply on the screen. The rule reply fills the form, and the
 * mode list builds the start-mode spinner and a mode table. The start button checks the form and
 * posts it; success opens AutoPlaying. A "-8" status clears the login and opens Login, except in
 * the user-info request.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.entity.SpinnerData;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoPlay extends BaseActivity {
	
	/**
	 * Form values as strings; getAutoRule fills them from the server, and the start button
	 * overwrites them from the edit texts just before startAutoPlay sends them.
	 */
	private String startvolume;
	private String maxtime;
	private String maxeggs;
	private String mineggs;
	private ListView listview = null;
	private EditText startvolume_et=null;
	private EditText maxtime_et=null;
	private EditText maxeggs_et=null;
	private EditText mineggs_et=null;
	/**
	 * Id of the start mode; getAutoRule sets it, the mode list uses it to preselect a spinner row,
	 * and the start button resets it from the spinner.
	 */
	private String startmodeid;
	private String startmodename;
	/**
	 * Maps mode id to mode name, filled by load_custommode_list; getModeName reads it so each list
	 * row can show its win and lose modes by name.
	 */
	private Map modename_map= new HashMap();
	private String userid;
	private String token;
	/**
	 * Lowest start number the button accepts, taken from the rule reply's startNumber; it stays 0
	 * until that reply is parsed.
	 */
	private int start_number;
	/**
	 * Both stay null until the mode list arrives and mode_select builds them; the rule callback
	 * checks adapter for null for that reason.
	 */
	private Spinner spinner_mode;
    private ArrayAdapter<SpinnerData> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	SysApplication.getInstance().addActivity(this);
	    setContentView(R.layout.autoplay);
	    listview = (ListView) findViewById(R.id.listview_mods);
	    // Name PCDD_LOGIN_USER holds the login state, userid and token; mode 0 is the same as
	    // MODE_PRIVATE used below.
	    SharedPreferences mSharedPreferences=getSharedPreferences("PCDD_LOGIN_USER", 0);
	    // When not logged in, only the layout is set and no view is wired; finish closes this
	    // screen after Login is started.
	    if(!CheckLogin.isLogin(mSharedPreferences)){
			Intent intent = new Intent();
			intent.setClass(AutoPlay.this,Login.class);
			startActivity(intent);
			finish();
		}else{
			SharedPreferences shared_userinfo=getSharedPreferences("PCDD_LOGIN_USER",MODE_PRIVATE);
		    userid=shared_userinfo.getString("userid","");
			token=shared_userinfo.getString("token","");
			startvolume_et=(EditText) findViewById(R.id.start_number);
			maxtime_et=(EditText) findViewById(R.id.max_number);
			maxeggs_et=(EditText) findViewById(R.id.stop_maxeggs);
			mineggs_et=(EditText) findViewById(R.id.stop_mineggs);
			Button start_btn=(Button) findViewById(R.id.start_autoplay);
			start_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 try{
				  // Reading the spinner comes first; before the mode list arrives spinner_mode is
				  // null, which throws here, so the tap does nothing.
				  startmodeid=((SpinnerData)spinner_mode.getSelectedItem()).getValue();
				  startvolume=startvolume_et.getText().toString();
				  maxtime=maxtime_et.getText().toString();
				  maxeggs=maxeggs_et.getText().toString();
				  mineggs=mineggs_et.getText().toString();
				  // Integer.valueOf throws on non-numeric text, and the empty catch swallows it,
				  // so no toast shows. Example: with start_number 100, "98" shows the start-number
				  // toast; "120" with maxtime "0" shows the period-count toast.
				  if(!TextUtils.isEmpty(startvolume)&&Integer.valueOf(startvolume)>=start_number){
					  if(!TextUtils.isEmpty(maxtime)&&Integer.valueOf(maxtime)>=1&&Integer.valueOf(maxtime)<=5000){
						  startAutoPlay();
					  }else{
						  MyToast.Show(AutoPlay.this, "投注期数须在1-5000之间",Toast.LENGTH_SHORT);
					  }
				  } else {
					  MyToast.Show(AutoPlay.this, "开始期号必须大于或等于"+start_number,Toast.LENGTH_SHORT);
				  }
				 }catch(Exception e){
				 }
					
				}
			});
			
			ImageButton btn_back=(ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			TextView top_title=(TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		      
		// These three requests run asynchronously and can answer in any order.
		// load_custommode_list preselects startmodeid as it is when its own callback runs, and
		// getAutoRule selects it again when it answers after the list.
		load_eggs_data(); //获取我的金蛋银蛋信息
	    getAutoRule(); //获取自动投注规则
	    load_custommode_list();
	}
	
	/**
	 * 绑定模式下拉
	 * @param options
	 * @param num 默认选中项
	 */
    public void mode_select(List<SpinnerData> options ,int num) {
       // num is an index into options, which has no header row, so it matches the JSON list index.
       spinner_mode = (Spinner) findViewById(R.id.spinner_startmode);
       // The adapter wraps the SpinnerData list directly, so adapter positions equal indexes in
       // the JSON list, which the rule callback's lookup relies on.
       adapter = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item,options );
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );
       spinner_mode.setAdapter(adapter );
       // The spinner is only made visible here, once it has data.
       spinner_mode.setSelection(num, true);
       spinner_mode.setVisibility(View.VISIBLE);
     }
	
	
	/**
	 * Fetches gold and silver egg balances; after the gold balance is stored it chains
	 * getUserInfo, which reads that stored value.
	 */
	private void load_eggs_data(){
	  doAsync(new CallEarliest<String>() {
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			public String call() throws Exception {
				
				// Common params are signed by hashing their keycode form with a fixed suffix; if
				// hashing throws, the request is still sent, just without a keycode.
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode="+keycode;
				} catch (Exception e) {
				}
				
				return UrlUtil.getURL(prarmstring, UrlFinal.GETEGGSINFO_URL);
			}
		}, new Callback<String>() {
			public void onCallback(String pCallbackValue) {
			   JSONObject jsonobject;
			   String myeggs;
			   String mycash;
			   try {
					jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Any non-"0" status stops here; only "-8" also logs out, and other errors
					// leave the balances unchanged.
					if(!"0".equals(status)){
						if("-8".equals(status)){  //登录失效，重新登录
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(AutoPlay.this,Login.class);
							startActivity(intent);
							finish();
						}
						return;
					}
			   } catch (Exception e) {
						return;
			   }
				//获取金蛋
				try{
					myeggs = jsonobject.getString("eggs");
					myeggs = StringUtil.toMoneyString(myeggs);
					
					TextView myeggs_view = (TextView)AutoPlay.this.findViewById(R.id.my_eggsnum);
					myeggs_view.setText(myeggs);
					
					// The formatted string is parsed as a long; if that fails, the catch skips
					// both setGoldeggs and getUserInfo.
					long jin=Long.parseLong(myeggs);
					
					// Stored before getUserInfo is called so its zero-balance check sees this
					// value rather than an older one.
					Data.setGoldeggs(jin);
					getUserInfo();
				}catch(Exception e){}
				
				//获取银蛋
				try{
					mycash = jsonobject.getString("cash");
					mycash = StringUtil.toMoneyString(mycash);
					
					TextView my_cash_view = (TextView)AutoPlay.this.findViewById(R.id.my_cashnum);
					my_cash_view.setText(StringUtil.toMoneyString(mycash));
				}catch(Exception e){}	
			}
		});
	}
	
	/**
	 * Loads the saved auto-play rule and copies it into the fields, the form and the spinner
	 * selection.
	 */
	private void getAutoRule(){
		  doAsync(new CallEarliest<String>() {
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				public String call() throws Exception {
					
					String prarmstring = getPubParam();
					String keycode = getPubParamKeyCode();
					try {
						keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
						prarmstring += "&keycode="+keycode;
					} catch (Exception e) {
					}
					
					return UrlUtil.getURL(prarmstring, UrlFinal.GETAUTORULE_URL);
				}
			}, new Callback<String>() {
				public void onCallback(String pCallbackValue) {
				   try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if("0".equals(status)){ //成功
							  startmodename=jsonobject.getString("startMode");
							  startmodeid=jsonobject.getString("startModeID");	
							  // The mode list may have answered first, before startmodeid was known.
							  for(int i=0;adapter!=null&&i<adapter.getCount();i++){
								  if(adapter.getItem(i).getValue().equals(startmodeid)){
									  spinner_mode.setSelection(i, true);
								  }
							  }
							  startvolume=jsonobject.getString("startNumber");
							  // Parsing after the spinner step means a non-numeric startNumber
							  // throws here, leaving the spinner selected but the form unfilled.
							  start_number=Integer.valueOf(startvolume);
							  maxtime=jsonobject.getString("maxTime");
							  maxeggs=jsonobject.getString("maxEggs");
							  mineggs=jsonobject.getString("minEggs");
							  
							  startvolume_et.setText(startvolume);
							  maxtime_et.setText(maxtime);
							  maxeggs_et.setText(maxeggs);
							  mineggs_et.setText(mineggs);
						} else if("-8".equals(status)){  //登录失效，重新登录
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(AutoPlay.this,Login.class);
							startActivity(intent);
							finish();
						}
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
				}
			});
	}
	
	/**
	 * Builds both the start-mode spinner and the mode table from one reply; an empty list instead
	 * shows a dialog offering to set up modes.
	 */
	private void load_custommode_list(){
		  doAsync(new CallEarliest<String>() {
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				public String call() throws Exception {
					String prarmstring = getPubParam();
					String keycode = getPubParamKeyCode();
					try {
						keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
						prarmstring += "&keycode="+keycode;
					} catch (Exception e) {
					}					
					return UrlUtil.getURL(prarmstring, UrlFinal.GETMODES_URL);
				}
			}, new Callback<String>() { 
				public void onCallback(String pCallbackValue) {
				   try {
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if("0".equals(status)){ //成功                                          
							String listjson = jsonobject.getString("list");                
							JSONArray jsonarray = JsonUtil.JsonListFormat(listjson); 
					
							if (jsonarray != null) {
								int jsoncount = jsonarray.length();
								// A null list array does nothing; only a parsed array of length 0
								// reaches the prompt below.
								if(jsoncount>=1){
									List<SpinnerData> listdata=new ArrayList<SpinnerData>();

									// Row 0 of listmodes is a header with modeid "-1", so the
									// table has one more row than the spinner. Example: 3 modes
									// give 4 table rows and 3 spinner items, and table row p is
									// JSON item p-1.
									ArrayList<Map> listmodes = new ArrayList<Map>();
									Map item=new  HashMap();
									item.put("name", "模式");
									item.put("modeid", "-1");
									item.put("winModeid", "赢了使用");
									item.put("loseModeid", "输了使用");
									listmodes.add(item);
									
									// Defaults to the first mode when startmodeid is still null or
									// matches nothing; equals(null) is false.
									int no=0;
									for (int i = 0; i < jsoncount; i++) {
										JSONObject temp = (JSONObject) jsonarray.get(i);
										// A new map each pass, so each row keeps its own values;
										// clear only empties this fresh map.
										Map item1 = new HashMap();
										String modeid=temp.getString("modeid");
										String name=temp.getString("name");
										String winModeid=temp.getString("winModeid");
										String loseModeid=temp.getString("loseModeid");
										SpinnerData sd =new SpinnerData(modeid,name);
										listdata.add(sd );
										item1.clear();
										item1.put("name", name);
										item1.put("modeid", modeid);
										item1.put("winModeid", winModeid);
										item1.put("loseModeid", loseModeid);	
										listmodes.add(item1);
										modename_map.put(modeid,name);
										// i is the JSON index, which is also the spinner index.
										// Example: if startmodeid "7" is the third mode, no
										// becomes 2.
										if(modeid.equals(startmodeid)){
											no=i;
										}
									}
									// The table adapter is built after this loop because its rows
									// call getModeName, which needs modename_map filled for every
									// mode.
									mode_select(listdata,no);
									
									MyAdapter listItemAdapter = new MyAdapter(AutoPlay.this,R.layout.autoplay_item,listmodes);
									listview.setAdapter(listItemAdapter);

									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
												// Position 0 is the header row and opens nothing.
												if(position>0)
												{
												 Intent intent = new Intent();
			                                     intent.setClass(AutoPlay.this,AutoPlaySetRule.class);
			                                     // The row view's id was set to the mode id in
			                                     // getView, so this passes that mode id as an int
			                                     // extra.
			                                     intent.putExtra("modeid", view.getId());
			                                     startActivity(intent);											
												}								
										}						
									});

								}else{
									// Reached when the server returns an empty mode list; the last
									// argument is passed to Notice.AlertClose with the dialog
									// text.
									Notice.AlertClose(AutoPlay.this, "友情提示", "您还没有设置投注模式，是否现在设置？",
											"现在设置", "取消", "tab_3_mode");
								}
							}
						} else if("-8".equals(status)){  //登录失效，重新登录
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(AutoPlay.this,Login.class);
							startActivity(intent);
							finish();
						}
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
				}
			});
	}

	/**
	 * Posts the form to start auto-play. It reads the fields the button has just copied from the
	 * edit texts, so it must only run after that copy.
	 */
	private void startAutoPlay(){
		  doAsync(new CallEarliest<String>() {
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				public String call() throws Exception {
					// The sent string carries the raw values, while the keycode below is hashed
					// from the same pairs with each value URI-encoded; both use the same order of
					// keys.
					String prarmstring = "t=2&v="+versionName+"&userid="+userid+"&token="+token+
							"&startmodeid="+startmodeid+"&startvolume="+startvolume
							+"&maxtime="+maxtime+"&maxeggs="+maxeggs+"&mineggs="+mineggs;
					
					String keycode = "t=2&v="+Uri.encode(versionName, "UTF-8")+"&userid="+Uri.encode(userid, "UTF-8")+
							"&token="+Uri.encode(token, "UTF-8")+"&startmodeid="+Uri.encode(startmodeid, "UTF-8")+
							"&startvolume="+Uri.encode(startvolume, "UTF-8")
							+"&maxtime="+Uri.encode(maxtime, "UTF-8")+"&maxeggs="+Uri.encode(maxeggs, "UTF-8")+
							"&mineggs="+Uri.encode(mineggs, "UTF-8");
					try {
						keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
						prarmstring += "&keycode="+keycode;
					} catch (Exception e) {
					}
					
					// Unlike the other requests this one uses postURL.
					return UrlUtil.postURL(prarmstring, UrlFinal.STARTAUTOPLAY_URL);
				}
			}, new Callback<String>() {
				public void onCallback(String pCallbackValue) {
				   try { 
						JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue); 
						String status = jsonobject.getString("status");
						// On success this screen closes and AutoPlaying takes over; any other
						// status except "-8" shows the server's msg as a toast.
						if("0".equals(status)){ //成功
							Intent intent = new Intent();
							intent.setClass(AutoPlay.this,AutoPlaying.class);
							startActivity(intent);
							finish();
						} else if("-8".equals(status)){  //登录失效，重新登录
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(AutoPlay.this,Login.class);
							startActivity(intent);
							finish();
						}else{
							MyToast.Show(AutoPlay.this, jsonobject.getString("msg"),Toast.LENGTH_SHORT);
					   }
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
				}
			});
		
	}
	
	/**
	 * Throws if the id is not in modename_map, which holds only ids from the latest mode list.
	 */
	public String getModeName(String Modeid){
		return modename_map.get(Modeid).toString();
	}
	
	/**
	 * 自定义模式列表适配器
	 *
	 */
	public class MyAdapter extends ArrayAdapter<Map> {
			LayoutInflater inflater = null;
	        private int resourceId;
	
	        /**
	         * Keeps the row layout id; getView inflates it into a fresh container for every
	         * position and does not reuse convertView.
	         */
	        public MyAdapter(Context context, int textViewResourceId,List<Map> objects) {
	        	  super(context, textViewResourceId, objects);
	        	  inflater = LayoutInflater.from(context);
	        	  resourceId = textViewResourceId;
	        }
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	Map map =  getItem(position);
	        	RelativeLayout userListItem = new RelativeLayout(getContext());
	        	
	        	userListItem.setPadding(10, 0, 10, 0);
	        	// The container's id is the mode id, "-1" for the header, and the click listener
	        	// reads it back as the mode to edit.
	        	userListItem.setId(Integer.valueOf(map.get("modeid").toString()));
	        	// Background depends on place: with 4 rows, position 0 gets the top-corner shape,
	        	// position 3 the bottom-corner shape, and 1 and 2 the plain one.
	        	if(position==0){
					userListItem.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);     
				}else if((position+1)==getCount()){
					userListItem.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);     
				}else{
					userListItem.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);     
				}
	        	 LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             vi.inflate(resourceId, userListItem, true);
	             
	             // The header row keeps the layout's own text; only mode rows get the name, win
	             // and lose mode names, colours and arrow.
	             if(position>0){
	            	    TextView tv1,tv2,tv3;
	            	    tv1=(TextView)userListItem.findViewById(R.id.auto_modename);           	    
	            	    tv2=(TextView)userListItem.findViewById(R.id.auto_modewin);
	            	    tv3=(TextView)userListItem.findViewById(R.id.auto_modelose);
	            	    tv1.setText(map.get("name").toString());
	            	    tv2.setText(getModeName(map.get("winModeid").toString()));
	            	    tv2.setTextColor(Color.parseColor("#AD0400"));
	            	    tv3.setText(getModeName(map.get("loseModeid").toString()));
	            	    
	            	    TextView tv4=(TextView)userListItem.findViewById(R.id.auto_modeimg);
	            	    tv3.setTextColor(Color.parseColor("#1B5E00"));	            	    
	            	    tv4.setBackgroundResource(R.drawable.arrow_more_indicator); //右箭头
	             }
	             return userListItem;
	        }      
    }
	
	  /*
     * 获取用户信息
     */
    private void getUserInfo(){
		// Reads the user's mobile flag and silver eggs, and with the gold balance stored by
		// load_eggs_data decides which prompt, if any, to show.
		doAsync(new CallEarliest<String>() {
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode+ "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) { // 成功
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						// Only the first item of items is used.
						if (jsonarray != null && jsonarray.length() > 0) {
							JSONObject item = (JSONObject) jsonarray.get(0);
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							// 取银蛋
							String yeggs = item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
							// With gold at 0, a positive silver balance prompts an exchange to
							// gold, and a zero or negative one prompts to earn first; any nonzero
							// gold balance shows nothing.
							if (Data.getYeggs()>0) {
								if (Data.getGoldeggs() == 0) {
									Notice.Alert(AutoPlay.this, "友情提示",
											"您的金蛋还不够，需要兑换更多金蛋才能玩哦！",
											"兑换金蛋", "取消",
											"http://shop.example/page/prize/prize_dh/prize_dh_jd.aspx?issue=APPEGGS");

								}
							} else if (Data.getGoldeggs() == 0) {
								Notice.Alert(AutoPlay.this, "友情提示",
										"请先去快速任务赚取足够的收入，兑换金蛋就可以玩了！",
										"马上赚钱", "取消", "tab_2");

							}
						}
					} else if ("-8".equals(status)) {

					}
				} catch (Exception e) {

				}
			}
		});
	}
	
}
