/*
 * Shows the signed-in user's running auto-play setup and lets them stop it. When a login is
 * stored, onCreate reads userid and token from the PCDD_LOGIN_USER preferences and starts three
 * background requests: balance, current auto rule, and the list of custom modes. Each request is
 * signed with an MD5 keycode and sent through doAsync, and each callback parses the JSON reply. In
 * every callback status "0" means success and "-8" clears the login and switches to Login. The
 * mode list fills modename_map, which getModeName reads to turn win and lose mode ids into names,
 * and the stop button posts a stop request and opens AutoPlay on success.
 */
package com.yt.pcdd_android.activity.xy28;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * All network work follows one pattern: an empty CallEarliest step, a Callable that builds and
 * sends the request off the UI thread, and a Callback that reads the reply and updates views or
 * navigates.
 */
public class AutoPlaying extends BaseActivity {
	private String userid;
	private String token;
	/**
	 * Maps a mode id string to its display name. It is filled only by the mode-list callback and
	 * read only through getModeName.
	 */
	private Map modename_map = new HashMap();
	private LayoutInflater lf;
	private LinearLayout autoplay_layout;
	private ListView listview=null;
	private TextView autoing_modename_tv=null;
	private TextView auto_modename_tv=null;
	private TextView auto_modenumber_tv=null;
	private TextView max_number_tv=null;
	private TextView stop_maxeggs_tv=null;
	private TextView stop_mineggs_tv=null;
	
	/**
	 * These fields hold the auto rule as the server returned it, kept as strings. getAutoRule sets
	 * them and shows them in the header text views.
	 */
	private String startmodename;
	private String startmodeid;
	private String startvolume;
	private String maxtime;
	private String maxeggs;
	private String mineggs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.autoplaying);
		
		listview=(ListView)findViewById(R.id.listview_mods);
		
		// Without a stored login the activity opens Login and finishes. The view fields and the
		// three requests are then never set up, so only listview is assigned.
		if(!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", Activity.MODE_PRIVATE)))
		{
			Intent intent = new Intent();
			intent.setClass(AutoPlaying.this, Login.class); 
			startActivity(intent);
			AutoPlaying.this.finish();
		}
		else
		{
			// Both values fall back to the empty string when missing. stopAutoPlay sends them as
			// the userid and token parameters.
			SharedPreferences mSharedPreferences =getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE); 
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");

			lf = (LayoutInflater) AutoPlaying.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			autoing_modename_tv=(TextView)findViewById(R.id.autoing_modename);
			auto_modename_tv=(TextView)findViewById(R.id.auto_modename);
			auto_modenumber_tv=(TextView)findViewById(R.id.auto_modenumber);
			max_number_tv=(TextView)findViewById(R.id.max_number);
			stop_maxeggs_tv=(TextView)findViewById(R.id.stop_maxeggs);
			stop_mineggs_tv=(TextView)findViewById(R.id.stop_mineggs);
			autoplay_layout=(LinearLayout)findViewById(R.id.autoplay_layout);
			
			Button stop_btn =(Button)findViewById(R.id.stop_autoplaying);
			stop_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					stopAutoPlay();
				}
			});
			
			// The three requests are independent, and each callback writes only its own views or
			// fields. modename_map is filled and read inside the same mode-list callback, so it
			// does not depend on the other two replies.
			load_eggs_data();
			getAutoRule();
			load_custommode_list();

			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AutoPlaying.this.finish();
				}
			});		
			TextView top_title=(TextView)findViewById(R.id.top_title);
			setTextViewStyle(top_title);

		}
	}
	
	/**
	 * Fetches the user's balance and fills the eggs and cash text views, both formatted by
	 * StringUtil.toMoneyString.
	 */
	private void load_eggs_data() {
		final CallEarliest<String> mCallEarliest = new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// nothing to prepare before the request
			}
		};

		final Callable<String> mFirstTask = new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The shared parameter string and a key-code base come from BaseActivity. The MD5
				// of the key code plus the salt is appended as keycode, and if hashing throws, the
				// request goes out without it.
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				return UrlUtil.getURL(prarmstring, UrlFinal.GETEGGSINFO_URL);
			}
		};

		Callback<String> mCallback = new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// 查询完成后，回调并处理数据
				JSONObject jsonobject = null;
				// jsonobject is declared outside the first try so that the two display blocks
				// below can use it after the status check passes.
				String status;
				try{
					jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);	
					status=jsonobject.getString("status");
					// Any non-zero status stops here; only "-8" also logs out. A reply that fails
					// to parse or lacks status returns silently.
					if (!"0".equals(status)) {
						if ("-8".equals(status)) {
							SharedPreferences userinfo = getSharedPreferences(
									"PCDD_LOGIN_USER",
									Activity.MODE_PRIVATE);
							CheckLogin.LoginOut(userinfo);
							Intent intent = new Intent();
							intent.setClass(AutoPlaying.this, Login.class);
							startActivity(intent);
							AutoPlaying.this.finish();
						}
						return;
					}
				}
				catch (Exception e) {
					return;
				}
				
				// Eggs and cash each sit in their own try, so a missing or badly formatted eggs
				// field still lets cash be shown.
				try{
					String myeggs=StringUtil.toMoneyString(jsonobject.getString("eggs"));
					TextView myeggs_view=(TextView)findViewById(R.id.my_eggsnum);
					myeggs_view.setText(myeggs);
				}
				catch (Exception e) {
					
				}
				
				try{
					String mycash=StringUtil.toMoneyString(jsonobject.getString("cash"));
					TextView my_cash_view=(TextView)findViewById(R.id.my_cashnum);
					my_cash_view.setText(mycash);
				}
				catch (Exception e) {
				}
				
			}
		};
		
		doAsync(mCallEarliest, mFirstTask, mCallback);
	}

	/**
	 * Fetches the active auto-play rule. The request is built and signed the same way as in
	 * load_eggs_data, but it goes to GETAUTORULE_URL.
	 */
	private void getAutoRule() {
		final CallEarliest<String> mCallEarliest = new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// nothing to prepare before the request
			}
		};

		final Callable<String> mFirstTask = new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				return UrlUtil.getURL(prarmstring, UrlFinal.GETAUTORULE_URL);
			}
		};

		Callback<String> mCallback = new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// 查询完成后，回调并处理数据
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject
							.getString("status");

					// On success all six fields must be present: the first missing getString
					// throws, and the catch then skips every setText that follows it.
					if ("0".equals(status)) 
					{
						startmodename=jsonobject.getString("startMode");
						startmodeid=jsonobject.getString("startModeID");
						startvolume=jsonobject.getString("startNumber");
						maxtime=jsonobject.getString("maxTime");
						maxeggs=jsonobject.getString("maxEggs");
						mineggs=jsonobject.getString("minEggs");
						
						autoing_modename_tv.setText("正在使用的投注模式:"+startmodename);
						auto_modename_tv.setText("投注模式:"+startmodename);
						auto_modenumber_tv.setText("投注期号:"+startvolume);
						max_number_tv.setText("投注期达到:"+maxtime);
						stop_maxeggs_tv.setText("金蛋>="+maxeggs);
						stop_mineggs_tv.setText("金蛋<="+mineggs);
					} 
					else if ("-8"
							.equals(status)) {
						SharedPreferences userinfo = getSharedPreferences(
								"PCDD_LOGIN_USER",
								Activity.MODE_PRIVATE);
						CheckLogin.LoginOut(userinfo);
						Intent intent = new Intent();
						intent.setClass(AutoPlaying.this, Login.class);
						startActivity(intent);
						AutoPlaying.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		doAsync(mCallEarliest, mFirstTask, mCallback);
	}

	/**
	 * Fetches the user's custom modes and adds one row per mode, after a header row, directly into
	 * autoplay_layout rather than into listview.
	 */
	private void load_custommode_list() {

		final CallEarliest<String> mCallEarliest = new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// nothing to prepare before the request
			}
		};

		final Callable<String> mFirstTask = new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				return UrlUtil.getURL(prarmstring, UrlFinal.GETMODES_URL);
			}
		};

		Callback<String> mCallback = new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// 查询完成后，回调并处理数据
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject
							.getString("status");

					if ("0".equals(status)) {
						String listjson = jsonobject
								.getString("list");


							// A null array leaves the layout unchanged. An empty array still
							// produces the header row.
							JSONArray jsonarray = JsonUtil.JsonListFormat(listjson);
							if (jsonarray != null) 
							{
								int jsoncount = jsonarray.length();
								ArrayList<Map> listmodes=new ArrayList<Map>();
								
								// header row of the mode table
								Map item=new HashMap();

								
								// The header row uses modeid "-1" so it can be parsed as the row's
								// view id. Its win and lose values are labels rather than ids, so
								// it must never be passed to getModeName.
								item.put("name","模式");
								item.put("modeid","-1");
								item.put("winModeid","赢了使用");
								item.put("loseModeid"	, "输了使用");
								listmodes.add(item);
								
								// Each mode's values must be present and its modeid must be
								// numeric, because the second loop parses it with Integer.valueOf.
								// Any failure jumps to the outer catch, and no rows are added at
								// all.
								for (int i = 0; i < jsoncount; i++) {
									JSONObject temp = (JSONObject) jsonarray.get(i);
									item = new HashMap();
									String modeid=temp.getString("modeid");
									String name=temp.getString("name");
									String winModeid=temp.getString("winModeid");
									String loseModeid=temp.getString("loseModeid");
									
									item.clear();
									
									item.put("name",name);
									item.put("modeid",modeid);
									item.put("winModeid",winModeid);
									item.put("loseModeid",loseModeid);
									listmodes.add(item);
	
									// The whole map is filled before any row is built. This lets a
									// mode name a win or lose target that appears later in the
									// list.
									modename_map.put(modeid, name);
								}
								
								// For example, three modes give listmodes size 4: row 0 gets the
								// top shape, rows 1 and 2 the middle shape, and row 3 the bottom
								// shape. With no modes, the only row is row 0, and the first
								// branch gives it the top shape.
								for (int i = 0; i < listmodes.size(); i++) 
								{
									Map m = listmodes.get(i);
									RelativeLayout UserListItem = (RelativeLayout) lf.inflate(R.layout.autoplay_item, null);
									UserListItem.setPadding(10, 0, 10, 0);
									// The view id is the mode id, so the header row's id is -1.
									UserListItem.setId(Integer.valueOf(m.get("modeid").toString()));
										
									if(i==0)
									{
										UserListItem.setBackgroundResource((R.drawable.shape_top_corner_no_bottom_line));		
									}
									else if((i+1)==listmodes.size())
									{
										UserListItem.setBackgroundResource((R.drawable.shape_bottom_corner_no_top_line));
									}
									else
									{
										UserListItem.setBackgroundResource((R.drawable.shape_no_corner_without_bottom));
									}
									
									// Row 0 skips text setting, so its text comes from the
									// autoplay_item layout.
									if(i>0){
										TextView tv1=(TextView)UserListItem.findViewById(R.id.auto_modename);
										TextView tv2=(TextView)UserListItem.findViewById(R.id.auto_modewin);
										TextView tv3=(TextView)UserListItem.findViewById(R.id.auto_modelose);
										
										tv1.setText(m.get("name").toString());

										// Win and lose targets are shown by name in two fixed
										// colours. An id missing from modename_map makes
										// getModeName throw, which aborts the remaining rows
										// through the outer catch.
										tv2.setText(getModeName(m.get("winModeid").toString()));
										tv2.setTextColor(Color.parseColor("#AD0400"));
										
										tv3.setText(getModeName(m.get("loseModeid").toString()));
										tv3.setTextColor(Color.parseColor("#1B5E00"));
									}
	
									autoplay_layout.addView(UserListItem);	
								}
								
							}
						
					}  
					else if ("-8"
							.equals(status)) {
						SharedPreferences userinfo = getSharedPreferences(
								"PCDD_LOGIN_USER",
								Activity.MODE_PRIVATE);
						CheckLogin.LoginOut(userinfo);
						Intent intent = new Intent();
						intent.setClass(AutoPlaying.this, Login.class);
						startActivity(intent);
						AutoPlaying.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		doAsync(mCallEarliest, mFirstTask, mCallback);
	}
	
	
	/**
	 * Asks the server to stop auto-play. Unlike the other requests, it builds its own parameters
	 * and sends them with POST.
	 */
	private void stopAutoPlay() {
		final CallEarliest<String> mCallEarliest = new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				// nothing to prepare before the request
			}
		};

		final Callable<String> mFirstTask = new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The posted string carries the raw values, while the string that gets hashed uses
				// the encoded ones. The two differ whenever a value contains characters that
				// Uri.encode escapes.
				String prarmstring = "t=2"
						+ "&v=" + versionName
						+ "&userid=" + userid
						+ "&token=" + token;
				
				// the signature is computed over the URL-encoded values
				String keycode = "t=2"
						+ "&v=" + Uri.encode(versionName,"UTF-8")
						+ "&userid=" + Uri.encode(userid,"UTF-8")
						+ "&token=" + Uri.encode(token,"UTF-8");

				try {
					keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				return UrlUtil.postURL(prarmstring, UrlFinal.STOPAUTOPLAY_URL);
			}
		};

		Callback<String> mCallback = new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// 查询完成后，回调并处理数据
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject
							.getString("status");
					// On success the screen is replaced by AutoPlay, and finishing this activity
					// removes it from the back stack.
					if ("0".equals(status)) {


						Intent intent = new Intent();
						intent.setClass(AutoPlaying.this, AutoPlay.class); 
						startActivity(intent);
						AutoPlaying.this.finish();
						
					} 
					else if ("-8".equals(status)) {
						SharedPreferences userinfo=getSharedPreferences("PCDD_LOGIN_USER",Activity.MODE_PRIVATE); 
						CheckLogin.LoginOut(userinfo);
						Intent intent = new Intent();
						intent.setClass(AutoPlaying.this, Login.class); 
						startActivity(intent);
						AutoPlaying.this.finish();
					} 
					else {
						// Any other status shows the server's msg text. If msg is absent,
						// getString throws, and the exception is only printed.
						MyToast.Show(AutoPlaying.this,
								jsonobject.getString("msg"),
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
		};

		doAsync(mCallEarliest, mFirstTask, mCallback);
	}
	
	/**
	 * Array adapter for mode maps with the same keys as the mode-list rows. It draws rows in the
	 * same style as load_custommode_list, using the position and getCount to pick the row shape.
	 */
	public class MyAdapter extends ArrayAdapter<Map> {
		

		
		 LayoutInflater inflater=null;
		private int resourceId;

	    public MyAdapter(Context context, int textViewResourceId,
	        List<Map> objects) {
	         super(context, textViewResourceId, objects);
	         this.inflater = LayoutInflater.from(context);
	         resourceId = textViewResourceId;
	    }

	    /**
	     * Each call builds a new RelativeLayout and inflates resourceId into it with attachToRoot
	     * true. That way, the auto_modename, auto_modewin and auto_modelose views are found as
	     * descendants.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        Map m = getItem(position);
	        RelativeLayout UserListItem = new RelativeLayout(getContext());
			UserListItem.setPadding(10, 0, 10, 0);
			// modeid must be a numeric string, or Integer.valueOf throws NumberFormatException.
			UserListItem.setId(Integer.valueOf(m.get("modeid").toString()));
				
			if(position==0)
			{
				UserListItem.setBackgroundResource((R.drawable.shape_top_corner_no_bottom_line));		
			}
			else if((position+1)==getCount())
			{
				UserListItem.setBackgroundResource((R.drawable.shape_bottom_corner_no_top_line));
			}
			else
			{
				UserListItem.setBackgroundResource((R.drawable.shape_no_corner_without_bottom));
			}
	        
	        LayoutInflater vi;
	        vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(resourceId, UserListItem, true);

			// Position 0 is treated as the header and keeps the layout's own text. Other positions
			// look up their win and lose names through modename_map, so the map must already hold
			// those ids.
			if(position>0){
				TextView tv1=(TextView)UserListItem.findViewById(R.id.auto_modename);
				TextView tv2=(TextView)UserListItem.findViewById(R.id.auto_modewin);
				TextView tv3=(TextView)UserListItem.findViewById(R.id.auto_modelose);
			
				tv1.setText(m.get("name").toString());

				tv2.setText(getModeName(m.get("winModeid").toString()));
			tv2.setTextColor(Color.parseColor("#AD0400"));
			
				tv3.setText(getModeName(m.get("loseModeid").toString()));
				tv3.setTextColor(Color.parseColor("#1B5E00"));
			}
	      
	       return UserListItem;
	    }
	}
	
	/**
	 * The id must already be a key in modename_map, or get returns null and toString throws
	 * NullPointerException. Keys are the modeid strings exactly as the server sent them.
	 */
	public String getModeName(String Modeid) {
		return modename_map.get(Modeid).toString();
	}
	
}
