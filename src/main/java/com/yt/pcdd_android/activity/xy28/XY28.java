/*
 * Shows a list of draw periods for a number game, topped by a balance header and a shortcut row,
 * with live countdowns on the newest rows, and opens betting screens, a popup menu and an update
 * prompt. Each resume resets paging and starts two independent server calls. One fetches the
 * auto-play status. The other fetches the balance, and its callback then loads the period list, so
 * the header values are set before the list adapter is rebuilt. Every request is the base query
 * string plus a keycode, the MD5 of the signing string joined with SIGN_KEY. The adapter shares
 * three countdown field pairs with chronometer callbacks, and the third pair triggers a full
 * reload when its draw time reaches zero.
 */
package com.yt.pcdd_android.activity.xy28;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.MyWebViewZoom;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.listview.XListView;
import com.yt.pcdd_android.service.UpdateService;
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
 * Implements the pull-to-refresh callbacks of XListView; both callbacks rely on mHandler, which
 * exists only after a successful list load.
 */
public class XY28 extends BaseTabActivity implements XListView.IXListViewListener {

	// 请求签名用的密钥
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	private XListView mListView;
	private Handler mHandler;
	/**
	 * items is the list handed to the adapter; items_tmp collects rows across pages and is copied
	 * into items after each successful load. Maps whose number is 0 or 1 are the header and
	 * shortcut sentinel rows.
	 */
	private ArrayList<Map> items = new ArrayList<Map>();
	private ArrayList<Map> items_tmp = new ArrayList<Map>();
	/**
	 * pageNum and pageSize go into both the query and the signed string; xy28_init and onRefresh
	 * reset pageNum to 1.
	 */
	private int pageSize = 20;
	private int pageNum = 1;
	private String myeggs = "";
	private String mycash = "";
	private String userid;
	private String token;
	private ImageButton btn_back;
	private int hasMobile = 0;// 是否绑定手机
	/**
	 * The pairs countdown1/OpenDown1 to countdown3/OpenDown3 belong to adapter positions 2, 3 and
	 * 4, and the chronometer listeners decrement them on every tick.
	 */
	private int countdown1 = 0;// 倒计时时间
	private int countdown2 = 0;// 倒计时时间
	private int countdown3 = 0;// 倒计时时间
	private int OpenDown1 = 0;// 距开奖时间
	private int OpenDown2 = 0;
	private int OpenDown3 = 0;
	/**
	 * Set only from the auto-play status response; the shortcut row reads it on click to choose
	 * AutoPlaying or AutoPlay.
	 */
	private int isAutoPlay = 0;// 是否开启自动游玩 0 否 1 是
	private long firstime = 0;
	/**
	 * Read from every list response, and reset to 10 when the field is missing or not numeric.
	 */
	private int openwait = 10;
	private XY28Adapter mAdapter;

	/**
	 * Each request's CallEarliest step records these start times before the call runs.
	 */
	private long autoStatusLoadStart = 0;
	private long volumeListLoadStart = 0;
	private long eggsLoadStart = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always reopens the main screen on its index tab and finishes this one; super still
		// receives the key afterwards.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(XY28.this, MainActivity.class);
			intent.putExtra("tab", "index");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy28);

		// Without a stored login the activity starts Login and finishes here. Android then never
		// calls onResume, so no data request runs without a userid and token.
		boolean islog = CheckLogin.isLogin(getSharedPreferences(
				"PCDD_LOGIN_USER", Activity.MODE_PRIVATE));

		if (!islog) {
			Intent intent = new Intent();
			intent.setClass(XY28.this, Login.class);
			startActivity(intent);
			finish();
		} else {
			// 获取登录系统token userid
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", Activity.MODE_PRIVATE);
			// Missing values become empty strings rather than null.
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");

			XY28Listener xy28listener = new XY28Listener();
			ImageView menubutton = (ImageView) findViewById(R.id.xy28_menu_button);
			menubutton.setOnClickListener(xy28listener);
			// The loading indicator stays up until the list-load callback cancels it.
			MyToast.showCustomProgress(XY28.this);// 显示loading
			btn_back = (ImageButton) findViewById(R.id.top_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回主菜单
					Intent intent = new Intent();
					intent.setClass(XY28.this, MainActivity.class);
					intent.putExtra("tab", "index");
					startActivity(intent);
					finish();
				}
			});
			TextView top_title = (TextView) findViewById(R.id.top_title);
			setTextViewStyle(top_title);
		}
	}

	private void xy28_init() {
		try {
			// Clearing items_tmp and setting page 1 makes the next list load start again from the
			// sentinel rows, so all earlier pages are dropped.
			items_tmp.clear();
			pageNum = 1;
			// These two requests run independently. load_eggs_data goes on to load the list, and
			// the auto-play status can arrive before or after it.
			isAutoPlay();// 判断是否开启自动游玩
			load_eggs_data();

		} catch (Exception e) {
			MyToast.Show(this, "网络异常...", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// versionCheck runs only while Data.isUpdateVersion is true; choosing the later option in
		// the optional dialog switches it off.
		if (Data.isUpdateVersion) {
			versionCheck();
		}
		xy28_init();
		unreadmsgcount();// 加载未读取消息数量
	}

	private void load_eggs_data() {

		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				eggsLoadStart = System.currentTimeMillis();
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				keycode += "";
				try {
					// If MD5 throws, the request is still sent, only without a keycode parameter.
					keycode = PCMd5.MD5(keycode + SIGN_KEY);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				String url = UrlFinal.GETEGGSINFO_URL;
				return UrlUtil.getURL(prarmstring, url);

			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					// Each balance field is parsed in its own try. A missing eggs or cash value
					// keeps the earlier text, hasmobile falls back to 0, and the other fields
					// still update.
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						try {
							myeggs = StringUtil.toMoneyString(jsonobject
									.getString("eggs"));// 会员蛋蛋数量
						} catch (Exception e) {

						}
						try {
							mycash = StringUtil.toMoneyString(jsonobject
									.getString("cash"));// 会员现金数量
						} catch (Exception e) {

						}
						try {
							hasMobile = Integer.valueOf(jsonobject
									.getString("hasmobile"));// 是否绑定手机
						} catch (Exception e) {
							hasMobile = 0;
						}
					} else if ("-8".equals(status)) {
						CheckLogin.LoginOut(getSharedPreferences(
								"PCDD_LOGIN_USER", Activity.MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(XY28.this, Login.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {

				}
				// Runs after every balance response, including errors and -8. The list load, and
				// with it the closing of the loading indicator, never depends on the balance
				// succeeding.
				load_volumelist_data();// 加载期号
			}
		});

	}

	private void isAutoPlay() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				autoStatusLoadStart = System.currentTimeMillis();
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				keycode += "";
				try {
					keycode = PCMd5.MD5(keycode + SIGN_KEY);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				String url = UrlFinal.AUTO28STATUS_URL;
				return UrlUtil.getURL(prarmstring, url);

			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						// If the value is not numeric, Integer.valueOf throws into the empty catch
						// and the previous isAutoPlay stays.
						isAutoPlay = Integer.valueOf(jsonobject
								.getString("isAutoPlay")); // 判断是否开启自动游玩
					} else if ("-8".equals(status)) {
						CheckLogin.LoginOut(getSharedPreferences(
								"PCDD_LOGIN_USER", Activity.MODE_PRIVATE));
						Intent intent = new Intent();
						intent.setClass(XY28.this, Login.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {

				}
			}
		});
	}

	// 将期号列表加载到listview
	// ###创建期号
	private void load_volumelist_data() {

		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
				volumeListLoadStart = System.currentTimeMillis();
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String code = getPubParamKeyCode();

				// The query uses pageNum/pageSize, while the signed string uses lower-case names.
				// Example: page 2 of 20 signs the public code plus "&pagenum=2&pagesize=20".
				prarmstring += "&pageNum=" + pageNum + "&pageSize=" + pageSize;
				String url = UrlFinal.GETVOLUMELIST_URL;
				// Uri.encode leaves digits unchanged, so the signed page values equal the ones in
				// the query.
				String keycode = code + "&pagenum="
						+ Uri.encode(pageNum + "", "UTF-8") + "&pagesize="
						+ Uri.encode(pageSize + "", "UTF-8");
				try {
					keycode = PCMd5.MD5(keycode + SIGN_KEY);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {
				}
				return UrlUtil.getURL(prarmstring, url);

			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {

				// A callback value of "-1" counts as a connection failure: the indicator closes, a
				// toast appears and the list is left as it was.
				if ("-1".equals(pCallbackValue)) {
					MyToast.Cancel();
					MyToast.Show(XY28.this, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						try {
							// Parsed before the status check, so even an error response updates
							// openwait.
							openwait = Integer.valueOf(jsonobject
									.getString("openwait"));
						} catch (Exception e) {
							openwait = 10;
						}
						if ("0".equals(status)) {

							String listjson = jsonobject.getString("list");
							JSONArray jsonarray = JsonUtil
									.JsonListFormat(listjson);
							if (null != jsonarray) {
								// The sentinels are added only when items_tmp is empty, which is
								// after xy28_init or onRefresh; later pages skip both checks and
								// only append. Example: a first page of 20 rows gives 22 entries,
								// with periods at positions 2 to 21.
								if (items_tmp.size() == 0) {
									Map m = new HashMap();
									m.put("number", 0);// 第0条数据 用于展示界面头部
									items_tmp.add(m); // 添加到listview
								}
								if (items_tmp.size() == 1) {
									Map m = new HashMap();
									m.put("number", 1);// 第1条数据 用于展示自动游玩 马上游玩之op
									items_tmp.add(m); // 添加到listview
								}

								for (int i = 0; i < jsonarray.length(); i++) {
									Map m = new HashMap();
									JSONObject Tempjsonobject = (JSONObject) jsonarray
											.get(i);// 获取JSONArray的每条数据
									m.put("lid", Tempjsonobject.getString("lid")); // 获取json数据的值
									m.put("number",
											Tempjsonobject.getString("number")); // 期号
									m.put("opentime",
											Tempjsonobject.getString("openTime")); // 开奖时间
									m.put("tmoney",
											Tempjsonobject.getString("tmoney"));
									m.put("isinvest",
											Tempjsonobject.getString("isInvest")); // 是否参与
									String isOpen = Tempjsonobject
											.getString("isOpen");
									m.put("isopen", isOpen); // 是否开奖
									// Drawn rows carry result fields. Open rows carry OpenDown and
									// countDown seconds instead, which the adapter reads for the
									// countdowns.
									if ("1".equals(isOpen)) {
										m.put("openresultdetail",
												Tempjsonobject
														.getString("openResultDetail")); // 开奖号码详情示例8+2+3=13
										m.put("openresult",
												Tempjsonobject
														.getString("openResult")); // 开奖号码
									} else {
										m.put("OpenDown", Tempjsonobject
												.getString("OpenDown"));// 距开奖 单位 秒
										m.put("countdown", Tempjsonobject
												.getString("countDown"));// 倒计时时间
																			// 单位 秒
									}
									items_tmp.add(m); // 添加到listview
								}
								// items_tmp always holds at least the two sentinels here, so items
								// is always replaced. It is cleared and refilled in place because
								// it is the list the adapter holds.
								if (items_tmp.size() > 0) {
									items.clear();
									items.addAll(items_tmp);
								}
								// The list view setup and the adapter are rebuilt on every
								// successful load, so the adapter's row-count snapshot matches the
								// new data.
								mListView = (XListView) findViewById(R.id.xy28_xListView);
								mListView.setPullLoadEnable(false);
								mListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Intent intent = new Intent();
												// View ids are set in getView: 0 for the header, 1
												// for the shortcut row, and the period number
												// otherwise; the tag holds lid. Only period rows
												// open a screen, receiving that number and lid.
												if (view.getId() == 1) {

												} else if (view.getId() > 1) {
													// ArrayAdapter reports an item's position as its id.
													// Positions 2 to 4, the rows with live countdowns,
													// open InvestByManual, and later rows open
													// ShowBetting.
													if (id > 4) {
														intent.setClass(XY28.this,
																ShowBetting.class);
													} else {
														intent.setClass(XY28.this,
																InvestByManual.class);
													}
													intent.putExtra("number",
															view.getId());
													intent.putExtra("lid",
															view.getTag()
																	.toString());
													startActivity(intent);
												}
											}
										});
								mAdapter = new XY28Adapter(XY28.this,
										R.layout.xy28_list_item, items);
								mListView.setAdapter(mAdapter);
								mListView.setXListViewListener(XY28.this);
								if (pageNum > 1) {
									// Example: page 2 of 20 selects position (2-1)*20-7 = 13, a
									// few rows above where the new page begins.
									int position = (pageNum - 1) * pageSize - 7;
									mListView.setSelection(position);
								}

								// This is the only place mHandler is created, so a refresh or
								// load-more gesture needs one successful load first.
								mHandler = new Handler();
							}
						} else if ("-8".equals(status)) {
							CheckLogin.LoginOut(getSharedPreferences(
									"PCDD_LOGIN_USER", Activity.MODE_PRIVATE));
							Intent intent = new Intent();
							intent.setClass(XY28.this, Login.class);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Closes the indicator after every response other than "-1", including ones
					// that failed to parse.
					MyToast.Cancel();
				}
			}
		});
	}

	/**
	 * Only the menu button is handled; it opens the popup menu anchored to itself.
	 */
	class XY28Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.xy28_menu_button:
				showWindow(v);
				break;
			default:
				break;
			}

		}
	}

	private View view;
	private PopupWindow popupWindow;
	private ListView lv_group;

	// 弹出菜单
	private void showWindow(View parent) {

		// The order of these labels matches the positions handled in the click switch below.
		String[] list = { "自定义投注模式", "小金库", "幸运28走势图" };
		// The popup is built once and reused. On a 1080×1920 screen it measures 1080/2-50 = 490 by
		// 1920/3 = 640.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater
					.inflate(R.layout.popupwindow_listview, null);

			ImageView iv_jt_left = (ImageView) view
					.findViewById(R.id.popu_jt_left);
			iv_jt_left.setVisibility(View.VISIBLE);

			lv_group = (ListView) view.findViewById(R.id.custom_lvGroup);
			LeftAdapter groupAdapter = new LeftAdapter(this, list);

			lv_group.setAdapter(groupAdapter);

			WindowManager windowManager = (WindowManager) this
					.getSystemService(WINDOW_SERVICE);
			int width = windowManager.getDefaultDisplay().getWidth() / 2 - 50;
			int height = windowManager.getDefaultDisplay().getHeight() / 3;
			popupWindow = new PopupWindow(view, width, height);
		}

		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失
		// 并且设置一个绘制背景，不然的话是不能响应Back的

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show

		popupWindow.showAsDropDown(parent, 10, 10);

		// The listener is set again on each show, replacing the last one. Each choice opens its
		// screen and then dismisses the popup.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(XY28.this, CustomMode.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(XY28.this, MyCashBox.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(XY28.this, MyWebViewZoom.class);
					intent.putExtra("url", UrlFinal.HTML_XY28TREND);
					startActivity(intent);
					break;
				default:
					break;
				}

				if (popupWindow != null) {
					// 销毁弹出框
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * Builds a new Button for every row and ignores convertView; the list has only three entries.
	 */
	class LeftAdapter extends BaseAdapter {

		private String[] list;
		private Context context;

		public LeftAdapter(Context context, String[] list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Button btn = new Button(context);
			btn.setText(list[position]);
			// A button that is neither clickable nor focusable lets taps reach the ListView's item
			// listener; background alpha 0 hides the default button background.
			btn.setClickable(false);
			btn.setFocusable(false);
			btn.setTextColor(Color.parseColor("#ffffff"));
			btn.getBackground().setAlpha(0);
			return btn;
		}

	}

	/**
	 * Ends the refresh and load-more animations and stamps the current time. Callers run it right
	 * after starting a reload, so the animation stops before the response arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(new Date());
		mListView.setRefreshTime(dateString);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// After a 2-second delay, returns to page 1 with an empty items_tmp, so the reload re-adds
		// the sentinels and drops the earlier pages.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				items_tmp.clear();
				load_volumelist_data();
				onLoad();
			}
		}, 2000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// items_tmp is kept, so the sentinels are not repeated and the next page's rows
				// are appended. notifyDataSetChanged runs before the response; the rebuilt adapter
				// shows the new rows once the response arrives.
				pageNum = pageNum + 1;
				load_volumelist_data();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	// 版本升级
	private void versionCheck() {

		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = getPubParamKeyCode();
				keycode += "";
				try {
					keycode = PCMd5.MD5(keycode + SIGN_KEY);
					prarmstring += "&keycode=" + keycode;
				} catch (Exception e) {

				}
				String url = UrlFinal.VERSIONCHECK_URL;
				return UrlUtil.getURL(prarmstring, url);

			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A "-1" response is ignored silently, and no dialog appears.
				if (!"-1".equals(pCallbackValue)) {
					System.out.println("pCallbackValue>>>>>>>>>"
							+ pCallbackValue);
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							String msg = jsonobject.getString("msg");
							String needUpdate = jsonobject
									.getString("needUpdate");
							String releaseNote = jsonobject
									.getString("releaseNote");

							final String updateUrl = jsonobject
									.getString("updateUrl");
							// The release note is URL-decoded before it is shown.
							releaseNote = Uri.decode(releaseNote);
							// needUpdate 1 gives an optional prompt; 2 gives a forced,
							// non-cancelable one with only the update button; any other value does
							// nothing. A non-numeric value throws into the empty catch.
							if (Integer.valueOf(needUpdate) == 1) {
								TextView tv = new TextView(XY28.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										XY28.this);

								builder.setTitle("系统升级");

								builder.setView(tv);
								builder.setPositiveButton("稍后升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Clearing the flag makes later onResume calls skip
												// versionCheck.
												Data.setUpdateVersion(false);// 设置为不提醒
											}
										});

								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Passes UpdateService a file name built from
												// versionName, plus the download URL, then ends the
												// whole process with System.exit(0).
												Intent updateIntent = new Intent(
														XY28.this,
														UpdateService.class);
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												// 启动服务
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												System.exit(0);
											}
										});
								builder.setCancelable(true);
								builder.show();

							} else if (Integer.valueOf(needUpdate) == 2) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										XY28.this);
								TextView tv = new TextView(XY28.this);
								tv.setText(releaseNote);
								builder.setTitle("系统升级");

								builder.setView(tv);
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent updateIntent = new Intent(
														XY28.this,
														UpdateService.class);
												updateIntent.putExtra(
														"titleId", "pcdd_"
																+ versionName
																+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												// 启动服务
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);

												System.exit(0);
											}

										});
								builder.setCancelable(false);
								builder.show();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Builds three kinds of row from a map's number: 0 is the balance header, 1 the shortcut row,
	 * anything else a period row. It reads myeggs, mycash and isAutoPlay from the activity and
	 * writes its countdown fields.
	 */
	public class XY28Adapter extends ArrayAdapter<Map> {
		private int resourceId;
		LayoutInflater inflater = null;
		private int vcount = 0;

		public XY28Adapter(Context context, int textViewResourceId,
				List<Map> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			resourceId = textViewResourceId;
			// Snapshot of the row count, used to give the last row bottom corners; with 22 entries
			// that is position 21.
			vcount = objects.size();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = getItem(position); // 获取当前item数据
			// number is an Integer in the sentinel maps and a String in period maps; toString
			// handles both.
			int number = Integer.valueOf(map.get("number").toString());
			long lid = 0;
			View view;
			// Every call inflates a new row and ignores convertView, so a row scrolled back into
			// view gets a new chronometer and re-reads its map.
			if (number == 0) {
				view = inflater.inflate(
						R.layout.xy28_list_head, parent, false);
				view.setId(0);
				TextView myeggs_view = (TextView) view
						.findViewById(R.id.my_eggsnum);
				myeggs_view.setText(myeggs);
				TextView my_cash_view = (TextView) view
						.findViewById(R.id.my_cashnum);
				my_cash_view.setText(mycash);
			} else if (number == 1) {
				// 展示自动游玩 马上游玩之op
				view = inflater.inflate(
						R.layout.xy28_list_head_auto, parent, false);
				view.setId(1);
				TextView tv_MyBetting = (TextView) view
						.findViewById(R.id.MyBetting);
				TextView tv_GetFreeEggs = (TextView) view
						.findViewById(R.id.GetFreeEggs);
				TextView tv_AutoPlay = (TextView) view
						.findViewById(R.id.AutoPlay);
				TextView tv_XY28Rule = (TextView) view
						.findViewById(R.id.XY28Rule);

				tv_MyBetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(XY28.this, MyBetting.class);
						startActivity(intent);
					}
				});

				tv_GetFreeEggs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(XY28.this, GetFreeEggs.class);
						startActivity(intent);

					}
				});

				tv_AutoPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// isAutoPlay is checked at click time, so a status response that arrives
						// after the row was built still counts.
						if (isAutoPlay == 1) {
							intent.setClass(XY28.this, AutoPlaying.class);
							startActivity(intent);
						} else {
							intent.setClass(XY28.this, AutoPlay.class);
							startActivity(intent);
						}

					}
				});
				tv_XY28Rule.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(XY28.this, MyWebViewZoom.class);
						intent.putExtra("url",
								"http://www.game-portal.example/IndexMainStatic/pc28/gz.html");
						startActivity(intent);
					}
				});

			} else {

				// lid is kept as a long in the view tag and read back as a string when the row is
				// clicked.
				lid = Long.valueOf(map.get("lid").toString());

				view = LayoutInflater.from(XY28.this).inflate(
						resourceId, null);
				// Position 2 is the first period row after the two sentinels, so it gets the
				// rounded top.
				if (position == 2) {
					view.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
				} else if (position == vcount - 1) {
					view.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
				} else {
					view.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
				}
				view.setId(number);
				TextView tv1 = (TextView) view.findViewById(R.id.list_item_number);
				TextView tv2 = (TextView) view.findViewById(R.id.list_item_opentime);
				Chronometer tv3 = (Chronometer) view.findViewById(R.id.list_item_countdown);
				TextView tv33 = (TextView) view.findViewById(R.id.list_item_openimg);
				TextView tv4 = (TextView) view.findViewById(R.id.list_item_isinvest);
				TextView tv5 = (TextView) view.findViewById(R.id.list_item_isopen);
				view.setTag(lid);
				// 期号
				tv1.setText(map.get("number").toString() + "期");
				tv2.setText(StringUtil.strToDateString(map.get("opentime")
						.toString()));
				// Drawn rows hide the chronometer and show the result image instead.
				if ("1".equals(map.get("isopen").toString())) {// 已开奖
					tv3.setVisibility(View.GONE);
					tv33.setVisibility(View.VISIBLE);
					setOpenResultImg(tv33, Integer.valueOf(map.get("openresult")
							.toString()));
					String tomney = map.get("tmoney").toString();
					// An empty or zero tmoney leaves tv4 as the layout set it. A negative amount
					// gets one text color and a positive amount another.
					if (TextUtils.isEmpty(tomney)
							|| Long.valueOf(tomney) == 0) {
						;
					} else {
						if (Long.valueOf(tomney) < 0) {
							tv4.setTextColor(Color.parseColor("#1B5E00"));
						} else {
							tv4.setTextColor(Color.parseColor("#AD0400"));
						}
						tv4.setText(map.get("tmoney").toString());
					}

					tv5.setBackgroundResource(R.drawable.arrow_more_indicator);

				} else {// 未开奖
					tv3.setVisibility(View.VISIBLE);
					tv33.setVisibility(View.GONE);// 开奖号码
					tv3.setTextColor(Color.parseColor("#AD0400"));
					tv4.setText("");
					String isinvest = map.get("isinvest").toString();

					
					if ("1".equals(isinvest)) {
						tv5.setText("已投注");
					} else {
						tv5.setText("投注");
					}
					// Only positions 2, 3 and 4 get a live countdown, each with its own field
					// pair; later open rows show no time.
					switch (position) {
					case 2:
						// The tick listener stores each decremented value back into the map, so a
						// rebuilt row continues from the current count.
						countdown1 = Integer.valueOf(map.get("countdown")
								.toString());
						OpenDown1 = Integer.valueOf(map.get("OpenDown")
								.toString());
						tv3.start();
					    // A Chronometer ticks about once a second. Example: countdown 30 shows
					    // "距截止29秒" after the first tick; at 0 it stops, shows 已开奖 and 请刷新, and
					    // does not reload.
					    tv3.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
					    @Override
						public void onChronometerTick(Chronometer chronometer) {
								countdown1--;
								map.put("countdown", countdown1);
								if (countdown1 <= 0) {
									tv3.setText("已开奖");
									tv3.stop();
									tv5.setText("请刷新");
								} else {
									tv3.setText("距截止" + countdown1 + "秒");
								}
							}});
						break;
					case 3:
						countdown2 = Integer.valueOf(map.get("countdown")
								.toString());
						OpenDown2 = Integer.valueOf(map.get("OpenDown")
								.toString());
						tv3.start();
					    tv3.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
					    @Override
						public void onChronometerTick(Chronometer chronometer) {
								countdown2--;
								map.put("countdown", countdown2);
								if (countdown2 <= 0) {
									tv3.setText("已开奖");
									tv3.stop();
									tv5.setText("请刷新");
								} else {
									tv3.setText("距截止" + countdown2 + "秒");
								}
							}});
						break;
					case 4:
						countdown3 = Integer.valueOf(map.get("countdown")
								.toString());
						OpenDown3 = Integer.valueOf(map.get("OpenDown")
								.toString());
						tv3.start();
						// This row also counts down OpenDown. Example: countdown 1 with OpenDown
						// 26 becomes 0 and 25 after one tick, showing "距开奖25秒". When OpenDown
						// reaches 0 the chronometer stops and xy28_init reloads the status,
						// balance and list from page 1.
						tv3.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
							@Override
							public void onChronometerTick(Chronometer chronometer) {
									countdown3--;
									OpenDown3--;
									map.put("countdown", countdown3);
									map.put("OpenDown", OpenDown3);
									if (OpenDown3<=0) {
										tv3.setText("开奖中");
										tv5.setText("");
										tv3.stop();
										xy28_init();
									} else if (countdown3<=0&&OpenDown3>=0) {
										tv5.setText("");
										tv3.setText("距开奖" + OpenDown3 + "秒");
									}else{
										tv3.setText("距截止" + countdown3 + "秒");
									}
								}});
						break;
					default:
						break;
					}
				}
			}
			return view;
		}

		/**
		 * Maps a result from 0 to 27 to its number drawable; any value outside that range leaves
		 * the background unchanged.
		 */
		private void setOpenResultImg(TextView tv4, int openresult) {
			switch (openresult) {
			case 0:
				tv4.setBackgroundResource(R.drawable.number_0);
				break;
			case 1:
				tv4.setBackgroundResource(R.drawable.number_1);
				break;
			case 2:
				tv4.setBackgroundResource(R.drawable.number_2);
				break;
			case 3:
				tv4.setBackgroundResource(R.drawable.number_3);
				break;
			case 4:
				tv4.setBackgroundResource(R.drawable.number_4);
				break;
			case 5:
				tv4.setBackgroundResource(R.drawable.number_5);
				break;
			case 6:
				tv4.setBackgroundResource(R.drawable.number_6);
				break;
			case 7:
				tv4.setBackgroundResource(R.drawable.number_7);
				break;
			case 8:
				tv4.setBackgroundResource(R.drawable.number_8);
				break;
			case 9:
				tv4.setBackgroundResource(R.drawable.number_9);
				break;
			case 10:
				tv4.setBackgroundResource(R.drawable.number_10);
				break;
			case 11:
				tv4.setBackgroundResource(R.drawable.number_11);
				break;
			case 12:
				tv4.setBackgroundResource(R.drawable.number_12);
				break;
			case 13:
				tv4.setBackgroundResource(R.drawable.number_13);
				break;
			case 14:
				tv4.setBackgroundResource(R.drawable.number_14);
				break;
			case 15:
				tv4.setBackgroundResource(R.drawable.number_15);
				break;
			case 16:
				tv4.setBackgroundResource(R.drawable.number_16);
				break;
			case 17:
				tv4.setBackgroundResource(R.drawable.number_17);
				break;
			case 18:
				tv4.setBackgroundResource(R.drawable.number_18);
				break;
			case 19:
				tv4.setBackgroundResource(R.drawable.number_19);
				break;
			case 20:
				tv4.setBackgroundResource(R.drawable.number_20);
				break;
			case 21:
				tv4.setBackgroundResource(R.drawable.number_21);
				break;
			case 22:
				tv4.setBackgroundResource(R.drawable.number_22);
				break;
			case 23:
				tv4.setBackgroundResource(R.drawable.number_23);
				break;
			case 24:
				tv4.setBackgroundResource(R.drawable.number_24);
				break;
			case 25:
				tv4.setBackgroundResource(R.drawable.number_25);
				break;
			case 26:
				tv4.setBackgroundResource(R.drawable.number_26);
				break;
			case 27:
				tv4.setBackgroundResource(R.drawable.number_27);
				break;
			default:
				break;
			}
		}
	}

}
