/*
 * Edits a saved pattern of 28 numeric amount cells, opened with the pattern's id, name,
 * comma-separated amounts and two linked ids in the Intent. onCreate checks the stored login,
 * fills the cells and the header total from the Intent, and wires the per-cell ×0.5/×2/×10 buttons
 * and two preset popups that rewrite the whole grid. The overflow menu from showWindow saves over
 * the pattern (updateMode), saves a copy under a new name through the dialog from onCreateDialog
 * (createMode), or deletes it (deleteMode). The save paths first store the name and a 28-value
 * amounts string in modename and modeeggs, which the request code then reads, so that assignment
 * must come first. Each request carries an MD5 keycode, and each reply is handled by its status
 * code.
 */
package com.yt.pcdd_android.activity.xy28;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.common.XY28Final;
import com.yt.pcdd_android.common.XY28Util;
import com.yt.pcdd_android.controls.ModePopupWindowDialog;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.StringUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

public class CustomModeEdit extends BaseActivity {
	
	/**
	 * Built on the first showWindow call and reused afterwards; null until the menu is first
	 * opened.
	 */
	private PopupWindow popupWindow;
	private String userid;
	private String token;
	private String modeid;
	/**
	 * Assigned by the save paths just before updateMode or createMode is called; the request code
	 * reads these fields instead of the views.
	 */
	private String modename;
	/**
	 * All 28 cell values joined with a trailing comma, e.g. "0,5,0,...,0,", where empty or
	 * non-numeric cells are written as 0.
	 */
	private String modeeggs;
	/**
	 * Taken from the Intent unchanged and sent only by updateMode.
	 */
	private String winModeid;
	private String loseModeid;
	private ListView lv_group;
	private View view;
	/**
	 * Amounts from the Intent split on commas and indexed 0-27, so the Intent string needs at
	 * least 28 entries. It is set only when the Intent carries an id, a name and amounts, which is
	 * also the only case where InvListener is attached, so its reads of this array come after the
	 * assignment.
	 */
	private String[] inv_ieggs;
	private ModePopupWindowDialog popudialog_standard = null;//标准模板弹出模式框
	private ModePopupWindowDialog popudialog_invmul =null;// 玩法转换弹出模式框
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         SysApplication.getInstance().addActivity(this);
         setContentView(R.layout.custommodeedit);
         // Without a stored login the activity opens Login and finishes, and none of the views
         // below are wired.
         if(CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0))==false){
        	 Intent intent = new Intent();  
             intent.setClass(this, Login.class);  
             startActivity(intent);  
             finish();
         }else{
	         // Userid and token fall back to empty strings; both go into every request and its
	         // keycode.
	         SharedPreferences mSharedPreferences = getSharedPreferences("PCDD_LOGIN_USER", 0);
	         userid=mSharedPreferences.getString("userid","");
	         token=mSharedPreferences.getString("token","");
         
	         modeid = getIntent().getStringExtra("modeid");
	         String name = getIntent().getStringExtra("name");
	         String eggs = getIntent().getStringExtra("eggs");
	         winModeid = getIntent().getStringExtra("winModeid");
	         loseModeid = getIntent().getStringExtra("loseModeid");
	         
	         InvListener invlistener=new InvListener();
	         // All three extras must be non-empty to prefill. Otherwise the cells stay blank and
	         // the per-cell buttons get no listener, while the presets and the menu still work.
	         if(!TextUtils.isEmpty(modeid) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(eggs)){
	        	 inv_ieggs=eggs.split(",");
	        	 long totaleggs=0l;
	        	 for(int i=0;i<28;i++){
	        		 EditText et=(EditText) findViewById(XY28Util.getsMyInvbeteggs_id(i));
	        		 // Only positive amounts are shown and summed, and a 0 leaves its cell empty.
	        		 // E.g. "0,10,25,0,..." shows blank, 10, 25, blank and starts the total at 35.
	        		 if(Long.valueOf(inv_ieggs[i])>0){
	        			 et.setText(inv_ieggs[i]);
	        			 totaleggs += Long.valueOf(inv_ieggs[i]);
	        		 }
	        		 // Each cell has three buttons, and one shared InvListener tells them apart by
	        		 // view id.
	        		 TextView tv5=(TextView) findViewById(XY28Util.getsMyInvbeteggsBtn5_id(i));
	        		 tv5.setOnClickListener(invlistener);
	        		 TextView tv20=(TextView) findViewById(XY28Util.getsMyInvbeteggsBtn20_id(i));
	        		 tv20.setOnClickListener(invlistener);
	        		 TextView tv100=(TextView) findViewById(XY28Util.getsMyInvbeteggsBtn100_id(i));
	        		 tv100.setOnClickListener(invlistener);
		         }
	        	 
	        	 TextView tv_name=(TextView) findViewById(R.id.mode_name);
	        	 TextView tv_eggs=(TextView) findViewById(R.id.mode_eggs);
	        	 tv_name.setText(name);
	        	 tv_eggs.setText(totaleggs+"");
	         }
	         
	         ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
	         btn_back.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
	         });
	         
	         ImageView morebtn = (ImageView) findViewById(R.id.mode_operating);
	         morebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showWindow(v);
				}
	         });
	         
	 		//XY28 标准模板按钮
	 		Button smodebtn = (Button) findViewById(R.id.standard_mode_btn);
	 		popudialog_standard = new ModePopupWindowDialog(this,500,smodebtn);
	 		popudialog_standard.create(XY28Final.STANDARD_MODE_NAMES,new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	            	try{
	            		// A position past STANDARD_MODES only closes the popup and leaves the grid
	            		// as it is.
	            		if(position<XY28Final.STANDARD_MODES.length){
	            			//动态设置值
	            			long allinveggs=0;
	            			for(int i=0;i<28;i++){
	        	    			EditText et=(EditText) findViewById(XY28Util.getsMyInvbeteggs_id(i));
	        	    			String value="";
	        	    			// A cell gets INV_NUB[i] when i is listed in the chosen preset and
	        	    			// is cleared otherwise. The preset therefore replaces the whole
	        	    			// grid, and the total is the sum of INV_NUB over the listed cells.
	        	    			for(int j=0;j<XY28Final.STANDARD_MODES[position].length;j++){
	        	    				if(i==XY28Final.STANDARD_MODES[position][j]){
	        	    					value=XY28Final.INV_NUB[i]+"";
	        	    					allinveggs+=Integer.valueOf(value);
	        	    				}
	        	    			} 
	        	    			et.setText(value);
	        	    		}
	            			TextView tv=(TextView) findViewById(R.id.mode_eggs);
	        	    		tv.setText(allinveggs+"");
	            		}
	            		// The popup is dismissed only when nothing above threw; an exception is
	            		// swallowed and the popup stays open.
	            		popudialog_standard.getPopupWindow().dismiss();
	            	}catch(Exception e){}
	            } 
			},"选择模式");
	 		
	 		
	 		Button invmulbtn = (Button) findViewById(R.id.custom_mode_btn);
	 		popudialog_invmul = new ModePopupWindowDialog(this,500,invmulbtn);
	 		popudialog_invmul.create(XY28Final.INV_MulTIPLE_NAMES,new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	            	try{
	            		// The last name entry has no multiplier applied, and picking it only
	            		// dismisses the popup.
	            		int total=XY28Final.INV_MulTIPLE_NAMES.length-1;
	            		if(position<total){
	                		double inv_bs=XY28Final.INV_MulTIPLE_VALUES[position];
	                		long allinveggs=0;
	        				for(int i=0;i<28;i++){
	        					EditText et=(EditText) findViewById(XY28Util.getsMyInvbeteggs_id(i));
	        					String value=et.getText().toString();
	        					// Empty, 0 or non-numeric cells are left as they are and add
	        					// nothing to the total.
	        					if(!TextUtils.isEmpty(value) && !"0".equals(value) && StringUtil.isNum(value)){
	        						// The product is rounded down, e.g. 15 with a factor of 0.5
	        						// gives floor(7.5) = 7.
	        						long tv_eggs=(long)Math.floor(Long.valueOf(value)*inv_bs);
		        					// A result above 999999999 leaves that cell unchanged and also
		        					// leaves it out of the total shown.
		        					if(tv_eggs<=999999999){
		        						allinveggs+=tv_eggs;
		        						et.setText(tv_eggs+"");
		        					}
	        					}
	        				}
	        				TextView tv=(TextView) findViewById(R.id.mode_eggs);
	        				tv.setText(allinveggs+"");
	                	}
	            		popudialog_invmul.getPopupWindow().dismiss();
	            	}catch(Exception e){}
	            } 
			},"选择倍数");
	 		
			TextView top_title = (TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
         }
		
     }
	 
	 /**
	  * Popup Window
	  * 
	  * @param parent
	  */
	 private void showWindow(View parent){		 
				// Menu entries by position: 0 saves over this pattern, 1 asks for a name and saves
				// a new one, 2 deletes. The switch below relies on this order.
				String[] list={"保存","另存为...","删除"};
				if (popupWindow == null) { // 说明没有弹出窗口创建过
					LayoutInflater layoutInflater = (LayoutInflater) 
					getSystemService(LAYOUT_INFLATER_SERVICE);
					view = layoutInflater.inflate(R.layout.popupwindow_listview, null);
					lv_group = (ListView) view.findViewById(R.id.custom_lvGroup);
					ImageView iv_jt_right = (ImageView) view.findViewById(R.id.popu_jt_right);
					iv_jt_right.setVisibility(View.VISIBLE);
					//绑定Adapter
					ModeAdapter groupAdapter = new ModeAdapter(this,list);
					lv_group.setAdapter(groupAdapter);
					WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					// The menu takes a third of the screen's width and height.
					int width = windowManager.getDefaultDisplay().getWidth()/3;
					int height = windowManager.getDefaultDisplay().getHeight()/3;
					popupWindow = new PopupWindow(view,width,height);
			}
			// 使其聚集
			popupWindow.setFocusable(true); 
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置好参数之后再show
			popupWindow.showAsDropDown(parent,0,0);
			// The item listener is set again on every call, replacing the one from the previous
			// showing on the same ListView.
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					switch(position){
						case 0:{
							TextView tv_name=(TextView) findViewById(R.id.mode_name);
							modename=tv_name.getText().toString();
							// An empty name returns before the dismiss at the end, so the menu
							// stays open. An out-of-range total breaks instead, and the menu
							// closes.
							if(TextUtils.isEmpty(modename)){
								MyToast.Show(CustomModeEdit.this, "请填写模式名称");
								return;
							}
							modeeggs="";
							long allinveggs=0l;
							// Builds modeeggs and the sum from all 28 cells. The dialog's OK
							// handler repeats this loop, so the two must be kept alike.
							for(int i=0;i<28;i++){
								TextView tv=(TextView) findViewById(XY28Util.getsMyInvbeteggs_id(i));
								String value=tv.getText().toString();
								if(TextUtils.isEmpty(value) || !StringUtil.isNum(value)){
									value="0";
								}
								modeeggs+=value+",";
								allinveggs+=Integer.valueOf(value);
							}
							// The sum must lie between 1 and 100000000 inclusive; e.g. a grid with
							// every cell empty gives 0 and is refused.
							if(allinveggs<1 || allinveggs>100000000){
								MyToast.Show(CustomModeEdit.this, "投注总额必须在1-100000000之间");
								break;
							}
							
							updateMode();
							break;
						}case 1:{
							// Shows the dialog that onCreateDialog builds for id 256.
							showDialog(256);
							break;
						}case 2:{
							deleteMode();
							break;
						}
					}
					if(popupWindow!=null){popupWindow.dismiss();}
					
				}});
	}
	 
	 @Override
     protected Dialog onCreateDialog(int id) {
         // With activity-managed dialogs, onCreateDialog runs the first time an id is shown and
         // the dialog is reused after that. The name prefilled in input is therefore the one
         // present at that first showing.
         Dialog dialog = null;
         switch(id) {
         case 256:
        	 final EditText input = new EditText(this);
        	 TextView tv_name=(TextView) findViewById(R.id.mode_name);
        	 input.setText(tv_name.getText());
        	 dialog = new AlertDialog.Builder(this)
                 .setTitle("请输入模式名称")
                 .setView(input)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     @Override
					public void onClick(DialogInterface dialog, int which) {
                        // The name typed here, not the one on screen, is what createMode sends;
                        // the on-screen name view is left unchanged.
                        modename=input.getText().toString();
						if(TextUtils.isEmpty(modename)){
							MyToast.Show(CustomModeEdit.this, "请填写模式名称");
							return;
						}
						modeeggs="";
						long allinveggs=0l;
						for(int i=0;i<28;i++){
							TextView tv=(TextView) findViewById(XY28Util.getsMyInvbeteggs_id(i));
							String value=tv.getText().toString();
							if(TextUtils.isEmpty(value) || !StringUtil.isNum(value)){
								value="0";
							}
							modeeggs+=value+",";
							allinveggs+=Integer.valueOf(value);
						}
						if(allinveggs<1 || allinveggs>100000000){
							MyToast.Show(CustomModeEdit.this, "投注总额必须在1-100000000之间");
							return;
						}
                        // createMode adds a new pattern, so modeid, winModeid and loseModeid are
                        // not part of its request.
                        createMode();
                     }
                 })
                 .setNegativeButton("Cancel", null)
                 .create();
             break;
         }
         return dialog;
     } 
	 
	private void createMode(){
		doAsync(
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {

					}
				},
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						
						// The request sends raw values (the name encoded), while keycode is an MD5
						// over the URI-encoded form of the same fields, in the same order, plus a fixed
						// suffix. If one string is changed without the other, they no longer
						// correspond. If MD5 throws, the request goes out with no keycode.
						String prarmstring="t=2&v="+versionName+"&userid="+userid+"&token="+token+"&name="+Uri.encode(modename,"UTF-8")+"&eggs="+modeeggs;
						String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")+"&name="+Uri.encode(modename,"UTF-8")+"&eggs="+Uri.encode(modeeggs+"","UTF-8");
						try {
							keycode=PCMd5.MD5(keycode+"YOUR_SIGNING_KEY");
							prarmstring+="&keycode="+keycode;
						} catch (Exception e) {
							
						}
					try {
						return UrlUtil.postURL(prarmstring,UrlFinal.CREATEMODE_URL);
					} catch (Exception e) {
						throw e;
					}
				}},
				new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {
						try {
							// Status "0" is success, "-8" clears the stored login and sends the
							// user to Login, and any other status shows the reply's msg. Parse
							// errors and missing keys are swallowed without feedback.
							JSONObject jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
							String status=jsonobject.getString("status");
							if("0".equals(status)){
								MyToast.Show(CustomModeEdit.this, "保存成功");
								Intent intent = new Intent(); 
								// After a create, the user goes to MainActivity with the
								// custom-mode tab selected, not back to the screen that opened
								// this one.
								intent.setClass(CustomModeEdit.this, MainActivity.class); 
								intent.putExtra("tab", TAB.TAB_CustomMode);
								startActivity(intent); 
								finish();
							}else if("-8".equals(status)){
								CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
				        		Intent intent = new Intent(); 
					        	intent.setClass(CustomModeEdit.this, Login.class); 
					        	startActivity(intent); 
					        	finish();
							}else{
								String msg=jsonobject.getString("msg");
								MyToast.Show(CustomModeEdit.this, msg);
							}
						} catch (Exception e) {
							
						}
					}
				});
	}
	
	private void updateMode(){
		doAsync(
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {

					}
				},
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						
						// Unlike createMode, this request also carries modeid, winmodeid and
						// losemodeid, and names its name field modename; the keycode string lists
						// the same fields in the same order, each URI-encoded.
						String prarmstring="t=2&v="+versionName+"&userid="+userid+"&token="+token+"&modeid="+modeid+"&modename="+Uri.encode(modename,"UTF-8")+"&eggs="+modeeggs+"&winmodeid="+winModeid+"&losemodeid="+loseModeid;
						String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+"&token="+Uri.encode(token,"UTF-8")+"&modeid="+Uri.encode(modeid,"UTF-8")+
				        "&modename="+Uri.encode(modename,"UTF-8")+"&eggs="+Uri.encode(modeeggs+"","UTF-8")+"&winmodeid="+Uri.encode(winModeid+"","UTF-8")+"&losemodeid="+Uri.encode(loseModeid+"","UTF-8");
						try {
							keycode=PCMd5.MD5(keycode+"YOUR_SIGNING_KEY");
							prarmstring+="&keycode="+keycode;
						} catch (Exception e) {
							
						}
					try {
						return UrlUtil.postURL(prarmstring,UrlFinal.UPDATEMODE_URL);
					} catch (Exception e) {
						throw e;
					}
				}},
				new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {
						try {
							JSONObject jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
							String status=jsonobject.getString("status");
							if("0".equals(status)){
								MyToast.Show(CustomModeEdit.this, "保存成功");
								// On success this only finishes, which returns to whichever screen
								// opened this one.
								finish();
							}else if("-8".equals(status)){
								CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
				        		Intent intent = new Intent(); 
					        	intent.setClass(CustomModeEdit.this, Login.class); 
					        	startActivity(intent); 
					        	finish();
							}else{
								String msg=jsonobject.getString("msg");
								MyToast.Show(CustomModeEdit.this, msg);
							}
						} catch (Exception e) {
							
						}
					}
				});
	}
	
	private void deleteMode(){
		doAsync(
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {

					}
				},
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						String eggs="";
						for(int i=0;i<28;i++){
							TextView tv=(TextView) findViewById(XY28Util.getsMyInvbeteggs_id(i));
							String value=tv.getText().toString();
							if(TextUtils.isEmpty(value) || !StringUtil.isNum(value)){
								value="0";
							}
							eggs+=value+",";
						}
						
						// Delete sends only userid, token, version and modeid, and the keycode
						// covers the same fields in the same order.
						String prarmstring="t=2&v="+versionName+"&userid="+userid+"&token="+token+"&modeid="+modeid;
						String keycode="t=2&v="+Uri.encode(versionName,"UTF-8")+"&userid="+Uri.encode(userid,"UTF-8")+
						"&token="+Uri.encode(token,"UTF-8")+"&modeid="+Uri.encode(modeid,"UTF-8");
						try {
							keycode=PCMd5.MD5(keycode+"YOUR_SIGNING_KEY");
							prarmstring+="&keycode="+keycode;
						} catch (Exception e) {
							
						}
					try {
						return UrlUtil.postURL(prarmstring,UrlFinal.DELETEMODE_URL);
					} catch (Exception e) {
						throw e;
					}
				}},
				new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {
						try {
							JSONObject jsonobject=JsonUtil.JsonStringFormat(pCallbackValue);
							String status=jsonobject.getString("status");
							if("0".equals(status)){
								MyToast.Show(CustomModeEdit.this, "删除成功");
								finish();
							}else if("-8".equals(status)){
								CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
				        		Intent intent = new Intent(); 
					        	intent.setClass(CustomModeEdit.this, Login.class); 
					        	startActivity(intent); 
					        	finish();
							}else{
								String msg=jsonobject.getString("msg");
								MyToast.Show(CustomModeEdit.this, msg);
							}
						} catch (Exception e) {
							
						}
					}
				});
	}
	
	/**
	 * ListView的适配器
	 * 
	 * 
	 */
	class ModeAdapter extends BaseAdapter {
		private Context context;
		private String[] list;
		/**
		 * Backs the overflow menu with one row per string in list.
		 */
		public ModeAdapter(Context context, String[] list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new Button is built for every row instead of reusing convertView. It is made
			// non-clickable and non-focusable so that taps reach the ListView's item listener
			// rather than being taken by the button.
			Button btn = new Button(context);
			btn.setText(list[position]);
			btn.setClickable(false);
			btn.setFocusable(false);
			btn.setTextColor(Color.parseColor("#ffffff"));
			// The height is in pixels, and the background is made fully transparent so only the
			// white text shows.
			btn.setHeight(50);
			btn.getBackground().setAlpha(0);
			return btn;
		}
	}
	
	/**
	 * Shared click handler for the 84 per-cell buttons. The 5, 20 and 100 buttons of cell n call
	 * setOneMyeggs(n, factor) with factors 0.5, 2 and 10.
	 */
	class InvListener implements View.OnClickListener {

	    @Override
	    public void onClick(View v) {
	        // A view id not listed here falls through and does nothing.
	        switch (v.getId()) {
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
	        }
	    }
	    
	    /**
	     * Scales one cell, e.g. 40 becomes 400 with the 100 button and 20 with the 5 button. A
	     * cell whose Intent amount was 0 is never scaled, even if the user typed a value there,
	     * and a result over 999999999 leaves both the cell and the total unchanged.
	     */
	    private void setOneMyeggs(int n,double bs){
	    	EditText et=(EditText) findViewById(XY28Util.getsMyInvbeteggs_id(n));
	    	String value=et.getText().toString();
	    	if(!TextUtils.isEmpty(value) && StringUtil.isNum(value) && Long.valueOf(inv_ieggs[n])>0){
	    	    long tv_eggs=(long)Math.floor(Long.valueOf(value)*bs);
		    	if(tv_eggs<=999999999){
		    		et.setText(tv_eggs+"");
		    		setAllMyeggs();
		    	}
	    	}
	    }
	    
	    /**
	     * Recomputes the header total, counting only cells whose Intent amount was positive. A
	     * value typed into a cell that started at 0 is left out here, while the preset handlers
	     * and the save paths count every cell.
	     */
	    private void setAllMyeggs(){
	    	long allinveggs=0;
			for(int i=0;i<28;i++){
				EditText et=(EditText) findViewById(XY28Util.getsMyInvbeteggs_id(i));
				String value=et.getText().toString();
				if(!TextUtils.isEmpty(value) && !"0".equals(value) && StringUtil.isNum(value) && Long.valueOf(inv_ieggs[i])>0){
					allinveggs+=Long.valueOf(value);
				}
			}
			TextView tv=(TextView) findViewById(R.id.mode_eggs);
			tv.setText(allinveggs+"");
	    }
	}
	
}
