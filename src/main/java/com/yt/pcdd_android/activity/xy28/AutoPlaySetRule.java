/*
 * Lets a logged-in user pick a play mode plus the modes to switch to after a win and after a loss,
 * then saves the choice. onCreate checks the stored login, reads the user id and token, wires the
 * buttons and starts an async fetch of the mode list. The fetch callback fills three spinners from
 * one shared list and picks each selection from the incoming mode id. The submit button copies the
 * three selected values into fields, and updateMode posts them with a salted MD5 keycode. In both
 * requests a status of -8 calls LoginOut on the login preferences and opens the login screen.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.entity.SpinnerData;
import com.yt.pcdd_android.tools.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoPlaySetRule extends BaseActivity {
	private Spinner spinner_selectmode = null;
	private Spinner spinner_winmode = null;
	private Spinner spinner_losemode = null;
	
	private String userid;
	private String token;
	
	/**
	 * Hold the value strings of the three selected SpinnerData items. The submit listener fills
	 * them right before updateMode, whose background call reads them.
	 */
	private String selmodeid;
	private String winmodeid;
	private String losemodeid;
	
	/**
	 * Mode to preselect. It is compared as an integer against each listed mode id string.
	 */
	private int modeid;
	
	/**
	 * Maps each mode id string to its list position, so the win and lose mode ids of the chosen
	 * entry can become spinner positions. It is never cleared, so a later load overwrites matching
	 * keys.
	 */
	private Map modeid_index_map = new HashMap();
	private Map modename_map = new HashMap();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.autoplaysetrule);
		
		Intent resultIntent = getIntent();
		// Falls back to 0 when the caller passes no "modeid" extra. In that case, as for an id
		// not in the list, the spinners show the first entry and its win and lose modes.
		modeid = resultIntent.getIntExtra("modeid", 0);
		
		spinner_selectmode = (Spinner)findViewById(R.id.spinner_selectmode);
		spinner_winmode  = (Spinner)findViewById(R.id.spinner_winmode);
		spinner_losemode  = (Spinner)findViewById(R.id.spinner_losemode);
		// 判断用户是否登录
		boolean islogin = CheckLogin.isLogin(this.getSharedPreferences("PCDD_LOGIN_USER", 0));
		// When not logged in, the activity finishes before userid and token are read or any button
		// is wired.
		if (!islogin) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			this.finish();
		}
		else{
			// 获取用户登录验证信息
			SharedPreferences mSharedPreferences = this.getSharedPreferences("PCDD_LOGIN_USER", this.MODE_PRIVATE);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");
			Button start_btn = (Button)findViewById(R.id.autoplayserrule_submit);
			start_btn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					// 参数整理
					if (spinner_selectmode.getSelectedItem() == null) {
						return;
					}
					selmodeid = ((SpinnerData)spinner_selectmode.getSelectedItem()).getValue();
					winmodeid = ((SpinnerData)spinner_winmode.getSelectedItem()).getValue();
					losemodeid = ((SpinnerData)spinner_losemode.getSelectedItem()).getValue();
					
					updateMode();
				}
			});
			load_custommode_list();
			
			// 返回
			ImageButton btn_back = (ImageButton)findViewById(R.id.top_back);
			btn_back.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) { finish();	}
			});
		}
	}
	
	/**
	 * 获取玩法列表
	 */
	private void load_custommode_list(){
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
			
		}, new Callable<String>(){

			@Override
			public String call() throws Exception {
				// The public parameters are hashed with the salt appended. If MD5 throws, the
				// catch is empty and the request goes out without a keycode parameter.
				String prarmstring =  getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					keycode = com.yt.pcdd_android.tools.PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring = prarmstring + "&keycode="+keycode;
				} catch (Exception e) { }
				return com.yt.pcdd_android.tools.UrlUtil.getURL(prarmstring,com.yt.pcdd_android.common.UrlFinal.GETMODES_URL);
			}
			
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String listjson = jsonobject.getString("list");
						JSONArray jsonarray = JsonUtil.JsonListFormat(listjson);
						if (jsonarray != null) {
							int jsoncount = jsonarray.length();
							List<SpinnerData> listdata = new ArrayList<SpinnerData>();
							
							int si = 0;
							String winModeid = "";
							String loseModeid = "";
							//遍历数组
							for (int i = 0; i < jsoncount; i++) {
								JSONObject temp = (JSONObject) jsonarray.get(i);
								Map temp_map = new HashMap();
								String mode_id = temp.getString("modeid");
								String name = temp.getString("name");
								SpinnerData sd = new SpinnerData(mode_id,name);
								listdata.add(sd);
								// This throws NumberFormatException for a non-numeric mode id. The
								// outer catch then swallows it, and no spinner is filled. The first
								// mode stands in until one matches modeid.
								if (modeid == Integer.valueOf(mode_id) || i == 0) {
									si = i;
									winModeid = temp.getString("winModeid");
									loseModeid = temp.getString("loseModeid");
								}
								modeid_index_map.put(mode_id, i);
							}
							
							// With an empty list winModeid is still "" and get returns null. The
							// toString call then throws into the catch below, and the spinners
							// stay unset.
							int wi = Integer.valueOf(modeid_index_map.get(winModeid)
									.toString());
							int li = Integer.valueOf(modeid_index_map.get(loseModeid)
									.toString());
							// All three spinners show the same listdata, each through its own
							// adapter, so the win and lose choices come from the same set of
							// modes.
							mode_select(spinner_selectmode, listdata, si);
							mode_select(spinner_winmode, listdata, wi);
							mode_select(spinner_losemode, listdata, li);
						}
					}
					else if("-8".equals(status)) {
						CheckLogin.LoginOut(AutoPlaySetRule.this.getSharedPreferences("PCDD_LOGIN_USER", 0));
						Intent intent = new Intent();
						intent.setClass(AutoPlaySetRule.this, Login.class);
						startActivity(intent);
						AutoPlaySetRule.this.finish();
				    }
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}
		});
	}
	/**
	 * Builds a fresh adapter over the options, selects position num with animation, attaches a
	 * listener and makes the spinner visible. num must be a valid position within options.
	 */
	public void mode_select(Spinner spinner, List<SpinnerData> options, int num){
		ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item, options);       
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(num, true);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(android.view.View.VISIBLE);
	}
	/**
	 * Both callbacks are empty. Selections are only read when submit is tapped.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
	
		//第一个参数parent代表当前的下拉列表对象，即是父组件Spinner，第二个参数view代表父组件中被选中的对象组件
		//第三个参数position代表用户选中列表项的序号，第四个参数id代表用户所选项的行号
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * 修改游戏规则
	 */
	private void updateMode(){
		doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
			}
			
		}, new Callable<String>(){

			@Override
			public String call() throws Exception {
				// The posted values go out unencoded. The keycode input repeats the same fields in
				// the same order, each passed through Uri.encode, with modename and eggs left
				// empty in both.
				String prarmstring = "t=2&v="+versionName
									 +"&userid="+userid
									 +"&token="+token
									 +"&modeid="+selmodeid
									 +"&modename="
									 +"&eggs="
									 +"&winmodeid="+winmodeid
									 +"&losemodeid="+losemodeid;
				String keycode = "";
				keycode = "t=2&v="+Uri.encode(versionName, "UTF-8")
						  +"&userid="+Uri.encode(userid, "UTF-8")
						  +"&token="+Uri.encode(token, "UTF-8")
						  +"&modeid="+Uri.encode(selmodeid, "UTF-8")
						  +"&modename="
						  +"&eggs="
						  +"&winmodeid="+Uri.encode(winmodeid+"", "UTF-8")
						  +"&losemodeid="+Uri.encode(losemodeid+"", "UTF-8");
				try {
					// As in the list request, an MD5 failure sends the post without a keycode.
					keycode = com.yt.pcdd_android.tools.PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
					prarmstring = prarmstring + "&keycode="+keycode;
				} catch (Exception e) { }
				return com.yt.pcdd_android.tools.UrlUtil.postURL(prarmstring,com.yt.pcdd_android.common.UrlFinal.UPDATEMODE_URL);
			}
			
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");

					// On success a toast is shown and AutoPlay is started; this activity is not
					// finished, so it stays on the back stack.
					if ("0".equals(status)) {
						MyToast.Show(AutoPlaySetRule.this, "保存成功", Toast.LENGTH_SHORT, 0, 100);
						Intent intent = new Intent();
						intent.setClass(AutoPlaySetRule.this, AutoPlay.class);
						startActivity(intent);
					}
					else if("-8".equals(status)) {
						CheckLogin.LoginOut(AutoPlaySetRule.this.getSharedPreferences("PCDD_LOGIN_USER", 0));
						Intent intent = new Intent();
						intent.setClass(AutoPlaySetRule.this, Login.class);
						startActivity(intent);
						AutoPlaySetRule.this.finish();
				    }
					else {
						String msg = jsonobject.getString("msg");
						MyToast.Show(AutoPlaySetRule.this, msg, Toast.LENGTH_SHORT, 0, 100);
					}
				} catch (Exception e) {
				}
				
			}
		});
	}
}
