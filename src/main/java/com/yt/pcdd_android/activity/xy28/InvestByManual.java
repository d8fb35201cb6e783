/*
 * Runs a manual betting screen over 28 numbered slots (0 to 27). Each slot has an EditText holding
 * a stake in eggs, and presets, toggles and multipliers fill, scale or clear those fields while
 * title42_tv shows the total. After a stored-login check it loads round info and odds in the
 * background, and every resume refreshes the balance and user data held in Data. inv_ieggs, set
 * from the round info, marks slots already bet, which stay locked and are left out of every new
 * total. Betting checks the balance, asks for confirmation, then posts the stakes with a salted
 * MD5 keycode, and status -8 from any request sends the user to Login.
 */
package com.yt.pcdd_android.activity.xy28;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.common.XY28Final;
import com.yt.pcdd_android.common.XY28Util;
import com.yt.pcdd_android.controls.ModePopupWindowDialog;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every loop below assumes exactly 28 slots, and it reaches their views through the XY28Util id
 * lookups, so the layout must provide a stake field, three scale buttons, a number image and an
 * odds view for each index.
 */
public class InvestByManual extends BaseActivity{
	/** salt appended before hashing the request keycode */
	private static final String KEYCODE_SALT="YOUR_KEYCODE_SALT";
	/**
	 * Used as the action target of Notice.Alert when the balance is short and Data reports a
	 * positive YEGGS value.
	 */
	private static final String EXCHANGE_URL="http://exchange.example/page/prize/prize_dh/prize_dh_jd.aspx?issue=APPEGGS";

	private TextView title12_tv;
	private TextView title13_tv;
	private TextView title311_tv;
	private TextView title312_tv;
	private TextView title313_tv;
	private TextView title314_tv;
	private TextView title315_tv;
	private TextView title33_tv;
	private TextView title34_tv;
	private TextView title42_tv;

	private String userid;
	private String token;
	/**
	 * Set from the round info's countDown value and lowered by one on each runnable tick; at zero
	 * or below, betting closes.
	 */
	private int countdown=0;//单位(秒)
	/**
	 * Round number as text, from the int extra "number"; getIntExtra falls back to 0, so a missing
	 * extra gives "0". Sent with the round-info and bet requests.
	 */
	private String volume="";
	/**
	 * Sent only with the odds request, and it may be null when the extra is absent.
	 */
	private String lid="";
	/**
	 * Stakes already placed this round, one numeric string per slot. Any slot whose value parses
	 * above 0 is disabled, shows that value and is skipped by every new total and by the bet
	 * payload. The round info replaces the whole array with the split investEggs string, so that
	 * string must yield at least 28 entries.
	 */
	private String[] inv_ieggs={"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};//已投注的金蛋
	/**
	 * Remembers the values the invert button cleared, so a second invert restores them instead of
	 * the INV_NUB default; "0" means nothing is remembered for that slot.
	 */
	private String[] inv_backselect_ieggs={"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
	/**
	 * Row i holds the comma-split stakes of custom mode i from selfModeList; null until the round
	 * info arrives.
	 */
	private String[][] CUSTOM_MODES = null;
	/**
	 * Number of custom modes; popup positions at or beyond it only dismiss the popup.
	 */
	private int CUSTOM_COUNT=0;
	/** popup dialogs for the modes */
	private ModePopupWindowDialog popudialog_custom=null;
	/**
	 * Built once in onCreate over STANDARD_MODE_NAMES; its item listener reads STANDARD_MODES and
	 * inv_ieggs when a preset is chosen.
	 */
	private ModePopupWindowDialog popudialog_standard=null;
	/**
	 * Starts true, so bets are allowed before the countdown starts; only the runnable changes it,
	 * and only to false.
	 */
	private boolean isInvest=true; //是否可以投注
	/**
	 * Created while the activity is constructed, so the runnable it posts runs on that same thread
	 * and may update views.
	 */
	Handler handler = new Handler();  
	/**
	 * Timer tick: lowers countdown, shows the remaining seconds in title314_tv, or at zero blocks
	 * betting and blanks the status texts. It reposts itself on every tick, so only onDestroy's
	 * removeCallbacks stops it.
	 */
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	        // handler自带方法实现定时器  
	        countdown--;  
	        // Example: countDown 3 shows "2秒" after one second, "1秒" after two, and the closed
	        // text on the third tick.
	        if(countdown<=0){
	        	isInvest=false;
	        	title311_tv.setText("投注已截止");
	        	title312_tv.setText("");
	        	title313_tv.setText("");
	        	title314_tv.setText("");
	        	title315_tv.setText("");
	        }else{
	            title314_tv.setText(countdown+"秒");
	        }
	        handler.postDelayed(this, 1000);  
	    }  
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 在Activity管理器中加入当前的Activity实例
		 
		setContentView(R.layout.investbymanual);
		
		Intent intent=getIntent();
		// Read before any view work, because title312_tv shows it immediately and the round-info
		// request below sends it.
		volume=intent.getIntExtra("number", 0)+"";
		lid=intent.getStringExtra("lid");
		
		title12_tv=(TextView)findViewById(R.id.title12);
		title13_tv=(TextView)findViewById(R.id.title13);
		title33_tv=(TextView)findViewById(R.id.title33);
		title34_tv=(TextView)findViewById(R.id.title34);
		title42_tv=(TextView)findViewById(R.id.title42);
		title311_tv=(TextView)findViewById(R.id.title311);
		title312_tv=(TextView)findViewById(R.id.title312);
		title313_tv=(TextView)findViewById(R.id.title313);
		title314_tv=(TextView)findViewById(R.id.title314);
		title315_tv=(TextView)findViewById(R.id.title315);
		// Shows the round number right away, before any server data arrives.
		title312_tv.setText(volume);
		// All wiring below needs userid and token; without a stored login the screen opens Login
		// and finishes without attaching any listener.
		if(CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER",MODE_PRIVATE))==true){
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", MODE_PRIVATE);
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");
			// Both requests start here; refreshodds uses only lid and needs nothing that
			// load_getinvestInfo sets.
			load_getinvestInfo();
			refreshodds();
			Button hisbtn=(Button)findViewById(R.id.history_inv_btn);
			hisbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//从后台加载上一次投注模式
					load_lastinvest_mode();
				}
			});
			//标准模式
			Button smodebtn=(Button)findViewById(R.id.standard_mode_btn);
			popudialog_standard=new ModePopupWindowDialog(InvestByManual.this,500,smodebtn);
			// Choosing preset position fills each slot listed in STANDARD_MODES[position] with its
			// INV_NUB default, keeps placed slots showing their placed value, and clears all
			// others. The total counts only the newly filled defaults. Positions at or past
			// STANDARD_MODES.length only dismiss.
			popudialog_standard.create(XY28Final.STANDARD_MODE_NAMES, new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try {
						if(position<XY28Final.STANDARD_MODES.length){
							long allinveggs=0;
							for(int i=0;i<28;i++){
								EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
								String value="";
								// Checks whether slot i is in the preset; a slot that already has
								// a bet gets no default here and is refilled by the next check.
								for(int j=0;j<XY28Final.STANDARD_MODES[position].length;j++){
									if(i==XY28Final.STANDARD_MODES[position][j]){
										if(Long.valueOf(inv_ieggs[i])==0){
											value=XY28Final.INV_NUB[i]+"";
											allinveggs+=Integer.valueOf(value).intValue();
										}
									}
								}
								// A placed stake always wins over the preset and is never added to
								// allinveggs.
								if(Long.valueOf(inv_ieggs[i])>0){
									value=inv_ieggs[i];
								}
								et.setText(value);
							}
							title42_tv.setText(allinveggs+"");
						}
						popudialog_standard.getPopupWindow().dismiss();
					} catch (Exception e) {
					}
				}}, "标准模式");
			//保存自定义模式
			Button savemodebtn=(Button)findViewById(R.id.save_mode_btn);
			// Collects all 28 fields into a comma list with a trailing comma, treating empty, zero
			// or non-numeric text as 0, and passes it with its sum to CreateMode. Placed slots are
			// not skipped here. Example: 5 in slot 0 and 10 in slot 2 give "5,0,10,0,...,0," with
			// totalEggs 15.
			savemodebtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String eggs="";
					long totalEggs=0;
					for(int i=0;i<28;i++){
						String value="0";
						TextView tv=(TextView)findViewById(XY28Util.getsMyInvbeteggs_id(i));
						value=tv.getText().toString();
						if ((TextUtils.isEmpty(value) || "0".equals(value))
								|| !StringUtil.isNum(value)) {
							value = "0";
						}
						eggs+=value+",";
						totalEggs+=Long.valueOf(value);
					}
					Intent intent=new Intent();
					intent.setClass(InvestByManual.this, CreateMode.class);
					intent.putExtra("eggs", eggs);
					intent.putExtra("totalEggs", totalEggs);
					InvestByManual.this.startActivity(intent);
				}
			});
			
			// One listener serves the nine global multipliers, the bet button, the per-slot scale
			// buttons and the slot images; InvListener.onClick routes each click by view id.
			InvListener invlistener=new InvListener();
			//手动投注添加侦听
			Button invbtn1=(Button)findViewById(R.id.inv_beishu_btn_1);
			invbtn1.setOnClickListener(invlistener);
			Button invbtn2=(Button)findViewById(R.id.inv_beishu_btn_2);
			invbtn2.setOnClickListener(invlistener);
			Button invbtn3=(Button)findViewById(R.id.inv_beishu_btn_3);
			invbtn3.setOnClickListener(invlistener);
			Button invbtn4=(Button)findViewById(R.id.inv_beishu_btn_4);
			invbtn4.setOnClickListener(invlistener);
			Button invbtn5=(Button)findViewById(R.id.inv_beishu_btn_5);
			invbtn5.setOnClickListener(invlistener);
			Button invbtn6=(Button)findViewById(R.id.inv_beishu_btn_6);
			invbtn6.setOnClickListener(invlistener);
			Button invbtn7=(Button)findViewById(R.id.inv_beishu_btn_7);
			invbtn7.setOnClickListener(invlistener);
			Button invbtn8=(Button)findViewById(R.id.inv_beishu_btn_8);
			invbtn8.setOnClickListener(invlistener);
			Button invbtn9=(Button)findViewById(R.id.inv_beishu_btn_9);
			invbtn9.setOnClickListener(invlistener);
			//投注按钮
			Button inv_betting_btn=(Button)findViewById(R.id.inv_betting_btn);
			inv_betting_btn.setOnClickListener(invlistener);
			//单项倍数按钮
			for(int i=0;i<28;i++){
				TextView tv5=(TextView)findViewById(XY28Util.getsMyInvbeteggsBtn5_id(i));
				tv5.setOnClickListener(invlistener);
				TextView tv20=(TextView)findViewById(XY28Util.getsMyInvbeteggsBtn20_id(i));
				tv20.setOnClickListener(invlistener);
				TextView tv100=(TextView)findViewById(XY28Util.getsMyInvbeteggsBtn100_id(i));
				tv100.setOnClickListener(invlistener);
			}
			//快速添加
			for(int i=0;i<28;i++){
				ImageView iv=(ImageView)findViewById(XY28Util.getsMyInv_Numberimg_id(i));
				iv.setOnClickListener(invlistener);
			}
			//返回
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					InvestByManual.this.finish();
				}
				
			});
			//反选
			Button backselect_btn=(Button)findViewById(R.id.inv_backselect_btn);
			// Inverts the selection. An empty or "0" slot takes the value remembered from the last
			// invert, or INV_NUB[i] if none, and its memory resets to "0". A filled slot is
			// remembered and cleared. Example: a slot holding 30 becomes empty and stores 30, and
			// a second invert puts 30 back.
			backselect_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					long totalEggs=0;
					for(int i=0;i<28;i++){
						String value="0";
						TextView tv=(TextView)findViewById(XY28Util.getsMyInvbeteggs_id(i));
						value=tv.getText().toString();
						if (TextUtils.isEmpty(tv.getText()) || "0".equals(value)) {
							String valueback=inv_backselect_ieggs[i];
							if(TextUtils.isEmpty(valueback) || "0".equals(valueback))
								value=XY28Final.INV_NUB[i]+"";
							else
								value=valueback;
							tv.setText(value);
							inv_backselect_ieggs[i]="0";
						} else{
							inv_backselect_ieggs[i]=value;
							value = "0";
							tv.setText("");
						}
						totalEggs+=Long.valueOf(value);
					}
					// This total covers every slot left filled after the invert, counting each
					// restored value.
					title42_tv.setText(totalEggs+"");
				}
				
			});
			//清空
			Button clean_btn=(Button)findViewById(R.id.inv_clear_btn);
			// Empties all 28 fields and zeroes the total; inv_ieggs and the invert memory keep
			// their values.
			clean_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for(int i=0;i<28;i++){
						TextView tv=(TextView)findViewById(XY28Util.getsMyInvbeteggs_id(i));
						tv.setText("");
					}
					title42_tv.setText("0");
				}
				
			});
			//刷新赔率
			Button peilv_btn=(Button)findViewById(R.id.inv_peilv_btn);
			// The progress toast shown here is cancelled at the end of refreshodds's callback.
			peilv_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MyToast.showCustomProgress(InvestByManual.this);
					refreshodds();
				}
				
			});
			//title
		    TextView top_title=(TextView)findViewById(R.id.top_title);
		    setTextViewStyle(top_title);
		}else{
		   	// No login: open Login and finish, so this screen is removed instead of being left
		   	// half set up.
		   	Intent intent1=new Intent();
			intent1.setClass(InvestByManual.this, Login.class);
			InvestByManual.this.startActivity(intent1);
			InvestByManual.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the egg count in Data and the YEGGS value
		// that getUserInfo chains in are fresh before the bet check uses them.
		load_eggs_data();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick; the runnable reposts itself and would otherwise keep running
		// after the activity is gone.
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Routes clicks by view id: per-slot scale buttons go to setOneMyeggs, slot images to
	 * setOneMyeggsIMGI, the global multipliers to setMyeggs, and the bet button to the balance
	 * check and confirmation.
	 */
	class InvListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// Ids ending in _5_n, _20_n and _100_n scale slot n by 0.5, 2 and 10 respectively.
				case R.id.inv_mybeteggsbtn_5_0:setOneMyeggs(0,0.5);break;
				case R.id.inv_mybeteggsbtn_20_0:setOneMyeggs(0,2);break;
				case R.id.inv_mybeteggsbtn_100_0:setOneMyeggs(0,10);break;
				case R.id.inv_mybeteggsbtn_5_1:setOneMyeggs(1,0.5);break;
				case R.id.inv_mybeteggsbtn_20_1:setOneMyeggs(1,2);break;
				case R.id.inv_mybeteggsbtn_100_1:setOneMyeggs(1,10);break;
				case R.id.inv_mybeteggsbtn_5_2:setOneMyeggs(2,0.5);break;
				case R.id.inv_mybeteggsbtn_20_2:setOneMyeggs(2,2);break;
				case R.id.inv_mybeteggsbtn_100_2:setOneMyeggs(2,10);break;
				case R.id.inv_mybeteggsbtn_5_3:setOneMyeggs(3,0.5);break;
				case R.id.inv_mybeteggsbtn_20_3:setOneMyeggs(3,2);break;
				case R.id.inv_mybeteggsbtn_100_3:setOneMyeggs(3,10);break;
				case R.id.inv_mybeteggsbtn_5_4:setOneMyeggs(4,0.5);break;
				case R.id.inv_mybeteggsbtn_20_4:setOneMyeggs(4,2);break;
				case R.id.inv_mybeteggsbtn_100_4:setOneMyeggs(4,10);break;
				case R.id.inv_mybeteggsbtn_5_5:setOneMyeggs(5,0.5);break;
				case R.id.inv_mybeteggsbtn_20_5:setOneMyeggs(5,2);break;
				case R.id.inv_mybeteggsbtn_100_5:setOneMyeggs(5,10);break;
				case R.id.inv_mybeteggsbtn_5_6:setOneMyeggs(6,0.5);break;
				case R.id.inv_mybeteggsbtn_20_6:setOneMyeggs(6,2);break;
				case R.id.inv_mybeteggsbtn_100_6:setOneMyeggs(6,10);break;
				case R.id.inv_mybeteggsbtn_5_7:setOneMyeggs(7,0.5);break;
				case R.id.inv_mybeteggsbtn_20_7:setOneMyeggs(7,2);break;
				case R.id.inv_mybeteggsbtn_100_7:setOneMyeggs(7,10);break;
				case R.id.inv_mybeteggsbtn_5_8:setOneMyeggs(8,0.5);break;
				case R.id.inv_mybeteggsbtn_20_8:setOneMyeggs(8,2);break;
				case R.id.inv_mybeteggsbtn_100_8:setOneMyeggs(8,10);break;
				case R.id.inv_mybeteggsbtn_5_9:setOneMyeggs(9,0.5);break;
				case R.id.inv_mybeteggsbtn_20_9:setOneMyeggs(9,2);break;
				case R.id.inv_mybeteggsbtn_100_9:setOneMyeggs(9,10);break;
				case R.id.inv_mybeteggsbtn_5_10:setOneMyeggs(10,0.5);break;
				case R.id.inv_mybeteggsbtn_20_10:setOneMyeggs(10,2);break;
				case R.id.inv_mybeteggsbtn_100_10:setOneMyeggs(10,10);break;
				case R.id.inv_mybeteggsbtn_5_11:setOneMyeggs(11,0.5);break;
				case R.id.inv_mybeteggsbtn_20_11:setOneMyeggs(11,2);break;
				case R.id.inv_mybeteggsbtn_100_11:setOneMyeggs(11,10);break;
				case R.id.inv_mybeteggsbtn_5_12:setOneMyeggs(12,0.5);break;
				case R.id.inv_mybeteggsbtn_20_12:setOneMyeggs(12,2);break;
				case R.id.inv_mybeteggsbtn_100_12:setOneMyeggs(12,10);break;
				case R.id.inv_mybeteggsbtn_5_13:setOneMyeggs(13,0.5);break;
				case R.id.inv_mybeteggsbtn_20_13:setOneMyeggs(13,2);break;
				case R.id.inv_mybeteggsbtn_100_13:setOneMyeggs(13,10);break;
				case R.id.inv_mybeteggsbtn_5_14:setOneMyeggs(14,0.5);break;
				case R.id.inv_mybeteggsbtn_20_14:setOneMyeggs(14,2);break;
				case R.id.inv_mybeteggsbtn_100_14:setOneMyeggs(14,10);break;
				case R.id.inv_mybeteggsbtn_5_15:setOneMyeggs(15,0.5);break;
				case R.id.inv_mybeteggsbtn_20_15:setOneMyeggs(15,2);break;
				case R.id.inv_mybeteggsbtn_100_15:setOneMyeggs(15,10);break;
				case R.id.inv_mybeteggsbtn_5_16:setOneMyeggs(16,0.5);break;
				case R.id.inv_mybeteggsbtn_20_16:setOneMyeggs(16,2);break;
				case R.id.inv_mybeteggsbtn_100_16:setOneMyeggs(16,10);break;
				case R.id.inv_mybeteggsbtn_5_17:setOneMyeggs(17,0.5);break;
				case R.id.inv_mybeteggsbtn_20_17:setOneMyeggs(17,2);break;
				case R.id.inv_mybeteggsbtn_100_17:setOneMyeggs(17,10);break;
				case R.id.inv_mybeteggsbtn_5_18:setOneMyeggs(18,0.5);break;
				case R.id.inv_mybeteggsbtn_20_18:setOneMyeggs(18,2);break;
				case R.id.inv_mybeteggsbtn_100_18:setOneMyeggs(18,10);break;
				case R.id.inv_mybeteggsbtn_5_19:setOneMyeggs(19,0.5);break;
				case R.id.inv_mybeteggsbtn_20_19:setOneMyeggs(19,2);break;
				case R.id.inv_mybeteggsbtn_100_19:setOneMyeggs(19,10);break;
				case R.id.inv_mybeteggsbtn_5_20:setOneMyeggs(20,0.5);break;
				case R.id.inv_mybeteggsbtn_20_20:setOneMyeggs(20,2);break;
				case R.id.inv_mybeteggsbtn_100_20:setOneMyeggs(20,10);break;
				case R.id.inv_mybeteggsbtn_5_21:setOneMyeggs(21,0.5);break;
				case R.id.inv_mybeteggsbtn_20_21:setOneMyeggs(21,2);break;
				case R.id.inv_mybeteggsbtn_100_21:setOneMyeggs(21,10);break;
				case R.id.inv_mybeteggsbtn_5_22:setOneMyeggs(22,0.5);break;
				case R.id.inv_mybeteggsbtn_20_22:setOneMyeggs(22,2);break;
				case R.id.inv_mybeteggsbtn_100_22:setOneMyeggs(22,10);break;
				case R.id.inv_mybeteggsbtn_5_23:setOneMyeggs(23,0.5);break;
				case R.id.inv_mybeteggsbtn_20_23:setOneMyeggs(23,2);break;
				case R.id.inv_mybeteggsbtn_100_23:setOneMyeggs(23,10);break;
				case R.id.inv_mybeteggsbtn_5_24:setOneMyeggs(24,0.5);break;
				case R.id.inv_mybeteggsbtn_20_24:setOneMyeggs(24,2);break;
				case R.id.inv_mybeteggsbtn_100_24:setOneMyeggs(24,10);break;
				case R.id.inv_mybeteggsbtn_5_25:setOneMyeggs(25,0.5);break;
				case R.id.inv_mybeteggsbtn_20_25:setOneMyeggs(25,2);break;
				case R.id.inv_mybeteggsbtn_100_25:setOneMyeggs(25,10);break;
				case R.id.inv_mybeteggsbtn_5_26:setOneMyeggs(26,0.5);break;
				case R.id.inv_mybeteggsbtn_20_26:setOneMyeggs(26,2);break;
				case R.id.inv_mybeteggsbtn_100_26:setOneMyeggs(26,10);break;
				case R.id.inv_mybeteggsbtn_5_27:setOneMyeggs(27,0.5);break;
				case R.id.inv_mybeteggsbtn_20_27:setOneMyeggs(27,2);break;
				case R.id.inv_mybeteggsbtn_100_27:setOneMyeggs(27,10);break;
				
				// Each slot image id maps to the toggle for the slot with the same index.
				case R.id.inv_numberimg_0:setOneMyeggsIMGI(0);break;
				case R.id.inv_numberimg_1:setOneMyeggsIMGI(1);break;
				case R.id.inv_numberimg_2:setOneMyeggsIMGI(2);break;
				case R.id.inv_numberimg_3:setOneMyeggsIMGI(3);break;
				case R.id.inv_numberimg_4:setOneMyeggsIMGI(4);break;
				case R.id.inv_numberimg_5:setOneMyeggsIMGI(5);break;
				case R.id.inv_numberimg_6:setOneMyeggsIMGI(6);break;
				case R.id.inv_numberimg_7:setOneMyeggsIMGI(7);break;
				case R.id.inv_numberimg_8:setOneMyeggsIMGI(8);break;
				case R.id.inv_numberimg_9:setOneMyeggsIMGI(9);break;
				case R.id.inv_numberimg_10:setOneMyeggsIMGI(10);break;
				case R.id.inv_numberimg_11:setOneMyeggsIMGI(11);break;
				case R.id.inv_numberimg_12:setOneMyeggsIMGI(12);break;
				case R.id.inv_numberimg_13:setOneMyeggsIMGI(13);break;
				case R.id.inv_numberimg_14:setOneMyeggsIMGI(14);break;
				case R.id.inv_numberimg_15:setOneMyeggsIMGI(15);break;
				case R.id.inv_numberimg_16:setOneMyeggsIMGI(16);break;
				case R.id.inv_numberimg_17:setOneMyeggsIMGI(17);break;
				case R.id.inv_numberimg_18:setOneMyeggsIMGI(18);break;
				case R.id.inv_numberimg_19:setOneMyeggsIMGI(19);break;
				case R.id.inv_numberimg_20:setOneMyeggsIMGI(20);break;
				case R.id.inv_numberimg_21:setOneMyeggsIMGI(21);break;
				case R.id.inv_numberimg_22:setOneMyeggsIMGI(22);break;
				case R.id.inv_numberimg_23:setOneMyeggsIMGI(23);break;
				case R.id.inv_numberimg_24:setOneMyeggsIMGI(24);break;
				case R.id.inv_numberimg_25:setOneMyeggsIMGI(25);break;
				case R.id.inv_numberimg_26:setOneMyeggsIMGI(26);break;
				case R.id.inv_numberimg_27:setOneMyeggsIMGI(27);break;
				
				// Example with button 1 (factor 0.1): a stake of 25 becomes floor(2.5) = 2, and a
				// stake of 5 becomes 0, which is written back as "0".
				case R.id.inv_beishu_btn_1:setMyeggs(0.1);break;
				case R.id.inv_beishu_btn_2:setMyeggs(0.5);break;
				case R.id.inv_beishu_btn_3:setMyeggs(0.8);break;
				case R.id.inv_beishu_btn_4:setMyeggs(1.2);break;
				case R.id.inv_beishu_btn_5:setMyeggs(1.5);break;
				case R.id.inv_beishu_btn_6:setMyeggs(2.0);break;
				case R.id.inv_beishu_btn_7:setMyeggs(10);break;
				case R.id.inv_beishu_btn_8:setMyeggs(50);break;
				case R.id.inv_beishu_btn_9:setMyeggs(100);break;
				case R.id.inv_betting_btn://投注
					// The sum uses the same rules as invBetting's payload: placed, empty, zero and
					// non-numeric slots count 0. That keeps the confirmed figure equal to the
					// totaleggs sent.
					if(isInvest){
						long totalEggs=0;
						for(int i=0;i<28;i++){
							String value="0";
							TextView tv=(TextView)findViewById(XY28Util.getsMyInvbeteggs_id(i));
							value=tv.getText().toString();
							if (TextUtils.isEmpty(value) || "0".equals(value) || Long.valueOf(inv_ieggs[i])>0 || !StringUtil.isNum(value)) {
								value = "0";
							}
							totalEggs+=Long.valueOf(value);
						}
						// A positive YEGGS value in Data sends every shortfall to EXCHANGE_URL.
						// Otherwise an empty balance points to "tab_2". Each alert breaks out of
						// the switch, so no confirmation is shown.
						if(Data.getYeggs()>0.0){
							// The zero-balance case is tested before the shortfall, so an empty
							// balance gets its own message even when the total is also 0.
							if(Data.getGoldeggs()==0){
								Notice.Alert(InvestByManual.this,"友情提示","您的金蛋还不够，需要兑换更多金蛋才能玩哦！","兑换金蛋","取消",EXCHANGE_URL);
								break;
							}else if(Data.getGoldeggs()<totalEggs){
								Notice.Alert(InvestByManual.this,"友情提示","您的金蛋还不够参与投注，需要兑换更多的金蛋才能玩哦！","兑换金蛋","重新投注",EXCHANGE_URL);
								break;
							}
						}else{
							if(Data.getGoldeggs()==0){
								Notice.Alert(InvestByManual.this,"友情提示","请先去快速任务赚取足够的收入，兑换金蛋就可以玩了！","马上赚钱","取消","tab_2");
								break;
							}else if(Data.getGoldeggs()<totalEggs){
								Notice.Alert(InvestByManual.this,"友情提示","您的金蛋还不够参与投注，需要兑换更多的金蛋才能玩哦！","兑换金蛋","重新投注",EXCHANGE_URL);
								break;
							}
						}
						// The title shows the total through toMoneyString; only the positive
						// button calls invBetting, and the negative button just closes.
						AlertDialog.Builder builder = new AlertDialog.Builder(InvestByManual.this);
						builder.setTitle("确认要投注吗？这将扣除你"+ StringUtil.toMoneyString(totalEggs+"")+"金蛋");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 invBetting();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.show();
					}else{
						// After the countdown has ended, the bet button only shows the closed
						// notice.
						AlertDialog.Builder builder = new AlertDialog.Builder(InvestByManual.this);
						builder.setTitle("投注已截止");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.show();
					}
										
				break;
			}
		}
		/**
		 * Toggles slot n: any text, even "0", is cleared, and an empty field gets INV_NUB[n]. The
		 * displayed total is then recomputed from all the fields.
		 */
		private void setOneMyeggsIMGI(int n){
			EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(n));
			String value=et.getText().toString();
			if(!TextUtils.isEmpty(value)){
				value="";
				et.setText(value);
			}else{
				value=XY28Final.INV_NUB[n]+"";
				et.setText(value);
			}
			setAllMyeggs();
		}
		/**
		 * Scales slot n by bs and rounds down, but only for numeric text in a slot with no placed
		 * stake. A result above 999999999 is dropped, leaving the field and total unchanged.
		 * Example: 15 × 0.5 gives floor(7.5) = 7; 7 × 10 gives 70.
		 */
		private void setOneMyeggs(int n,double bs){
			EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(n));
			String value=et.getText().toString();
			if (!TextUtils.isEmpty(value) && StringUtil.isNum(value)) {
				if(Long.valueOf(inv_ieggs[n])==0){
					long tv_eggs=(long) Math.floor(Long.valueOf(value)*bs);
					if(tv_eggs<=999999999){
						value=tv_eggs+"";
						et.setText(value);
						setAllMyeggs();
					}
				}
			}
		}
		/**
		 * Rebuilds the displayed total from the fields, skipping empty, zero, non-numeric and
		 * placed slots.
		 */
		private void setAllMyeggs(){
			long allinveggs=0;
			for(int i=0;i<28;i++){
				EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
				String value=et.getText().toString();
				if(!TextUtils.isEmpty(value) && !"0".equals(value) && StringUtil.isNum(value)){
					if(Long.valueOf(inv_ieggs[i])<=0){
						allinveggs+=Long.valueOf(value);
					}
				}
			}
			title42_tv.setText(allinveggs+"");
		}
	}
	/**
	 * Scales every new stake by bs, rounding down, and rebuilds the total from the scaled values.
	 * Empty, zero or non-numeric fields stay as they are. Placed slots with text are disabled and
	 * skipped. A scaled value above 999999999 leaves that field unchanged and out of the total.
	 */
	private void setMyeggs(double bs){
		long allinveggs=0;
		for(int i=0;i<28;i++){
			String value="0";
			long tv_eggs=0;
			EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
			value=et.getText().toString();
			if (TextUtils.isEmpty(value) || "0".equals(value) || !StringUtil.isNum(value)){
				value="0";
			}else{
				if(Long.valueOf(inv_ieggs[i])>0){
					et.setEnabled(false);
				}else{
					tv_eggs=(long) Math.floor(Long.valueOf(value)*bs);
					if(tv_eggs<=999999999){
						allinveggs+=tv_eggs;
						et.setText(tv_eggs+"");
					}
				}
			}	
		}
		title42_tv.setText(allinveggs+"");
	}
	/**
	 * Loads the balance, round state and custom modes. The progress toast shown before the request
	 * is cancelled after the callback's try block, whatever the status and even if parsing throws.
	 */
	private void load_getinvestInfo() {
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(InvestByManual.this);
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The request string carries volume raw, while the keycode string URI-encodes it
				// before salting and hashing; if MD5 throws, the request goes out without a
				// keycode parameter.
				String prarmstring=getPubParam()+"&volume="+volume;
				String keycode=getPubParamKeyCode()+"&volume="+Uri.encode(volume,"UTF-8");
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,UrlFinal.GETINVESTINFO_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try{
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					// Status "0" fills the screen, "-8" clears the stored login and opens Login,
					// and any other status toasts the server's msg.
					if("0".equals(status)){
						try {
							TextView myeggs_view=(TextView)findViewById(R.id.my_eggsnum_inv);
							String myeggs=jsonobject.getString("eggs");
							myeggs_view.setText(StringUtil.toMoneyString(myeggs));
						} catch (Exception e1) {
						}
						try {
							String mycash=jsonobject.getString("cash");
							TextView my_cash_view=(TextView)findViewById(R.id.my_cashnum_inv);
							my_cash_view.setText(StringUtil.toMoneyString(mycash));
						} catch (Exception e) {
						}
						// volumeInfo is a nested JSON string. isOpen "0" keeps this screen and
						// fills it; any other value opens MainActivity on TAB_ShowBetting with the
						// returned number and finishes here.
						String volumeInfo=jsonobject.getString("volumeInfo");
						JSONObject jsonobject_v=JsonUtil.JsonStringFormat(volumeInfo);
						String isOpen= jsonobject_v.getString("isOpen");
						if("0".equals(isOpen)){
							String isInvest=jsonobject_v.getString("isInvest");
							String investEggs=jsonobject_v.getString("investEggs");
							// When isInvest is "1", investEggs replaces inv_ieggs, and each slot
							// with a positive placed stake is disabled and shows it. A list
							// shorter than 28 throws in the loop, and the outer catch then skips
							// the rest of this callback.
							if("1".equals(isInvest)){
								inv_ieggs=investEggs.split(",");
								for(int i=0;i<28;i++){
									EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
									if(Long.valueOf(inv_ieggs[i])>0){
										et.setEnabled(false);
										et.setText(inv_ieggs[i]);
									}
								}
							}
							String title12=jsonobject_v.getString("lresult");
							String title13=jsonobject_v.getString("tmoney");
							String title34=jsonobject_v.getString("number");
							String title33=jsonobject_v.getString("sumperson");
							// teggs is shown in title42_tv at first; the stake buttons later
							// overwrite it with the new-stake total.
							String title42=jsonobject_v.getString("teggs");
							title12_tv.setText(title12);
							title13_tv.setText(StringUtil.toMoneyString(title13));
							title34_tv.setText(StringUtil.toMoneyString(title34));
							title33_tv.setText(StringUtil.toMoneyString(title33));
							title42_tv.setText(StringUtil.toMoneyString(title42));
							// The timer starts only on this open-round path, with its first tick
							// one second after the data arrives.
							countdown=jsonobject_v.getInt("countDown");
							handler.postDelayed(runnable, 1000); 
						}else{
							int number=jsonobject_v.getInt("number");
							Intent intent=new Intent();
							intent.setClass(InvestByManual.this, MainActivity.class);
							intent.putExtra("tab", TAB.TAB_ShowBetting);
							intent.putExtra("number", number);
							InvestByManual.this.startActivity(intent);
							InvestByManual.this.finish();
						}
						String selfModeList=jsonobject.getString("selfModeList");
						JSONArray jsonarray=JsonUtil.JsonListFormat(selfModeList);
						// CUSTOM_MODES gets one row per mode. The name list is one longer, and its
						// last entry is the cancel label, so its position equals CUSTOM_COUNT and
						// only dismisses. A null array leaves the custom button without a popup.
						if(jsonarray!=null){
							CUSTOM_COUNT=jsonarray.length();
							CUSTOM_MODES=new String[CUSTOM_COUNT][28];
							String[] CUSTOM_MODE_NAMES=new String[CUSTOM_COUNT+1];
							for(int i=0;i<CUSTOM_COUNT;i++){
								JSONObject temp = (JSONObject) jsonarray.get(i);
								CUSTOM_MODE_NAMES[i]=temp.getString("name");
								CUSTOM_MODES[i]=temp.getString("eggs").split(",");
							}
							CUSTOM_MODE_NAMES[jsonarray.length()]="取消";
							//自定义模式
							Button cmodebtn=(Button)findViewById(R.id.custom_mode_btn);
							popudialog_custom=new ModePopupWindowDialog(InvestByManual.this,500,cmodebtn);
							popudialog_custom.create(CUSTOM_MODE_NAMES, new OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									try {
										// Applies custom mode position to every unplaced slot:
										// positive values are written and summed, and zero or
										// negative values clear the field. Example: a row starting
										// "10,0,5" writes 10, clears slot 1 and writes 5. A row
										// shorter than 28 throws, and the catch then skips the
										// dismiss.
										if(position<CUSTOM_COUNT){
											long allinveggs=0;
											for(int i=0;i<28;i++){
												if(Long.valueOf(inv_ieggs[i])<=0){
													String value=CUSTOM_MODES[position][i];
													EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
													if(Long.valueOf(value)>0){
														allinveggs+=Long.valueOf(value);
													}else{
														value="";
													}
													et.setText(value);
												}
											}
											title42_tv.setText(allinveggs+"");
										}
										popudialog_custom.getPopupWindow().dismiss();
									} catch (Exception e) {
									}
								}}, "自定义模式");
						}
					}else if("-8".equals(status)){
						// Clears the stored login and opens Login; unlike the other requests, this
						// path does not finish the screen.
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,Login.class);
						InvestByManual.this.startActivity(intent);
					}else{
						String msg=jsonobject.getString("msg");
						MyToast.Show(InvestByManual.this, msg, Toast.LENGTH_SHORT, 0, 100);
					}
				} catch (Exception e) {
				}
				MyToast.Cancel();
			}
		});
	}
	//历史记录
	private void load_lastinvest_mode() {
		// Fetches the last bet's stake list and writes each positive value into an unplaced slot.
		// Slots whose value is zero or less keep their current text, yet the total counts only the
		// written values. No progress toast is shown, and any failure is dropped silently.
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring=getPubParam();
				String keycode=getPubParamKeyCode();
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,UrlFinal.GETLASTINVESTMODE_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						String lastInvestMode=jsonobject.getString("lastInvestMode");
						String[] lims=lastInvestMode.split(",");
						long allinveggs=0;
						for(int i=0;i<28;i++){
							EditText et=(EditText)findViewById(XY28Util.getsMyInvbeteggs_id(i));
							if(Long.valueOf(inv_ieggs[i])<=0){
								if(Long.valueOf(lims[i])>0){
									et.setText(lims[i]);
									allinveggs+=Integer.valueOf(lims[i]);
								}
							}
						}
						title42_tv.setText(allinveggs+"");
					}else if("-8".equals(status)){
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,Login.class);
						InvestByManual.this.startActivity(intent);
						InvestByManual.this.finish();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	// 加载金蛋数据
	private void load_eggs_data() {
		// Fetches the egg and cash balances, stores the egg count in Data for the bet check, then
		// chains getUserInfo so YEGGS is also current.
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring=getPubParam();
				String keycode=getPubParamKeyCode();
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,UrlFinal.GETEGGSINFO_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						try {
							String myeggs=jsonobject.getString("eggs");
							myeggs=StringUtil.toMoneyString(myeggs);
							// Parses the raw eggs string rather than the formatted one; if parsing
							// fails, only this block is skipped and cash still loads.
							Data.setGoldeggs(Long.valueOf(jsonobject.getString("eggs")));
							TextView myeggs_view=(TextView)findViewById(R.id.my_eggsnum);
							myeggs_view.setText(myeggs);
						} catch (Exception e1) {
						}
						try {
							String mycash=jsonobject.getString("cash");
							mycash=StringUtil.toMoneyString(mycash);
							TextView my_cash_view=(TextView)findViewById(R.id.my_cashnum);
							my_cash_view.setText(StringUtil.toMoneyString(mycash));
						} catch (Exception e) {
						}
						
						// Called only after a successful balance load, so YEGGS and the egg count
						// are refreshed together.
						getUserInfo();
					}else if("-8".equals(status)){
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,Login.class);
						InvestByManual.this.startActivity(intent);
						InvestByManual.this.finish();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/*
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Reads the first entry of items and stores its ISMOBILE and YEGGS values in Data; a null
		// or empty list leaves Data unchanged.
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring=getPubParam();
				String keycode=getPubParamKeyCode();
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						String items=jsonobject.getString("items");
						JSONArray jsonarray=JsonUtil.JsonListFormat(items);
						if(jsonarray != null && jsonarray.length() > 0){
							JSONObject item = (JSONObject) jsonarray.get(0);
							int ISMOBILE=item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);
							String yeggs= item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Fetches 28 comma-separated odds and writes them into the per-slot odds views. lid goes only
	 * into the request string, not into the hashed keycode string. The progress toast the odds
	 * button shows is cancelled at the end.
	 */
	private void refreshodds() {
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring=getPubParam()+"&lid="+lid;
				String keycode=getPubParamKeyCode();
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring,UrlFinal.REFRESHADDO_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					if("0".equals(status)){
						String oddsstr=jsonobject.getString("odds");
						if(!TextUtils.isEmpty(oddsstr)){
							// If the odds list has fewer than 28 entries, the loop throws partway
							// and earlier slots keep the new odds. An empty odds string leaves all
							// views as they were.
							String[] odds=oddsstr.split(",");
							for(int i=0;i<28;i++){
								TextView tv=(TextView)findViewById(XY28Util.getsMyPeilv_id(i));
								tv.setText(odds[i]);
							}
						}
					}else if("-8".equals(status)){
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,Login.class);
						InvestByManual.this.startActivity(intent);
						InvestByManual.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyToast.Cancel();
			}
		});
	}
	/*
	 * 手动投注
	 */
	private void invBetting() {
		// Sends the bet by POST. The progress toast is shown before the request and cancelled as
		// soon as the response arrives, before parsing.
		super.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				MyToast.showCustomProgress(InvestByManual.this);
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Builds the same stake list the bet button summed: placed, empty, zero or
				// non-numeric slots become 0, and each value is followed by a comma. Example: 10
				// in slot 3 and 20 in slot 5 give "0,0,0,10,0,20,0,...,0," with totaleggs 30.
				String eggs="";
				long totalEggs=0;
				for(int i=0;i<28;i++){
					String value="0";
					TextView tv=(TextView)findViewById(XY28Util.getsMyInvbeteggs_id(i));
					value=tv.getText().toString();
					if ((TextUtils.isEmpty(value) || "0".equals(value) || Long.valueOf(inv_ieggs[i])>0) || !StringUtil.isNum(value)) {
						value = "0";
					}
					eggs+=value+",";
					totalEggs+=Long.valueOf(value);
				}
				// These parameters are built directly rather than through getPubParam: t=2,
				// version, credentials, round, stakes and total. The keycode string repeats them
				// in the same order, URI-encoded, before the salt is added.
				String prarmstring="t=2&v="+versionName+"&userid="+userid+"&token="+token
										+"&volume="+volume+"&eggs="+eggs+"&totaleggs="+totalEggs;
				String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")
							+"&volume="+Uri.encode(volume,"UTF-8")+"&eggs="+Uri.encode(eggs,"UTF-8")
							+"&totaleggs="+Uri.encode(totalEggs+"","UTF-8");
				try {
					keycode=PCMd5.MD5(keycode+KEYCODE_SALT);
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) {
				}
				return UrlUtil.postURL(prarmstring,UrlFinal.INCESTBYMANUAL_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				MyToast.Cancel();
				try {
					JSONObject jsonobject = JsonUtil.JsonStringFormat(pCallbackValue);
					String status=jsonobject.getString("status");
					// Success toasts, returns to MainActivity on the "xy28" tab and finishes. Any
					// other non-logout status toasts the server's msg and leaves the stakes in
					// place for another try.
					if("0".equals(status)){
						MyToast.Show(InvestByManual.this, "投注成功",
								Toast.LENGTH_SHORT, 0, 100);
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,MainActivity.class);
						intent.putExtra("tab", "xy28");
						InvestByManual.this.startActivity(intent);
						InvestByManual.this.finish();
					}else if("-8".equals(status)){
						CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", MODE_PRIVATE));
						Intent intent=new Intent();
						intent.setClass(InvestByManual.this,Login.class);
						InvestByManual.this.startActivity(intent);
						InvestByManual.this.finish();
					}else{
						String msg=jsonobject.getString("msg");
						MyToast.Show(InvestByManual.this, msg,
								Toast.LENGTH_SHORT, 0, 100);
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
