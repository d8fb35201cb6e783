/*
 * Shows the list of modes the server returns for the logged-in user and opens a tapped mode in
 * CustomModeEdit. onCreate sends a logged-out user to Login and otherwise wires the add and back
 * buttons. onResume empties both lists and calls initData, which shows a progress dialog and
 * starts load_custommode_list. That request's callback parses each entry into a map, copies the
 * maps into items, and only then builds the list view's adapter, click listener and Handler. So
 * onRefresh works only after one load has got that far.
 */
package com.yt.pcdd_android.activity.xy28;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.listview.XListView;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomMode extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Rows the adapter shows. The adapter holds this same list, so it is changed in place and
	 * never replaced.
	 */
	private ArrayList<Map> items = new ArrayList<Map>();
	/**
	 * Buffer the callback fills before its rows are copied into items. It must be cleared before
	 * each reload, or rows from the last load are added twice.
	 */
	private ArrayList<Map> items_tmp = new ArrayList<Map>();
	/**
	 * Created only inside a successful load callback. Before that it is null.
	 */
	private Handler mHandler;
	private TextView title1_tv;
	private TextView title2_tv;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.custommode);
		// Login state comes from the PCDD_LOGIN_USER preferences. A logged-out user is sent to
		// Login, and none of the views below are set up.
		if (!CheckLogin.isLogin(getSharedPreferences("PCDD_LOGIN_USER", 0))) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			this.finish();
		} else {
			Button createbtn = (Button) findViewById(R.id.custommode_add);
			createbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(CustomMode.this, CreateMode.class);
					startActivity(intent);

				}
			});
			ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CustomMode.this.finish();

				}
			});
			title1_tv = (TextView) findViewById(R.id.title1);
			title2_tv = (TextView) findViewById(R.id.title2);
			
			TextView top_title=(TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are emptied and the adapter is notified so stale rows vanish while the reload
		// runs. This runs on every return to the screen, so a mode created or edited elsewhere
		// shows up.
		items_tmp.clear();
		items.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		initData();
	}

	private void initData() {
		MyToast.showCustomProgress(CustomMode.this);
		load_custommode_list();
	}

	/**
	 * Ends the pull-to-refresh animation and stamps the header with the current time in yyyy-MM-dd
	 * HH:mm form.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateString = formatter.format(curDate);
		mListView.setRefreshTime(dateString);
	}

	public void onRefresh() {
		// The reload starts after a 2000 ms delay. onLoad runs right after initData is queued, not
		// after the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				items_tmp.clear();
				initData();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Left empty because pull-to-load is turned off when the list is set up.
	 */
	public void onLoadMore() {

	}

	// 加载玩法
	private void load_custommode_list() {
		this.doAsync(new CallEarliest<String>() {

			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {

			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				try {
					// The MD5 of the key string plus a fixed suffix is sent as the keycode
					// parameter. If hashing throws, the request goes out without keycode.
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring = prarmstring + "&" + "keycode=" + (keycode);
				} catch (Exception e) {
				}
				return UrlUtil
						.getURL(prarmstring, UrlFinal.GETMODES_URL);
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Only status "0" fills the list. "-8" logs the user out, and any other status
					// changes nothing except closing the progress dialog.
					if ("0".equals(status)) {
						String listjson = jsonobject.getString("list");
						JSONArray jsonarray = JsonUtil.JsonListFormat(listjson);
						if (null != jsonarray) {
							int jsoncount = jsonarray.length();
							for (int i = 0; i < jsoncount; i++) {
								Map map = new HashMap();
								JSONObject temp = (JSONObject) jsonarray.get(i);
								
								map.put("name", temp.getString("name"));
								map.put("modeid", temp.getString("modeid"));
								map.put("eggs", temp.getString("eggs"));
								map.put("winModeid",temp.getString("winModeid"));
								map.put("loseModeid",temp.getString("loseModeid"));
								items_tmp.add(map);
							}
							// items is replaced only when at least one row was parsed. An empty
							// reply leaves whatever items already holds.
							if (items_tmp.size() > 0) {
								items.clear();
								items.addAll(items_tmp);
							}
							// The view, listener, adapter and Handler are rebuilt on every
							// successful load, and each time a new adapter is bound to the shared
							// items list.
							mListView = (XListView) findViewById(R.id.custommode_xListView);
							mListView.setPullLoadEnable(false);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// The clicked position is reduced by one before indexing
									// items, so position 1 opens items.get(0).
									Map modemap = items.get(position-1);
									String modeid=modemap.get("modeid").toString();
									String name=modemap.get("name").toString();
									String eggs=modemap.get("eggs").toString();
									String winModeid=modemap.get("winModeid").toString();
									String loseModeid =modemap.get("loseModeid").toString();
									Intent intent=new Intent();
									intent.setClass(CustomMode.this, CustomModeEdit.class);
									intent.putExtra("modeid", modeid);
									intent.putExtra("name", name);
									intent.putExtra("eggs", eggs);
									intent.putExtra("winModeid", winModeid);
									intent.putExtra("loseModeid", loseModeid);
									startActivity(intent);
								}
							});
							mAdapter = new MyAdapter(CustomMode.this,
									R.layout.custommode_item, items);
							mListView.setAdapter(mAdapter);
							mListView.setXListViewListener(CustomMode.this);
							mHandler = new Handler();
						}
						// When nothing is loaded, the two title texts replace the list as an
						// empty-state message. If the list was never found, mListView is null here
						// and the exception is caught below.
						if (items.size() == 0) {
							title1_tv.setVisibility(View.VISIBLE);
							title2_tv.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							title1_tv.setVisibility(View.GONE);
							title2_tv.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					} else {
						if("-8".equals(status)){
							CheckLogin.LoginOut(getSharedPreferences("PCDD_LOGIN_USER", 0));
							Intent intent = new Intent();
							intent.setClass(CustomMode.this, Login.class);
							startActivity(intent);
							CustomMode.this.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits after the try block, so the progress dialog closes even when parsing
				// throws.
				MyToast.Cancel();
			}
		});
	}

	public class MyAdapter extends ArrayAdapter<Map> {
		LayoutInflater inflater = null;
		private int resourceId;

		public MyAdapter(Context context, int textViewResourceId,
				List<Map> objects) {
			super(context, textViewResourceId, objects);
			this.inflater = LayoutInflater.from(context);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = getItem(position);
			// A fresh RelativeLayout is inflated for every row and convertView is ignored.
			RelativeLayout userListItem = new RelativeLayout(getContext());
			userListItem.setPadding(10,0,10,0);
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resourceId, userListItem, true);
			// The row id is modeid parsed as an integer. A non-numeric modeid throws
			// NumberFormatException.
			userListItem.setId(Integer.valueOf(map.get("modeid").toString()));
			TextView tv1=(TextView) userListItem.findViewById(R.id.custommode_itme_name);
			TextView tv2=(TextView) userListItem.findViewById(R.id.custommode_itme_right);
			// eggs is a comma-separated list of numbers that is summed for the label. For example,
			// "100,200,300" gives 600 and the text "name(600)".
			String[] eggss=map.get("eggs").toString().split(",");
			long totaleggs=0;
			for(int i=0;i<eggss.length;i++){
				totaleggs+=Long.valueOf(eggss[i]).longValue();
			}
			tv1.setText(map.get("name").toString()+"("+totaleggs+")");
			tv2.setBackgroundResource(R.drawable.arrow_more_indicator);
			return userListItem;
		}
	}

}
