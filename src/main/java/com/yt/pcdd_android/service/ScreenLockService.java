/*
 * Runs in the background and, each time the screen turns off, shows the ScreenMain activity over a
 * disabled keyguard with a randomly picked item from a local cache. The cache is the hbsp table in
 * HBSP_DB plus JPEG files under ddz_hbsp_pic on external storage. getBackImageFromService and
 * downLoadImage refresh it from the server: they delete rows whose ID vanished or whose LASTTIME
 * changed, then insert new rows once their picture is saved. getUnLockMoney keeps an unlock amount
 * and its expiry in the HBSP preferences. Other classes share the static fields baseInfoMap,
 * IMAGE, mKeyguardLock and screenMainList, and awardMoney hands the award request to
 * AwardMoneyThread.
 */
package com.yt.pcdd_android.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.controls.imgcache.ImageLoader;
import com.yt.pcdd_android.controls.imgcache.MemoryCache;
import com.yt.pcdd_android.entity.MusicInfo;
import com.yt.pcdd_android.screen.ScreenMain;
import com.yt.pcdd_android.screen.ScreenMediaControl;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.MyLog;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.SqlLiteUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 锁屏的服务
 */
public class ScreenLockService extends Service implements ScreenMediaControl{ 
	private static final String TAG = ScreenLockService.class.getSimpleName();
	/**
	 * Gates every MyLog debug call in this class.
	 */
	private static final boolean DBG = true;
	/**
	 * 是否已解除锁屏
	 */
	boolean isWakeAndUnLock;
	//用于启动锁屏界面的Intent
	private Intent mFxLockIntent = null;
	private KeyguardManager  mKeyguardManager = null;
	/**
	 * Static, so the same lock object is reused across service instances; onDestroy re-enables it.
	 */
	public static  KeyguardManager.KeyguardLock   mKeyguardLock = null;
	/**
	 * 开启面板的信号
	 */
	public static List<ScreenMain> screenMainList = new ArrayList<ScreenMain>();
	/**
	 * Bitmap of the item picked by randomDataFromLocal; it is sent to ScreenMain as the "IMAGE"
	 * extra.
	 */
	public static Bitmap IMAGE = null;
	/**
	 * Holds only the non-empty columns of the picked row, as strings; AwardMoneyThread reads its
	 * "ID".
	 */
	public static Map baseInfoMap = null;
	/** 图片内存缓存对象 */
	private MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * Name of the private preferences file that holds the unlock amount and its expiry.
	 */
	public static String HBSP = "HBSP";
	public static String HBSP_DB = "HBSP_DB";
	public static String HBSP_TABLE_NAME = "hbsp";
	public static String HBSP_PIC_PATH = "/ddzhbsp_pic";
	/**
	 * Unlock amount as text; "-1" is written as a placeholder before the first fetch.
	 */
	public static String HBSP_UNLOCKMONEY = "HBSP_UNLOCKMONEY";
	/**
	 * Epoch milliseconds after which a non-positive amount may be fetched again.
	 */
	public static String HBSP_UNLOCKMONEY_OVERTIME = "HBSP_UNLOCKMONEY_OVERTIME";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 锁屏服务打开
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = this.getSharedPreferences(HBSP, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		isWakeAndUnLock = false;
		//注册Receiver
		registerComponent();
		//从本地获取数据
		randomDataFromLocal();
		// If the local pick succeeded, the statics are cleared again (the screen-off receiver
		// picks afresh) and no download starts. Only an empty or failed pick triggers a server
		// refresh.
		if(baseInfoMap != null && baseInfoMap.size()>0 && IMAGE != null)
		{
			baseInfoMap = null;
			IMAGE = null;
		}
		else
		{
			getHbDataFromService();
		}
	}
	
	/**
	 * Acts only when connected and isWifiOrGPRS reports 2. The work runs on a new thread so the
	 * preference reads and request setup stay off the caller's thread.
	 */
	private void getHbDataFromService()
	{
		if(AndroidUtil.isConnect(getApplicationContext())
				&& AndroidUtil.isWifiOrGPRS(getApplicationContext()) == 2)
		{
			Thread thread = new Thread() {  
	    		@Override  
	    		public void run() {  
	    			super.run();  
	    			getBackImageFromService();	
	    		}  
	    	};  
	    	thread.start(); 
		}
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 退出服务
	 */
	@Override
	public void onDestroy() {
		// Restores the system keyguard, then starts this service again, so stopping it leads to a
		// fresh onCreate.
		super.onDestroy();
		unregisterComponent();
		if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
		startService(new Intent(ScreenLockService.this,ScreenLockService.class));
		isWakeAndUnLock = false;
	}

	
	
	/**
	 * 从本地随机取出一条数据
	 */
	private void randomDataFromLocal() 
	{
		// Picks one cached row at random into baseInfoMap and IMAGE.
		long s = System.currentTimeMillis();
		if(DBG)MyLog.d(MyLog.myLogSdf.format(new Date()) +"\r\n"+"随机本地数据开始:", s);
		// Without mounted external storage nothing happens, and both statics keep their previous
		// values.
		if(!TextUtils.isEmpty(getSdCardPosition()))
		{
			// Clearing first means a pick that fails leaves both statics null.
			if(baseInfoMap != null)
			{
				baseInfoMap = null;
			}
			if(IMAGE != null)
			{
				IMAGE = null;
			}
			SQLiteDatabase db = SqlLiteUtil.openOrCreateDatabase(ScreenLockService.this,HBSP_DB);
			boolean isExist = SqlLiteUtil.tabbleIsExist(HBSP_TABLE_NAME, db);
			if(isExist)
			{
				
				Cursor cursor = db.rawQuery("SELECT count(1)  FROM "+HBSP_TABLE_NAME, null);
				if(cursor != null && cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					cursor.close();
					if(count>0)
					{
						List<String> localIdList = new ArrayList<String>();
						//查询出列表中的ID
						Cursor cursor2 = db.rawQuery("SELECT * FROM "+HBSP_TABLE_NAME, null);
						// Only non-empty IDs are candidates.
						while (cursor2 != null && cursor2.moveToNext()) 
						{

							String ID = cursor2.getString(cursor2.getColumnIndex("ID"));
							if(!TextUtils.isEmpty(ID))
							{
								localIdList.add(ID);
							}
						}
						cursor2.close();
						if(localIdList!=null && localIdList.size()>0)
						{
							// Uniform choice; with three IDs, nextInt(3) yields 0, 1 or 2.
							int index = new Random().nextInt(localIdList.size());
							String ID = localIdList.get(index);
							// If several rows share the ID, each builds a new map and the last one
							// wins.
							Cursor cursor3 = db.rawQuery("SELECT * FROM "+HBSP_TABLE_NAME+" where ID = ?", new String[]{ID});
							while(cursor3!=null&&cursor3.moveToNext())
							{
								String id = cursor3.getString(cursor3.getColumnIndex("ID"));
								String PICURL = cursor3.getString(cursor3.getColumnIndex("PICURL"));
								String OPENURL = cursor3.getString(cursor3.getColumnIndex("OPENURL"));
								String SHOWPRICE = cursor3.getString(cursor3.getColumnIndex("SHOWPRICE"));
								String INTRO = cursor3.getString(cursor3.getColumnIndex("INTRO"));
								String STYPE = cursor3.getString(cursor3.getColumnIndex("STYPE"));
								String BACKTO = cursor3.getString(cursor3.getColumnIndex("BACKTO"));
								String LASTTIME = cursor3.getString(cursor3.getColumnIndex("LASTTIME"));
								String UNLOCKMONEY = cursor3.getString(cursor3.getColumnIndex("UNLOCKMONEY"));
								String PERIOD = cursor3.getString(cursor3.getColumnIndex("PERIOD"));
								String IMAGE = cursor3.getString(cursor3.getColumnIndex("IMAGE"));
								String ISSHOW = cursor3.getString(cursor3.getColumnIndex("ISSHOW"));

								baseInfoMap = new HashMap<String, String>();
								if(!TextUtils.isEmpty(id))
								{
									baseInfoMap.put("ID", id);
								}
								if(!TextUtils.isEmpty(PICURL))
								{
									baseInfoMap.put("PICURL", PICURL);
								}
								if(!TextUtils.isEmpty(OPENURL))
								{
									baseInfoMap.put("OPENURL", OPENURL);
								}
								if(!TextUtils.isEmpty(SHOWPRICE))
								{
									baseInfoMap.put("SHOWPRICE", SHOWPRICE);
								}
								
								if(!TextUtils.isEmpty(INTRO))
								{
									baseInfoMap.put("INTRO", INTRO);
								}
								
								if(!TextUtils.isEmpty(STYPE))
								{
									baseInfoMap.put("STYPE", STYPE);
								}
								
								if(!TextUtils.isEmpty(BACKTO))
								{
									baseInfoMap.put("BACKTO", BACKTO);
								}
								
								if(!TextUtils.isEmpty(LASTTIME))
								{
									baseInfoMap.put("LASTTIME", LASTTIME);
								}
								
								if(!TextUtils.isEmpty(UNLOCKMONEY))
								{
									baseInfoMap.put("UNLOCKMONEY", UNLOCKMONEY);
								}
								
								if(!TextUtils.isEmpty(PERIOD))
								{
									baseInfoMap.put("PERIOD", PERIOD);
								}
								// The IMAGE column holds the picture's file name, which
								// downLoadImage sets to the ID. The memory cache keyed by ID
								// avoids decoding the JPEG on every screen-off. The qualified name
								// is needed because the local String IMAGE hides the static field.
								if(!TextUtils.isEmpty(IMAGE))
								{
									if(memoryCache.get(id) != null)
									{
										ScreenLockService.IMAGE = memoryCache.get(id);
									}
									else
									{
										ScreenLockService.IMAGE = getFile(IMAGE);
										if(ScreenLockService.IMAGE != null)
										{
											memoryCache.put(id, ScreenLockService.IMAGE);
										}
									}
								}
								
								if(!TextUtils.isEmpty(ISSHOW))
								{
									baseInfoMap.put("ISSHOW", ISSHOW);
								}
								
							}
							if(cursor3 != null)
							{
								cursor3.close();
							}
							if(db != null)
							{
								db.close();
							}
						}
					}
				}
			}
			if(db != null)
			{
				db.close();
			}
			long e= System.currentTimeMillis();
			if(DBG)MyLog.d("随机本地数据结束:",e);
			if(DBG)MyLog.d("随机本地数据耗时毫秒数:",(e-s));
		}
	}
	/**
	 * 判断是否有电话进来
	 */
	private boolean phoneIsInUse() 
	{
		// True while a call is off-hook or ringing; false when idle.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		return ((state == TelephonyManager.CALL_STATE_OFFHOOK)
                || (state == TelephonyManager.CALL_STATE_RINGING));
	}
	
	/**
	 *  Screen on, Screen off or Something else!
	 */
	private BroadcastReceiver mScreenOnOrOffReceiver = new BroadcastReceiver() 
	{
		// Registered for both SCREEN_ON and SCREEN_OFF, but only SCREEN_OFF is acted on.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// 如果是关闭屏幕
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
			{
				long s = System.currentTimeMillis();
				// Every screen-off also starts a background cache refresh.
				getHbDataFromService();
				//电话没打进来并且POP窗口还没开启,那么开启锁屏和弹出窗口
				if(!phoneIsInUse() && (screenMainList ==null||screenMainList.size()<=0))
				{
					boolean isShow = false;
					baseInfoMap = null;
					IMAGE = null;
					
					randomDataFromLocal();
					// The overlay is shown only when a row and its bitmap both loaded and ISSHOW
					// is exactly "1".
					if(baseInfoMap != null && baseInfoMap.size()>0 && IMAGE != null)
					{
						String showsta = (String) baseInfoMap.get("ISSHOW");
						if(!TextUtils.isEmpty(showsta) && "1".equals(showsta))
						{
							isShow = wakeAndUnlock(true);
						}
					}
					if(isShow)
					{
						// NEW_TASK is required because the start comes from a receiver context
						// rather than an activity.
						mFxLockIntent = new Intent(context,ScreenMain.class);
						mFxLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mFxLockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						// The cast gives putExtra a Serializable; randomDataFromLocal always
						// creates baseInfoMap as a HashMap.
						mFxLockIntent.putExtra("baseInfoMap", (HashMap) baseInfoMap);
						mFxLockIntent.putExtra("IMAGE", IMAGE);
						context.startActivity(mFxLockIntent);
					}
				}
				
			}
		}
	};
	/**
	 * @param pShowActivity
	 *            是否显示Activity出来
	 * @return true表示已解除锁屏
	 */
	private boolean wakeAndUnlock(boolean pShowActivity) 
	{
	    // Returns true only when pShowActivity is true. The keyguard manager and lock are created
	    // once and then reused.
	    isWakeAndUnLock = false;
		//屏锁管理器
		if(!isWakeAndUnLock){
			if(mKeyguardManager == null)
				mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			//锁屏
			if(mKeyguardLock == null)
				 mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
			if (pShowActivity) 
			{
				// 解锁
				mKeyguardLock.reenableKeyguard();
				mKeyguardLock.disableKeyguard(); 
				isWakeAndUnLock = true;
			} 
		}

		return isWakeAndUnLock;
	}
	
	/***
	 * 设置音乐栏的文字信息
	 */
	private void setMusicViewText() 
	{
		if(MusicInfo.getArtistName() == null) 
		{
			MusicInfo.getMusicName();
		}
	}
	private void setLockViewText() 
	{
	}
	
	@Override
	public void connectMediaService() {

	}
	
	/**
	 * 注册Receiver
	 */
	@Override
	public void registerComponent() 
	{
		// Screen on and off broadcasts arrive only at receivers registered at runtime, which is
		// why this is done in code.
		IntentFilter mScreenOnOrOffFilter = new IntentFilter();
		mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_ON);
		mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenOnOrOffFilter.setPriority(1000);
		registerReceiver(mScreenOnOrOffReceiver, mScreenOnOrOffFilter);
	}

	/**
	 * 解除Receiver
	 */
	@Override
	public void unregisterComponent() 
	{
		// The field is initialised at declaration, so this check always passes once
		// registerComponent has run.
		if (mScreenOnOrOffReceiver != null) 
		{
			unregisterReceiver(mScreenOnOrOffReceiver);
		}
	}

	/**
	 * 初始化组件
	 */
	@Override
	public void initViews() 
	{
	}
	/**
	 * 从服务器获取背景图片数据
	 */
	private void getBackImageFromService()
	{
		// First decides whether to refresh the unlock amount, then always requests the picture
		// list.
		final long start = System.currentTimeMillis();
		if(DBG)MyLog.d(MyLog.myLogSdf.format(new Date()) +"\r\n"+"从服务器获取背景图片数据开始:", start);
		boolean isRequest = false;
		String unlockmoney = sharedPreferences.getString(HBSP_UNLOCKMONEY, "");
		// No stored amount: write "-1" with the current time as its expiry, then fetch.
		if(TextUtils.isEmpty(unlockmoney))
		{
			editor.putString(HBSP_UNLOCKMONEY, "-1").commit();
			editor.putString(HBSP_UNLOCKMONEY_OVERTIME, String.valueOf(System.currentTimeMillis())).commit();
			getUnLockMoney(isRequest);
		}
		else
		{
			if(!TextUtils.isEmpty(unlockmoney))
			{
				// A non-numeric stored value throws here and ends this thread before the list
				// request. A positive amount is never refreshed by this method.
				Double val = Double.parseDouble(unlockmoney);
				if(val<=0)
				{
					if(!TextUtils.isEmpty(sharedPreferences.getString(HBSP_UNLOCKMONEY_OVERTIME, "")))
					{
						long overtime = Long.parseLong(sharedPreferences.getString(HBSP_UNLOCKMONEY_OVERTIME, ""));
						// Example: amount "-1" with an expiry one second in the past leads to a
						// fetch; "0.5" never does.
						if(System.currentTimeMillis()>overtime)
						{
							getUnLockMoney(isRequest);
						}
					}
				}
			}
		}
		
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {}
		}, new Callable<String>() {
			
			@Override
			public String call() throws Exception {
				long timenum = (System.currentTimeMillis()/1000);
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
				TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
				String prarmstring = "t=2&v="+pinfo.versionName+"&deviceid="+tm.getDeviceId()+"&phonemodel="
						+Uri.encode(Build.MODEL,"UTF-8")+"&osversion="+Uri.encode(Build.VERSION.RELEASE,"UTF-8")+"&simtype="
						+Uri.encode(tm.getNetworkOperatorName(),"UTF-8")+"&simid="+Uri.encode(tm.getSubscriberId(),"UTF-8")+"&isbroken=0"+
						"&userid="+(BaseTabActivity.userid==null?"":BaseTabActivity.userid)+"&token="+(BaseTabActivity.token==null?"":BaseTabActivity.token)+"&timenum="+timenum;
				// This keycode signs only deviceid and timenum.
				String keycode="deviceid="+tm.getDeviceId()+"&timenum="+timenum;
				try {
					keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) 
				{
					if(DBG)MyLog.d("从服务器获取背景图片数据异常:",System.currentTimeMillis());
					// On a hashing failure the thread is flagged as interrupted, but the request
					// is still posted without a keycode.
					if(Thread.currentThread()!=null)
					{
						Thread.currentThread().interrupt();
					}
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.ScreenlockPictureList_Url);
			}
		}, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) 
			{
				if("-1".equals(pCallbackValue))
				{
					if(DBG)MyLog.d("从服务器获取背景图片数据返回值-1:",System.currentTimeMillis());
					return;
				}
				long end = System.currentTimeMillis();
				if(DBG)MyLog.d("从服务器获取背景图片数据结束:",(end-start));
				if(DBG)MyLog.d("从服务器获取背景图片数据耗时毫秒数:",(end-start));
				try
				{
					JSONObject jsonobject =JsonUtil.JsonStringFormat(Uri.decode(pCallbackValue));
					String status= jsonobject.getString("status");
					if("0".equals(status))
					{
						// "items" is read both as text, for fastjson, and as an array, to check
						// its length. An empty array means nothing is downloaded.
						String itemsString = jsonobject.getString("items");
						JSONArray itemsArray = jsonobject.getJSONArray("items");
						List<Map> items =null;
						if(itemsString!=null&&itemsArray.length()>0)
						{
							items = JSON.parseObject(itemsString,List.class);
						}
						if(items != null && items.size()>0)
						{
							downLoadImage(items);
						}
					}
					else
					{
						// A non-zero status shows the server's msg as a toast.
						String msg=jsonobject.getString("msg").toString();
						MyToast.Show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				}catch (Exception e) 
				{
					Log.d("e:",""+e);
					if(DBG)MyLog.d("解析服务器返回背景图片异常:",System.currentTimeMillis());
					if(Thread.currentThread()!=null)
					{
						Thread.currentThread().interrupt();
					}
				}finally
				{
					if(Thread.currentThread()!=null)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		});
	}
	/**
	 * The synchronized lock covers only creating the worker thread; the database and file work
	 * runs unsynchronized on that thread.
	 */
	private synchronized void downLoadImage(final List<Map> list)
	{
		if(!TextUtils.isEmpty(getSdCardPosition()))
		{
			Thread thread = new Thread() {  
				@Override  
				public void run() 
				{  
					super.run();  
					long s = System.currentTimeMillis();
					if(DBG)MyLog.d(MyLog.myLogSdf.format(new Date()) +"\r\n"+"下载图片开始:", s);
					// Network and list are checked again on the worker, because conditions may
					// have changed since the request.
					if(AndroidUtil.isConnect(getApplicationContext())&& 
							AndroidUtil.isWifiOrGPRS(getApplicationContext()) == 2 && list != null && list.size()>0)
					{
						SQLiteDatabase db = SqlLiteUtil.openOrCreateDatabase(ScreenLockService.this,HBSP_DB);
						boolean isExist = SqlLiteUtil.tabbleIsExist(HBSP_TABLE_NAME, db);
						// Reconciles the cache. Example: local {A:t1, B:t2} and server {A:t1,
						// B:t3, C:t4} deletes B; the insert loop then adds B and C and keeps A.
						if(isExist)
						{
							List<String> deleteDataId = new ArrayList<String>();
							Cursor cursor = db.rawQuery("SELECT count(1)  FROM "+HBSP_TABLE_NAME, null);
							if(cursor != null && cursor.moveToNext())
							{
								int count = cursor.getInt(0);
								if(count>0)
								{
									List<String> websiteIdList = new ArrayList<String>();
									List<String> websiteLastTimeList = new ArrayList<String>();
									for(int i=0;i<list.size();i++)
									{
										Map item = list.get(i);
										if(item!=null&&item.size()>0)
										{
											// Every non-empty item must carry ID and LASTTIME,
											// since both are trimmed without a null check.
											String ID = (String) item.get("ID");
											ID = ID.trim();
											String LASTTIME = (String) item.get("LASTTIME");
											LASTTIME = LASTTIME.trim();
											websiteIdList.add(ID);
											websiteLastTimeList.add(LASTTIME);
										}
									}
									//查询出列表中的ID和最后时间
									Cursor cursor2 = db.rawQuery("SELECT * FROM "+HBSP_TABLE_NAME, null);
									while (cursor2 != null && cursor2.moveToNext()) 
									{

										String id = cursor2.getString(cursor2.getColumnIndex("ID"));
										String lasttime = cursor2.getString(cursor2.getColumnIndex("LASTTIME"));
										// Local rows whose ID is absent from the server list are
										// removed, together with their picture file.
										if(websiteIdList.indexOf(id) == -1)
										{
											deleteDataId.add(id);
										}
										else if(websiteIdList.indexOf(id) != -1)
										{
											int index = websiteIdList.indexOf(id);
											String web_lasttime = websiteLastTimeList.get(index);
											web_lasttime = web_lasttime.trim();
											if(!lasttime.equals(web_lasttime))
											{
												deleteDataId.add(id);
											}
										}
									}
									cursor2.close();
									cursor.close();
								}
							}
							if(deleteDataId != null && deleteDataId.size()>0)
							{
								for(int i=0;i<deleteDataId.size();i++)
								{
									String delID =deleteDataId.get(i);
									db.delete(HBSP_TABLE_NAME, "ID = ?",new String[]{delID});
									deletePicFile(delID);
								}
							}
						}
						else
						{
							// Twelve columns, in the positional order the INSERT below relies on.
							db.execSQL("CREATE TABLE " + HBSP_TABLE_NAME
									+ " (ID VARCHAR, "
									+ " PICURL VARCHAR, "
									+ " OPENURL VARCHAR, "
									+ "SHOWPRICE VARCHAR, "
									+ "INTRO VARCHAR, "
									+ "STYPE VARCHAR, "
									+ "BACKTO VARCHAR, "
									+ "LASTTIME VARCHAR, "
									+ "UNLOCKMONEY VARCHAR, "
									+ "PERIOD VARCHAR,"
									+ "IMAGE  VARCHAR, "
									+ "ISSHOW VARCHAR)");
						}
						//删除不符合条件的,插入符合条件的
						List<String> localIdList = new ArrayList<String>();
						// The table is re-read after the deletions, so the remaining IDs are
						// current and must not be downloaded again.
						List<String> localLastTimeList = new ArrayList<String>();
						Cursor cursor = db.rawQuery("SELECT count(1)  FROM "+HBSP_TABLE_NAME, null);
						if(cursor != null && cursor.moveToNext())
						{
							int count = cursor.getInt(0);
							if(count>0)
							{
								//查询出列表中的ID和最后时间
								Cursor cursor2 = db.rawQuery("SELECT * FROM "+HBSP_TABLE_NAME, null);
								while (cursor2 != null && cursor2.moveToNext()) 
								{

									String ID = cursor2.getString(cursor2.getColumnIndex("ID"));
									String LASTTIME = cursor2.getString(cursor2.getColumnIndex("LASTTIME"));
									if(!TextUtils.isEmpty(ID) && !TextUtils.isEmpty(LASTTIME))
									{
										localIdList.add(ID);
										localLastTimeList.add(LASTTIME);
									}
								}
								if(cursor2 != null)
								{
									cursor2.close();
								}
							}
							cursor.close();
						}

						for(int i=0;i<list.size();i++)
						{
							Map item = list.get(i);
							String ID = (String) item.get("ID");
							ID = ID.trim();
							String LASTTIME = (String) item.get("LASTTIME");
							LASTTIME = LASTTIME.trim();
							String PICURL = (String) item.get("PICURL");
							// Only IDs not already cached are downloaded; an item without a PICURL
							// is skipped.
							if(localIdList.indexOf(ID) == -1)
							{
								if(!TextUtils.isEmpty(PICURL))
								{
									try 
									{
										// Blocking download on this worker thread; the picture
										// file is named after the ID.
										Bitmap bitmap = ImageLoader.getBitmapFromUrl((String) item.get("PICURL"));
										boolean issaved = saveFile(bitmap, ID);
										if(issaved)
										{
											// The IMAGE column receives the ID, which is the file
											// name getFile later reads. Absent fields are stored
											// as "".
											db.execSQL("INSERT INTO " + HBSP_TABLE_NAME
													+ " VALUES (?, ?, ?,?, ?, ?,?, ?, ?,?, ?, ?)",
													new Object[] { ID,
													PICURL,
													(item.get("OPENURL") == null ? ""
													: String.valueOf(item.get("OPENURL")).trim()),
													(item.get("SHOWPRICE") == null ? ""
													: String.valueOf(item.get("SHOWPRICE")).trim()),
													(item.get("INTRO") == null ? ""
													: String.valueOf(item.get("INTRO")).trim()),
													(item.get("STYPE") == null ? ""
													: String.valueOf(item.get("STYPE")).trim()),
													(item.get("BACKTO") == null ? ""
													: String.valueOf(item.get("BACKTO")).trim()),
													(item.get("LASTTIME") == null ? ""
													: String.valueOf(item.get("LASTTIME")).trim()),
													(item.get("UNLOCKMONEY") == null ? ""
													: String.valueOf(item.get("UNLOCKMONEY")).trim()),
													(item.get("PERIOD") == null ? ""
													: String.valueOf(item.get("PERIOD")).trim()),
													ID,
													(item.get("ISSHOW") == null ? ""
													: String.valueOf(item.get("ISSHOW")).trim()),
													});
										}
									}catch (Exception e) 
									{
										// A failure on one item skips only that item, and the loop
										// continues.
										if(DBG)MyLog.d("下载图片异常:",System.currentTimeMillis());
										e.printStackTrace();
									}	

								}
							}
							else
							{
								if(localIdList.indexOf(ID) != -1)
								{
									int index = localIdList.indexOf(ID);
									String lasttime = localLastTimeList.get(index);
									lasttime = lasttime.trim();
									if(lasttime.equals(LASTTIME))
									{
									}
								}
							}
						}
						if(db != null)
						{
							db.close();
						}

						long e= System.currentTimeMillis();
						if(DBG)MyLog.d("下载图片结束:",e);
						if(DBG)MyLog.d("下载图片耗时毫秒数:",(e-s));
					}
				}  
			};  
			thread.start(); 
		}
	}
	/**
	 * 获取SD卡地址
	 * @return
	 */
	public static String getSdCardPosition()
	{
		// Returns "" when storage is not mounted; callers treat an empty result as having no
		// storage.
		String path = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在  
		if(sdCardExist)
		{                               
			//获取根目录  
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}
	
	public boolean saveFile(Bitmap bm, String addUrl) {
		boolean isSaved = false;
		if(TextUtils.isEmpty(getSdCardPosition()))
		{
			
		}
		else
		{
			// mkdir creates only the last directory level, so the parent must already exist.
			String ALBUM_PATH = getSdCardPosition()+"/ddz_hbsp_pic/";
			try {
				File dirFile = new File(ALBUM_PATH);
				if(!dirFile.exists())
				{
					dirFile.mkdir();
				}
				File myCaptureFile = new File(ALBUM_PATH + addUrl);
				// Canonical-path check; a name such as "../x" resolves outside the folder and is
				// refused.
				if (!isInPicDir(dirFile, myCaptureFile)) {
					return false;
				}
				if (myCaptureFile.exists()) {
					myCaptureFile.delete();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				//默认80品质(0-100)
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				isSaved = true;
			} catch (Exception e) 
			{
				if(DBG)MyLog.d("保存图片到sd卡异常:",System.currentTimeMillis());
				e.printStackTrace();
				isSaved = false;
			}
		}
		
		return isSaved;
	}
	/**
	 * Returns null with no storage, for a path outside the folder, or for a missing file.
	 * decodeFile also returns null for an undecodable file.
	 */
	private Bitmap  getFile(String name)
	{
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(getSdCardPosition()))
		{
			
		}
		else
		{
			String ALBUM_PATH = getSdCardPosition()+"/ddz_hbsp_pic/"+ name;
			File mFile = new File(ALBUM_PATH);  
			//若该文件存在  
			if (isInPicDir(new File(getSdCardPosition()+"/ddz_hbsp_pic/"), mFile) && mFile.exists())  
			{  
				bitmap = BitmapFactory.decodeFile(ALBUM_PATH);  
			}
		}
		return bitmap;
	}
	/**
	 * Returns true when the file existed and a delete was attempted; the result of delete() itself
	 * is not checked.
	 */
	private boolean deletePicFile(String name)
	{
		boolean isdelete = false;
		if(TextUtils.isEmpty(getSdCardPosition()))
		{
			
		}
		else
		{
			String ALBUM_PATH = getSdCardPosition()+"/ddz_hbsp_pic/"+ name;
			File mFile = new File(ALBUM_PATH);
			//若该文件存在  
			if (isInPicDir(new File(getSdCardPosition()+"/ddz_hbsp_pic/"), mFile) && mFile.exists())  
			{  
				mFile.delete();
				isdelete = true;
			}
		}
		return isdelete;
	}
	
	/**
	 * Canonical paths resolve ".." and links. The trailing separator keeps "/s/pic2/x" from
	 * matching "/s/pic/". An IOException counts as outside the folder.
	 */
	private static boolean isInPicDir(File dir, File file)
	{
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * With isRequest true only the start is logged; every caller shown here passes false.
	 */
	private void getUnLockMoney(boolean isRequest)
	{
		final long s = System.currentTimeMillis();
		if(DBG)MyLog.d(MyLog.myLogSdf.format(new Date()) +"\r\n"+"获取随机金额开始:", s);
		if(!isRequest){
			
			
			AsyncTaskUtils.doAsync(new CallEarliest<String>() {

				@Override
				public void onCallEarliest() throws Exception {}
			}, new Callable<String>() {
				
				@Override
				public String call() throws Exception {
					long timenum = (System.currentTimeMillis()/1000);
					PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
					String prarmstring = "t=2&v="+pinfo.versionName+"&deviceid="+tm.getDeviceId()+"&phonemodel="
					+Uri.encode(Build.MODEL,"UTF-8")+"&osversion="+Uri.encode(Build.VERSION.RELEASE,"UTF-8")+"&simtype="
					+Uri.encode(tm.getNetworkOperatorName(),"UTF-8")+"&simid="+Uri.encode(tm.getSubscriberId(),"UTF-8")+"&isbroken=0"+
					"&userid="+(BaseTabActivity.userid==null?"":BaseTabActivity.userid)+"&token="+(BaseTabActivity.token==null?"":BaseTabActivity.token)+"&timenum="+timenum;
					String keycode="deviceid="+tm.getDeviceId()+"&timenum="+timenum;
					try {
						keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
						prarmstring+="&keycode="+keycode;
					} catch (Exception e) 
					{
						if(DBG)MyLog.d("获取随机金额请求参数异常:",System.currentTimeMillis());
						if(Thread.currentThread()!=null)
						{
							Thread.currentThread().interrupt();
						}
					}
					return UrlUtil.postURL(prarmstring, UrlFinal.sp_UnlockMoney);
				}
			}, new Callback<String>() {
				
				@Override
				public void onCallback(String pCallbackValue) 
				{
					if("-1".equals(pCallbackValue))
					{
						if(DBG)MyLog.d("获取随机金额返回值-1:",System.currentTimeMillis());
						return;
					}
					long e= System.currentTimeMillis();
					if(DBG)MyLog.d("获取随机金额结束:",e);
					if(DBG)MyLog.d("获取随机金额耗时毫秒数:",(e-s));
					try{
						
						JSONObject jsonobject =JsonUtil.JsonStringFormat(Uri.decode(pCallbackValue));
						String status= jsonobject.getString("status");
						if("0".equals(status))
						{
							String items = jsonobject.getString("items");
							JSONArray itemsArray = jsonobject.getJSONArray("items");
							List<Map> list =null;
							if(items!=null&&itemsArray.length()>0)
							{
								list = JSON.parseObject(items,List.class);
							}
							if(list!=null&&list.size()>0)
							{
								// Only the first item is used; a missing UNLOCKMONEY stays "-1".
								Map tempMap=list.get(0);
								String UNLOCKMONEY = "-1";
								if(tempMap.get("UNLOCKMONEY")!=null)
								{
									UNLOCKMONEY = String.valueOf(tempMap.get("UNLOCKMONEY"));
								}
								// Example: at 12:00 with OVERTIME 10, the expiry is 12:10 in epoch
								// milliseconds. Until then a non-positive amount is not fetched
								// again.
								int timeSpace = 5;//随机数据的缓存时间（单位：分钟）
								if(tempMap.get("OVERTIME")!=null)
								{
									// A non-integer OVERTIME throws into the catch, and nothing is
									// stored.
									timeSpace = Integer.parseInt(String.valueOf(tempMap.get("OVERTIME")));
								}
								//当前时间
								Calendar nowTime = Calendar.getInstance();
								//当前时间自定义分钟数量以后的时间
								nowTime.add(Calendar.MINUTE, timeSpace);
								long newTime = nowTime.getTime().getTime();
								editor.putString(HBSP_UNLOCKMONEY, UNLOCKMONEY).commit();
								editor.putString(HBSP_UNLOCKMONEY_OVERTIME, String.valueOf(newTime)).commit();
								
							}
						}
					}catch (Exception e2) 
					{
						if(DBG)MyLog.d("解析随机金额异常:",System.currentTimeMillis());
					}

				}
			});
		}
		
		
	
	}
	/**
	 * 
	 * @param strMoney 随机金额
	 * @param pinfo 当前程序相关信息
	 * @param tm 电话管理器，用于获取相关设备信息
	 */
	public static void awardMoney(SharedPreferences.Editor editor,String strMoney,PackageInfo pinfo,TelephonyManager tm)
	{
		// Returns at once. The start time goes to the thread so it can log the total time from
		// here to the reply.
		final long s = System.currentTimeMillis();
		if(DBG)MyLog.d(MyLog.myLogSdf.format(new Date()) +"\r\n"+"右滑解锁开始:", s);
		AwardMoneyThread awardMoneyThread = new AwardMoneyThread(strMoney,pinfo,tm,s,editor);
		awardMoneyThread.start();
		
	}
	
	
	
}
