/*
 * Shows three web-based task pages as swipeable tabs, each backed by a WebView that is created and
 * loaded only when its page first becomes the pager's primary item. The selected page index is
 * kept in Data through setLay/getLay, so onResume, the tab clicks, the page-change listener and
 * the adapter all read and write the same value. The three pull-to-refresh layouts share this
 * activity as their listener, and onRefresh uses currentPage to pick which WebView to reload. A
 * refresh flag set there is cleared in the WebViewClient's onPageFinished, which also ends that
 * layout's refresh animation. On each resume it also requests user info, may run a version check
 * and may show an upgrade dialog.
 */
package com.yt.pcdd_android.activity.money;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.activity.HarlanWebChromeClient;
import com.yt.pcdd_android.activity.HarlanWebViewClient;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.Notice;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.imgcache.AsyncBitmapLoaderSD;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.service.UpdateService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because each WebView gets a JavaScriptInterface object through
 * addJavascriptInterface.
 */
@SuppressLint("JavascriptInterface")
public class MoneyNew extends BaseTabActivity implements PullToRefreshLayout.OnRefreshListener {
	private Dialog dialog;
	private WebSettings ws1;
	private WebSettings ws2;
	private WebSettings ws3;
	private ViewPager mPager; // 页卡内容
	private List<View> listViews; // Tab页面列表
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private ProgressBar pb;
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private LayoutInflater mInflater = null;
	private View view1; // 页面1
	private View view2; // 页面2
	private View view3; // 页面3

	private WebView webView1;
	private WebView webView2;
	private WebView webView3;
	private LinearLayout ad_llayout;
	private LinearLayout wall_llayout;
	/**
	 * Set to true once the first page has been loaded, so setPrimaryItem does not load it again;
	 * pages 2 and 3 test their WebView for null instead.
	 */
	private boolean loadview1 = false;
	private AsyncBitmapLoaderSD asyncBitmapLoader = new AsyncBitmapLoaderSD();
	/**
	 * Last position passed to setPrimaryItem; onRefresh uses it to decide which page to refresh.
	 */
	private int currentPage = 0;

	private PullToRefreshLayout pullToRefreshLayoutOfQuickTask;
	private PullToRefreshLayout pullToRefreshLayoutOfLianMengTask;
	private PullToRefreshLayout pullToRefreshLayoutOfShareTask;
	/**
	 * Each flag is set by onRefresh before a reload and cleared in onPageFinished, which then
	 * finishes the matching layout with SUCCEED.
	 */
	public boolean isRefreshOfQuickTask = false;
	public boolean isRefreshOfLianMengTask = false;
	public boolean isRefreshOfShareTask = false;

	public MoneyNew() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainActivity with the extra tab=index and closes this screen; the event
		// still reaches super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("tab", "index");
			this.startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with SysApplication; both init calls must run after setContentView, because
		// they look up views in the money layout.
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.money);
		mInflater = getLayoutInflater();

		// InitTextView must run before InitViewPager, since the pager's listeners and adapter
		// restyle these labels.
		InitTextView();
		InitViewPager();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 版本检测
		if (Data.isUpdateVersion) {
			versionCheck();
		}
		// The page index comes from Data, so returning to this screen restores the last selected
		// page rather than always starting at 0.
		currIndex = Data.getLay();
		switch (currIndex) {
		case 0:
			if (webView1 == null) {
				loadlay1();
			} else {
				// A page with a URL that is not the bundled error page is reloaded; an empty URL
				// or the error page gets the full URL again, because reloading would only show the
				// error page once more.
				if (!TextUtils.isEmpty(webView1.getUrl()) && webView1.getUrl().indexOf("android_asset/html/error.html") < 0) {
					webView1.reload();
				} else {
					String url = pubParamPackUrl(UrlFinal.ADListQuickly_URL);
					webView1.loadUrl(url);
				}
			}
			// Marking page 1 as loaded here stops setPrimaryItem from calling loadlay1 a second
			// time after the pager lays out.
			loadview1 = true;
			t1.setTextColor(getResources().getColor(R.color.white));
			t2.setTextColor(getResources().getColor(R.color.text_pressed));
			t3.setTextColor(getResources().getColor(R.color.text_pressed));
			t1.setBackgroundResource(R.drawable.background_moneynew_text);
			t2.setBackgroundResource(0);
			t3.setBackgroundResource(0);

			break;
		case 1:
			if (webView2 == null) {
				loadlay2();
			} else {
				if (!TextUtils.isEmpty(webView2.getUrl()) && webView2.getUrl().indexOf("android_asset/html/error.html") < 0) {
					webView2.reload();
				} else {
					String url = pubParamPackUrl(UrlFinal.HTML_OfferWall);
					webView2.loadUrl(url);
				}
			}
			t1.setTextColor(getResources().getColor(R.color.text_pressed));
			t2.setTextColor(getResources().getColor(R.color.white));
			t3.setTextColor(getResources().getColor(R.color.text_pressed));
			t1.setBackgroundResource(0);
			t2.setBackgroundColor(getResources().getColor(R.color.text_pressed));
			t3.setBackgroundResource(0);
			break;
		case 2:
			if (webView3 == null) {
				loadlay3();
			} else {
				// 通知页面已重新显示
				webView3.post(new Runnable() {

					@Override
					public void run() {
						webView3.loadUrl("javascript:pageViewDidAppear()");
					}
				});
			}

			t1.setTextColor(getResources().getColor(R.color.text_pressed));
			t2.setTextColor(getResources().getColor(R.color.text_pressed));
			t3.setTextColor(getResources().getColor(R.color.white));
			t1.setBackgroundResource(0);
			t2.setBackgroundColor(0);
			t3.setBackgroundResource(R.drawable.background_moneynew_text2);
			break;

		default:
			break;
		}

		// These run on every resume, whichever page is shown.
		getUserInfo();
		unreadmsgcount();

	}

	/**
	 * Every call installs a fresh WebViewClient, replacing the previous one, then starts the load
	 * and keeps the loading dialog in the dialog field.
	 */
	public void loadUrl(WebView web, String url) {

		web.setWebViewClient(new HarlanWebViewClient(this) {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);

				// All three flags are checked whichever WebView finished, so any finished load
				// ends every refresh that is still pending.
				if (isRefreshOfQuickTask) {
					isRefreshOfQuickTask = false;
					pullToRefreshLayoutOfQuickTask.refreshFinish(PullToRefreshLayout.SUCCEED);

				}

				if (isRefreshOfLianMengTask) {
					isRefreshOfLianMengTask = false;
					pullToRefreshLayoutOfLianMengTask.refreshFinish(PullToRefreshLayout.SUCCEED);

				}

				if (isRefreshOfShareTask) {
					isRefreshOfShareTask = false;
					pullToRefreshLayoutOfShareTask.refreshFinish(PullToRefreshLayout.SUCCEED);

				}

			}
		});

		if (web != null) {

			web.loadUrl(url);

			dialog = MyToast.createLoadingDialog(MoneyNew.this, "加载中，请稍后..");
		}
	}

	/**
	 * 引导栏
	 */
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setTextColor(getResources().getColor(R.color.white));
		t2.setTextColor(getResources().getColor(R.color.text_pressed));
		t3.setTextColor(getResources().getColor(R.color.text_pressed));
		t1.setBackgroundResource(R.drawable.background_moneynew_text);
		t2.setBackgroundResource(0);
		t3.setBackgroundResource(0);

		// Each listener holds a fixed index 0, 1 or 2 matching the pager positions in
		// InitViewPager.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		// Page 1 uses the lay1new layout while the others use lay2 and lay3; each layout holds its
		// own refresh_view, pb and WebView.
		view1 = mInflater.inflate(R.layout.lay1new, null);
		view2 = mInflater.inflate(R.layout.lay2, null);
		view3 = mInflater.inflate(R.layout.lay3, null);

		ad_llayout = (LinearLayout) view1.findViewById(R.id.ad_llayout);
		wall_llayout = (LinearLayout) view1.findViewById(R.id.wall_llayout);

		// All three layouts use the same id refresh_view, so each is looked up in its own inflated
		// view rather than in the activity.
		pullToRefreshLayoutOfQuickTask = (PullToRefreshLayout) view1.findViewById(R.id.refresh_view);
		pullToRefreshLayoutOfQuickTask.setOnRefreshListener(this);

		pullToRefreshLayoutOfLianMengTask = (PullToRefreshLayout) view2.findViewById(R.id.refresh_view);
		pullToRefreshLayoutOfLianMengTask.setOnRefreshListener(this);

		pullToRefreshLayoutOfShareTask = (PullToRefreshLayout) view3.findViewById(R.id.refresh_view);
		pullToRefreshLayoutOfShareTask.setOnRefreshListener(this);

		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);

		// The list order fixes the positions: view1 is 0, view2 is 1, view3 is 2.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// The starting item comes from Data before the page-change listener is attached, so this
		// first selection does not pass through onPageSelected.
		mPager.setCurrentItem(Data.getLay());
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 加载新版快速赚
	 */
	private void loadlay1() {

		// pb is shared by all three load methods and is overwritten each time; each chrome client
		// keeps the bar it was given when created.
		pb = (ProgressBar) view1.findViewById(R.id.pb);
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView1 = (WebView) view1.findViewById(R.id.webview_swzq);
		// Forces software rendering for this WebView; the same setting is used for all three
		// pages.
		webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ws1 = webView1.getSettings();
		ws1.setJavaScriptEnabled(true);
		ws1.setDefaultTextEncodingName("UTF-8");
		ws1.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭缓存
		ws1.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView1.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		// Page scripts reach the JavaScriptInterface under the name android; userid is passed when
		// the interface is created, so a later change to it does not reach this object.
		webView1.addJavascriptInterface(
				new JavaScriptInterface(this, webView1, userid), "android");

		// 加载
		String url = pubParamPackUrl(UrlFinal.ADListQuickly_URL);
		loadUrl(webView1, url);
	}

	/**
	 * 加载联盟任务
	 */
	private void loadlay2() {

		pb = (ProgressBar) view2.findViewById(R.id.pb);
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView2 = (WebView) view2.findViewById(R.id.webview_swzq);
		webView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ws2 = webView2.getSettings();
		ws2.setJavaScriptEnabled(true);
		ws2.setDefaultTextEncodingName("UTF-8");
		ws2.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭缓存
		ws2.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView2.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		webView2.addJavascriptInterface(
				new JavaScriptInterface(this, webView2, userid), "android");

		// 加载
		String url = pubParamPackUrl(UrlFinal.HTML_OfferWall);
		loadUrl(webView2, url);
	}

	/**
	 * 加载APP赚
	 */
	private void loadlay3() {
		pb = (ProgressBar) view3.findViewById(R.id.pb);
		pb.setMax(100);
		pb.setVisibility(View.GONE);
		webView3 = (WebView) view3.findViewById(R.id.webview_dnzq);
		webView3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ws3 = webView3.getSettings();
		ws3.setJavaScriptEnabled(true);
		ws3.setDefaultTextEncodingName("UTF-8");
		ws3.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭缓存
		ws3.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView3.setWebChromeClient(new HarlanWebChromeClient(this, pb));
		webView3.addJavascriptInterface(
				new JavaScriptInterface(this, webView3, userid), "android");

		// 加载
		String url = pubParamPackUrl(UrlFinal.HTML_MOBSW) + "&intask=1";
		loadUrl(webView3, url);

	}

	/**
	 * 标签点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Storing the index in Data first means onResume restores this tab later;
			// setCurrentItem then also triggers onPageSelected when the page actually changes.
			Data.setLay(index);
			mPager.setCurrentItem(index);
			switch (index) {
			case 0:
				t1.setTextColor(getResources().getColor(R.color.white));
				t2.setTextColor(getResources().getColor(R.color.text_pressed));
				t3.setTextColor(getResources().getColor(R.color.text_pressed));
				t1.setBackgroundResource(R.drawable.background_moneynew_text);
				t2.setBackgroundResource(0);
				t3.setBackgroundResource(0);

				break;
			case 1:

				t1.setTextColor(getResources().getColor(R.color.text_pressed));
				t2.setTextColor(getResources().getColor(R.color.white));
				t3.setTextColor(getResources().getColor(R.color.text_pressed));
				t1.setBackgroundResource(0);
				t2.setBackgroundColor(getResources().getColor(R.color.text_pressed));
				t3.setBackgroundResource(0);
				break;
			case 2:

				t1.setTextColor(getResources().getColor(R.color.text_pressed));
				t2.setTextColor(getResources().getColor(R.color.text_pressed));
				t3.setTextColor(getResources().getColor(R.color.white));
				t1.setBackgroundResource(0);
				t2.setBackgroundColor(0);
				t3.setBackgroundResource(R.drawable.background_moneynew_text2);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Swipes and tab clicks both end here, so the stored index and the label styling
			// follow the visible page either way.
			Data.setLay(arg0);
			switch (arg0) {
			case 0:

				t1.setTextColor(getResources().getColor(R.color.white));
				t2.setTextColor(getResources().getColor(R.color.text_pressed));
				t3.setTextColor(getResources().getColor(R.color.text_pressed));
				t1.setBackgroundResource(R.drawable.background_moneynew_text);
				t2.setBackgroundResource(0);
				t3.setBackgroundResource(0);
				// Selecting page 1 only marks it as loaded; unlike page 3, it is not reloaded.
				loadview1 = true;
				break;
			case 1:

				t1.setTextColor(getResources().getColor(R.color.text_pressed));
				t2.setTextColor(getResources().getColor(R.color.white));
				t3.setTextColor(getResources().getColor(R.color.text_pressed));
				t1.setBackgroundResource(0);
				t2.setBackgroundColor(getResources().getColor(R.color.text_pressed));
				t3.setBackgroundResource(0);
				break;
			case 2:

				t1.setTextColor(getResources().getColor(R.color.text_pressed));
				t2.setTextColor(getResources().getColor(R.color.text_pressed));
				t3.setTextColor(getResources().getColor(R.color.white));
				t1.setBackgroundResource(0);
				t2.setBackgroundColor(0);
				t3.setBackgroundResource(R.drawable.background_moneynew_text2);

				// Page 3 reloads on every selection once it exists; the first time webView3 is
				// null, and setPrimaryItem creates and loads it instead.
				if (webView3 != null) {
					// 重新加载MobSw
					String url = pubParamPackUrl(UrlFinal.HTML_MOBSW) + "&intask=1";
					loadUrl(webView3, url);
				}
				break;

			default:
				break;
			}
			// currIndex is updated but is not read anywhere else in this class except for its
			// assignment in onResume.
			currIndex = arg0;
		}

	}

	/**
	 * 定义适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The ViewPager calls this for the current page, so the index in Data and currentPage
			// follow the visible page.
			Data.setLay(position);
			currentPage = position;

			if (position == 0) {
				// Lazy loading: a page's WebView is configured and loaded the first time that page
				// becomes primary, for example swiping from 0 to 1 creates webView2 exactly once.
				if (loadview1 == false) {
					loadlay1();

					loadview1 = true;
				}
			}

			if (position == 1) {
				if (webView2 == null) {
					loadlay2();

				}

			}

			if (position == 2) {
				if (webView3 == null) {
					loadlay3();

				}

			}
			// The default PagerAdapter behaviour still runs after the lazy loading.
			super.setPrimaryItem(container, position, object);
		}

		public MyPagerAdapter(List<View> mListViews) { // 构造函数
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) { // 销毁Item
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() { // 获取当前窗体界面数
			// Always 3, the number of views added in InitViewPager.
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) { // 初始化Item
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { // 判断是否由对象生成界面
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough here.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, and restoreState has nothing
			// to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void getUserInfo() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The request carries the common parameters plus a keycode built as the MD5 of the
				// key code joined to a fixed suffix; if hashing throws, the request is still sent
				// without keycode.
				String prarmstring = getPubParam();
				String keycode = MoneyNew.getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.UserInfo_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Status 0 reads only the first item of items; an empty or null array leaves
					// Data unchanged.
					if ("0".equals(status)) {
						String items = jsonobject.getString("items");
						JSONArray jsonarray = JsonUtil.JsonListFormat(items);
						if (jsonarray != null && jsonarray.length() > 0) {
							JSONObject item = (JSONObject) jsonarray.get(0);
							// getInt and Double.valueOf throw on missing or non-numeric fields,
							// and the outer catch then silently drops the whole response.
							int ISMOBILE = item.getInt("ISMOBILE");
							Data.setIsMobile(ISMOBILE);

							String yeggs = item.getString("YEGGS");
							Data.setYeggs(Double.valueOf(yeggs));
						}
					} else if ("-8".equals(status)) {
						Intent intent = new Intent();
						intent.setClass(MoneyNew.this, Login.class);
						MoneyNew.this.startActivity(intent);
						MoneyNew.this.finish();
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	public void getMessage(final Context context) {
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// msgtype=2 is added to the common parameters for the notice request.
				String prarmstring = getPubParam() + "&msgtype=2";
				return UrlUtil.getURL(prarmstring, UrlFinal.Notice_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						String id = jsonobject.getString("id");
						String contenttitle = jsonobject
								.getString("contenttitle");
						// The results of these two reads are not used, but getString still throws
						// if either key is missing, which skips the notice.
						jsonobject.getString("noticetitle");
						String content = jsonobject.getString("content");
						String url = jsonobject.getString("url");
						jsonobject.getString("msg");

						SharedPreferences _sp = MoneyNew.this
								.getSharedPreferences("GONGGAO_ID",
										Context.MODE_PRIVATE);
						// The id of a notice already acknowledged is kept under key in the
						// GONGGAO_ID preferences; empty means none is stored.
						String notice_id = _sp.getString("key", "");
						String btnok = "我知道了";
						String btnno = "不再提示";
						// A notice is shown unless its id equals the stored one; for example,
						// stored 12 and received 12 shows nothing, while received 13 shows the
						// dialog.
						if ((TextUtils.isEmpty(notice_id))
								|| (!(id.equals(notice_id)))) {
							Notice.NoticeDialog(MoneyNew.this,
									MoneyNew.this
											.getSharedPreferences(
													"GONGGAO_ID",
													Context.MODE_PRIVATE), id,
									contenttitle, content, btnok, btnno, url);
						}

					}
				} catch (Exception ex) {
				}

			}
		});
	}

	/**
	 * 版本升级检测
	 */
	private void versionCheck() {
		// Uses the same hashed keycode scheme as getUserInfo, sent to the version check address.
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = getPubParam();
				String keycode = MoneyNew.getPubParamKeyCode();
				try {
					keycode = PCMd5.MD5(keycode + "KEYCODE_SALT_PLACEHOLDER");
					prarmstring += "&keycode=" + keycode;
				} catch (Exception ex) {
				}
				return UrlUtil.getURL(prarmstring, UrlFinal.VERSIONCHECK_URL);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// A callback value of -1 skips parsing entirely.
				if (!"-1".equals(pCallbackValue)) {
					try {

						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							jsonobject.getString("msg");
							final String needUpdate = jsonobject
									.getString("needUpdate");
							String releaseNote = jsonobject
									.getString("releaseNote");
							final String updateUrl = jsonobject
									.getString("updateUrl");
							// The release note is URI-decoded before it is placed in the dialog's
							// TextView.
							releaseNote = Uri.decode(releaseNote);
							// needUpdate 1 gives a dismissable dialog with a later option; 2 gives
							// a dialog that cannot be cancelled and offers only upgrading now; any
							// other number shows nothing, and a non-number throws and is
							// swallowed.
							if (Integer.valueOf(needUpdate) == 1) {
								TextView tv = new TextView(MoneyNew.this);
								tv.setText(releaseNote);
								AlertDialog.Builder builder = new AlertDialog.Builder(MoneyNew.this);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setPositiveButton("稍后升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Choosing later records false through
												// Data.setUpdateVersion; onResume only calls
												// versionCheck while Data.isUpdateVersion holds.
												Data.setUpdateVersion(false);

											}
										});
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												final Intent updateIntent = new Intent(
														MoneyNew.this,
														UpdateService.class);
												// The download title is built from versionName, for
												// example 2.1 gives pcdd_2.1.apk.
												updateIntent
														.putExtra(
																"titleId",
																"pcdd_"
																		+ versionName
																		+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												// The process ends right after the update service is
												// requested, so nothing after this line in the
												// activity runs.
												System.exit(0);

											}
										});
								builder.setCancelable(true);
								builder.show();
							} else if (Integer.valueOf(needUpdate) == 2) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MoneyNew.this);
								TextView tv = new TextView(MoneyNew.this);
								tv.setText(releaseNote);
								builder.setTitle("系统升级");
								builder.setView(tv);
								builder.setNegativeButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												final Intent updateIntent = new Intent(
														MoneyNew.this,
														UpdateService.class);
												updateIntent
														.putExtra(
																"titleId",
																"pcdd_"
																		+ versionName
																		+ ".apk");
												updateIntent.putExtra(
														"updateUrl", updateUrl);
												updateIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startService(updateIntent);
												System.exit(0);

											}
										});
								// Not cancellable, so the back key cannot close the forced upgrade
								// dialog.
								builder.setCancelable(false);
								builder.show();
							}

						}
					} catch (Exception ex) {
					}
				}
			}
		});

	}

	/**
	 * 刷新 需要根据点的页面来进行刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

		// 下拉刷新操作
		if (!AndroidUtil.isConnect(MoneyNew.this)) {
			// Cancels any toast already showing before the offline message, then fails only the
			// layout of the current page.
			MyToast.Cancel();
			MyToast.Show(MoneyNew.this, "当前网络不可用，请检查网络");
			if (currentPage == 0) {
				pullToRefreshLayoutOfQuickTask.refreshFinish(PullToRefreshLayout.FAIL);
			}
			if (currentPage == 1) {
				pullToRefreshLayoutOfLianMengTask.refreshFinish(PullToRefreshLayout.FAIL);
			}
			if (currentPage == 2) {
				pullToRefreshLayoutOfShareTask.refreshFinish(PullToRefreshLayout.FAIL);
			}

		} else {

			// Each branch sets its flag before loading; onPageFinished later clears it and reports
			// SUCCEED on the matching layout.
			if (currentPage == 0) {
				isRefreshOfQuickTask = true;
				String url = pubParamPackUrl(UrlFinal.ADListQuickly_URL);
				loadUrl(webView1, url);
			}

			if (currentPage == 1) {
				isRefreshOfLianMengTask = true;
				String url = pubParamPackUrl(UrlFinal.HTML_OfferWall);
				loadUrl(webView2, url);
			}

			if (currentPage == 2) {
				isRefreshOfShareTask = true;
				// 重新加载MobSw
				String url = pubParamPackUrl(UrlFinal.HTML_MOBSW) + "&intask=1";
				loadUrl(webView3, url);
			}

		}

	}

	/**
	 * Pull-up loading does nothing on these pages.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		// 上拉加载操作

	}

}
