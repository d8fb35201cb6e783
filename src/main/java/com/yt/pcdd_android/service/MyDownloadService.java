/*
 * Runs a started service that downloads advertised APK files with resume support, shows a progress
 * notification, reports each stage to a server and then installs the file or offers it for
 * install. onStart reads the intent's flag: "1" reports finished trial apps and resumes the single
 * task saved under "taskMap" in the TASKLIST preferences, and "2" builds an item map from the
 * extras and starts a DownloadTaskThread for that adid. Each thread runs downLoadRun, which calls
 * downFile_dd for a ranged request and falls back to downFile when the server does not answer 206.
 * Completion and progress go to mHandler, which updates the notification and installs. The static
 * context, sharedPreferences, editor, path and taskThread are shared by every thread and helper,
 * so onCreate must run before any of them is used.
 */
package com.yt.pcdd_android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.activity.ApkInstallActivity;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.money.AdWebView;
import com.yt.pcdd_android.common.ApkFile;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDownloadService extends Service {

	/**
	 * Action fired by the delete button in the download notification; onCreate registers
	 * onclickCancelListener for it and onDestroy unregisters it.
	 */
	public static final String ACTION_CANCEL_DOWNLOAD_APK = "ACTION_CANCEL_DOWNLOAD_APK";
	private static final int NOTIFY_ID = 0;
	/**
	 * Created lazily in onStart before any download thread starts; setUpNotification,
	 * handleErrorCondition, mHandler and setHasReward use it without a null check.
	 */
	public static NotificationManager mNotificationManager;
	Notification mNotification;
	/**
	 * Set true in onCreate and not reset anywhere in this class.
	 */
	public static boolean IS_START = false;
	public static boolean IS_CONNECT = false;
	/**
	 * Stored as JSON mapping adid to the remote content length; downFile_dd writes it, and onStart
	 * and downLoadRun compare it with the local file length to decide whether a file is complete.
	 */
	public static final String FILESIZEMAP = "fileSizeMap";// 记录对应的任务文件大小链表
	public static final String TASKTHREAD = "taskThread";// 任务线程
	/**
	 * Full path of the file being downloaded, overwritten by each downFile_dd or downFile call;
	 * onStart flag "2" clears it, and flag "1" restores it from the saved task when it is empty.
	 */
	private static String path;// 下载文件保存的路径
	/**
	 * Static reference to the service set in onCreate, so static helpers such as sendProgress,
	 * sendMsg and msgHandler can broadcast and show toasts.
	 */
	static Context context;
	/**
	 * Thread that last entered downLoadRun; its finally block interrupts it.
	 */
	private Thread runThread;
	/**
	 * JSON map adid to the reward dwell seconds, filled by the btype 4 branch of add_downloadinfo.
	 */
	public static final String SECONDMAP = "secondMap";// 每个软件包对应的游戏奖励
	public static final String TASTEAPPMAP = "tasteAppMap";// 体验软件列表
	/**
	 * JSON map adid to "true" once a trial app was opened; onStart flag "1" reports each such
	 * entry with btype 5, and a successful report removes it.
	 */
	public static final String OPENSECONDMAP = "opensecondMap";// 每个软件是否打开游戏了
	/**
	 * Dwell seconds from the last btype 4 reply that passed the PLAYLEVEL and ATYPE test.
	 */
	public static int second = 0;
	/**
	 * Maps a trimmed adid to its DownloadTaskThread so a second start for the same ad does not
	 * launch a parallel download while one is alive; SUCCESS_DOWN_LOAD clears the whole map.
	 */
	public static Map taskThread = new HashMap();
	private boolean serviceIsDestroy = false;
	private Context mContext = this;
	/**
	 * What codes for mHandler; SET_PROGRESS carries a percent in arg1 and SUCCESS_DOWN_LOAD the
	 * file size.
	 */
	private final int CANCEL_DOWNLOAD = 11;
	private final int SUCCESS_DOWN_LOAD = 12;
	private final int SET_PROGRESS = 13;
	private final int DOWNLOAD_ERROR = 14;
	/**
	 * Preferences named TASKLIST; "taskMap" holds one task at a time as JSON with keys item, path,
	 * process and taskThread, and each write is committed synchronously.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	private int apkurlid;
	private String adid = "";
	private String packageName = "";
	private String apkurl = "";
	private String PubParam = "";
	private String PubParamKeyCode = "";
	private String adname = "";
	/**
	 * Instance flag shared by every DownloadTaskThread of this service: handleErrorCondition sets
	 * it, both download loops stop when they see it, and only a new flag "2" start clears it.
	 */
	public boolean isCancel = false;

	@Override
	public void onCreate() {
		super.onCreate();
		IS_START = true;
		// Preferences and editor must be ready before any static helper runs, because
		// add_downloadinfo and mHandler read them without checks.
		sharedPreferences = getSharedPreferences("TASKLIST", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CANCEL_DOWNLOAD_APK);
		registerReceiver(onclickCancelListener, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(onclickCancelListener);
		super.onDestroy();
	}

	/**
	 * Receives each start request through the default onStartCommand; every branch reads
	 * "taskMap", which lives in preferences, so it survives a process restart.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("start....",  "onstart...");
		// Without a network the request is dropped after a toast, and nothing is saved or started.
		if (!AndroidUtil.isConnect(context)) {
			sendMsg("网络连接异常，请检查网络");
		} else {
			String flag = "";
			if (intent != null) {
				if (!TextUtils.isEmpty(intent.getStringExtra("flag"))) {
					flag = intent.getStringExtra("flag");
				}
			}
			// Flag "1": first report finished trial apps, then resume or close the saved download
			// task.
			if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {// 来自游戏任务，体验长页面
				// Each opensecondMap entry with value "true" triggers a btype 5 report using the
				// item stored under the same adid in tasteAppMap.
				String opensecondMapStr = sharedPreferences.getString(
						MyDownloadService.OPENSECONDMAP, "");
				Map opensecondMap_database = null;
				if (opensecondMapStr != null && !"".equals(opensecondMapStr)) {
					opensecondMap_database = JSON.parseObject(opensecondMapStr,
							Map.class);
				}
				if (opensecondMap_database != null
						&& opensecondMap_database.size() > 0) {
					String tasteAppMapStr = sharedPreferences.getString(
							TASTEAPPMAP, "");
					Map tasteAppMap = JSON.parseObject(tasteAppMapStr,
							Map.class);
					Iterator iterator = opensecondMap_database.entrySet()
							.iterator();
					Map.Entry entry = null;
					String adid = "";
					String isFinishedSucc = "";
					Map item;
					while (iterator.hasNext()) {
						entry = (Map.Entry) iterator.next();
						adid = (String) entry.getKey();
						isFinishedSucc = (String) entry.getValue();
						item = (Map) tasteAppMap.get(adid);
						if (!TextUtils.isEmpty(isFinishedSucc)
								&& "true".equals(isFinishedSucc)) {
							add_downloadinfo(5, Integer.parseInt(String
									.valueOf(item.get("apkurlid"))), adid, item);
						}
					}
				}
				String taskListStr = sharedPreferences.getString("taskMap", "");
				Map taskMap_database = null;
				if (taskListStr != null && !"".equals(taskListStr)) {
					taskMap_database = JSON.parseObject(taskListStr, Map.class);
				}
				// A non-empty path means this process already knows the file location; otherwise
				// the else branch restores it from the saved task's "path" entry.
				if (!TextUtils.isEmpty(path)) {
					if (taskMap_database != null && taskMap_database.size() > 0) {
						Map item = (Map) taskMap_database.get("item");
						// If the target package is already installed, the task is reported through
						// hasInstalled and the saved task is dropped instead of downloading again.
						if (item.get("packageName") != null&& !TextUtils.isEmpty((String) item.get("packageName"))
								&& ApkFile.isAPKinstall(mContext,(String) item.get("packageName"))) {
							hasInstalled(item);
							taskMap_database.clear();
							editor.putString("taskMap", "").commit();
						} else {
							if (mNotificationManager == null) {
								mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							}
							DownloadTaskThread task = null;
							task = (DownloadTaskThread) MyDownloadService.taskThread.get(("" + item.get("adid")).trim());
							// A registered thread that has finished is replaced; one still alive
							// is left running, so repeated starts never run two downloads for one
							// adid.
							if (task != null && !task.isAlive()) {
								task.interrupt();
							}
							if (task == null || !task.isAlive()) {
								task = new DownloadTaskThread(""+ item.get("adid"), item);
								task.start();
								taskMap_database.put("taskThread", task);
								MyDownloadService.taskThread.put(("" + item.get("adid")).trim(), task);
								// 保存或更新下载任务
								editor.putString("taskMap", JSON.toJSONString(taskMap_database)).commit();
							}
						}
					}
				} else {
					if (taskMap_database != null && taskMap_database.size() > 0) {
						Map item = (Map) taskMap_database.get("item");
						// Restores the file path written by downFile_dd so sendProgress broadcasts
						// a real location after a restart.
						path = "" + taskMap_database.get("path");
						if (item.get("packageName") != null
								&& !TextUtils
										.isEmpty((String) item.get("packageName"))
								&& ApkFile.isAPKinstall(mContext,
										(String) item.get("packageName"))) {
							hasInstalled(item);
							taskMap_database.clear();
							editor.putString("taskMap", "").commit();
						} else {
							if (mNotificationManager == null) {
								mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							}
							DownloadTaskThread task = null;
							task = (DownloadTaskThread) MyDownloadService.taskThread
									.get(("" + item.get("adid")).trim());
							if (task != null && !task.isAlive()) {
								task.interrupt();
							}
							if (task == null || !task.isAlive()) {
								task = new DownloadTaskThread(
										"" + item.get("adid"), item);
								task.start();
								MyDownloadService.taskThread.put(
										("" + item.get("adid")).trim(), task);
								// 保存或更新下载任务
								editor.putString("taskMap",
										JSON.toJSONString(taskMap_database))
										.commit();
							}
						}
					}
				}
			} else if (!TextUtils.isEmpty(flag) && "2".equals(flag)) {// 来至广告任务，下载应用
				adname = intent.getStringExtra("adname");
				adid = intent.getStringExtra("adid");
				// The adid becomes the notification id and part of the file name, so a non-numeric
				// id ends the request silently.
				if (!isNumericId(adid)) {
					return;
				}
				packageName = intent.getStringExtra("packageName");
				apkurl = intent.getStringExtra("download_apkurl");
				PubParam = intent.getStringExtra("PubParam");
				PubParamKeyCode = intent.getStringExtra("PubParamKeyCode");
				String apkurlidStr = intent.getStringExtra("apkurlid");
				// When the extra is missing, the apkurlid field keeps its previous value while the
				// item stores "0".
				if (!TextUtils.isEmpty(apkurlidStr)) {
					apkurlid = Integer.parseInt(apkurlidStr);
				}
				Map item = new HashMap();
				item.put("packageName", packageName);
				item.put("apkurl", apkurl);
				item.put("PubParam", PubParam);
				item.put("PubParamKeyCode", PubParamKeyCode);
				item.put("apkurlid", TextUtils.isEmpty(apkurlidStr) ? "0" : apkurlidStr);
				item.put("adname", adname);
				item.put("adid", adid);

				// Known remote size for this ad, or 0 when no size has been recorded yet.
				Integer fileSize = 0;
				String taskListJSON = sharedPreferences.getString(
						"taskMap", "");
				if (!TextUtils.isEmpty(taskListJSON)) {
					Map taskList = JSON.parseObject(taskListJSON, Map.class);
				}
				String fileSizeJSON = sharedPreferences.getString(
						MyDownloadService.FILESIZEMAP, "");
				if (!TextUtils.isEmpty(fileSizeJSON)) {
					Map fileSizeMap = JSON
							.parseObject(fileSizeJSON, Map.class);
					if (fileSizeMap != null
							&& fileSizeMap.get("" + item.get("adid")) != null) {
						fileSize = (Integer) fileSizeMap.get(""
								+ item.get("adid"));
					}
				}

				// Local file ddzad_<adid>.apk in ApkFile.getDownPath; its length is the number of
				// bytes already downloaded.
				Integer downLoadFilePosition = -1;// 文件已经下载的大小，若文件存在则取得文件大小
				String file_ap = "ddzad_" + item.get("adid") + ".apk";
				String path_file = ApkFile.getDownPath();
				path_file += "/" + file_ap;
				File localFile = new File(path_file);
				if (localFile.exists()) {// 文件存在
					downLoadFilePosition = (int) localFile.length();
				}
				// Downloads unless the file exists and both sizes are positive with local not
				// below remote; for example remote 5,000,000 and local 3,200,000 resumes, while
				// local 5,000,000 installs at once.
				if (!ApkFile.isApkExits("" + item.get("adid"))//判断APP包下是否存在该文件
						|| downLoadFilePosition <= 0 || fileSize <= 0 || (downLoadFilePosition < fileSize)) {
					// 尚未下载完成：加入下载队列
					MyToast.Show(context, item.get("adname") + " 已加入下载队列,稍后开始下载");
					// Cleared here; downFile_dd sets it again once the download directory is
					// known.
					path = null;
					if (mNotificationManager == null) {
						mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					}
					DownloadTaskThread task = null;
					String adid = (String) item.get("adid");
					task = (DownloadTaskThread) MyDownloadService.taskThread
							.get(adid);
					if (task != null && !task.isAlive()) {
						task.interrupt();
					}
					if (task == null || !task.isAlive()) {
						isCancel = false;// 新的下载：之前的取消或出错不再作数
						task = new DownloadTaskThread(adid, item);
						// A new saved task holding only the thread and item replaces any earlier
						// one; downFile_dd later adds path and process.
						Map taskMap = new HashMap();
						taskMap.put("taskThread", task);
						taskMap.put("item", item);
						MyDownloadService.taskThread.put(adid, task);
						// 保存或更新下载任务
						editor.putString("taskMap",
								JSON.toJSONString(taskMap)).commit();
						// Started only after the commit, because downFile_dd begins by reading
						// this saved task.
						task.start();
					}
					// Reports btype 0 even when a live thread for this adid was already running.
					add_downloadinfo(0, apkurlid, adid,
							item);
				} else {
					// 已下载完成（文件存在且大小不小于远程文件大小），直接安装
					ApkFile.IS_LOCKED = false;
					ApkFile.installApk(mContext, path_file, item, 0);
					if (mNotificationManager != null) {
						// The adid is numeric here thanks to isNumericId, so it parses to the
						// download notification's id.
						mNotificationManager.cancel(Integer.parseInt(""
								+ item.get("adid")));
					}
				}
			}
		}
	}

	/**
	 * 广告id用作通知id和文件名，须为整数
	 */
	private static boolean isNumericId(String id) {
		// Requires both a parse into int and digits only: "42" passes, "-7" parses but fails the
		// pattern, and "99999999999" overflows int and fails the parse.
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		try {
			Integer.parseInt(id.trim());
			return id.trim().matches("[0-9]+");
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 上报下载状态并发送广播
	 * 
	 * @param type
	 *            ：0 开始下载 1 下载中 2 下载完成 5 体验完成（检查奖励）；小于0时不上报
	 * @param result
	 *            已下载的字节数
	 */
	public static synchronized void sendProgress(String adid, int type,
			int result, int apkurlid, int fsize, Map item) {
		// A negative type only broadcasts; zero or more also posts a report through
		// add_downloadinfo.
		try {
			if (type >= 0) {
				add_downloadinfo(type, apkurlid, adid, item);
			}
			// The action embeds the adid so each screen can listen for one ad; "filepath" is the
			// static path, i.e. whatever file the latest download set.
			Intent msgIntent = new Intent("adapkdownload" + adid);
			msgIntent.putExtra("adid", adid);
			msgIntent.putExtra("type", type);
			msgIntent.putExtra("fsize", fsize);
			msgIntent.putExtra("result", result);
			msgIntent.putExtra("filepath", path);
			msgIntent.putExtra("apkurlid", apkurlid);
			context.sendBroadcast(msgIntent);
			// Type 5 also starts polling for a reward through checkHasBonus.
			if (type == 5) {
				checkHasBonus(item);
			}
		} catch (Exception e) {

		}
	}

	private static void add_downloadinfo(final int btype, final int apkurlid,
			final String aid, final Map item) {
		// Posts the status report off the main thread through AsyncTaskUtils; the callback handles
		// the reply.
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String PubParam = (String) item.get("PubParam");
				String PubParamKeyCode = (String) item.get("PubParamKeyCode");
				// Request body is the caller's PubParam plus adid, btype and apkurlid.
				String prarmstring = PubParam + "&adid=" + aid + "&btype="
						+ btype + "&apkurlid=" + apkurlid + "";
				String keycode = PubParamKeyCode;
				try {
					// The keycode is the PCMd5 hash of PubParamKeyCode with a fixed suffix; if
					// hashing throws, the body goes without it.
					keycode = PCMd5.MD5(PubParamKeyCode
							+ "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode + "";
				} catch (Exception e) {
				}
				String backString = UrlUtil.postURL(prarmstring,
						UrlFinal.AD_DOWNLOADINFO_URL);
				return backString;
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Only status "0" is acted on; other replies and any parse error are ignored
					// silently.
					if ("0".equals(status)) {
						// A successful btype 5 report removes the adid from both trial maps so the
						// next flag "1" start does not report it again.
						if (btype == 5) {
							String opensecondMapStr = sharedPreferences.getString(OPENSECONDMAP, "");
							Map opensecondMap_database = null;
							if (opensecondMapStr != null && !"".equals(opensecondMapStr)) {
								opensecondMap_database = JSON.parseObject(opensecondMapStr, Map.class);
							}
							if (opensecondMap_database != null && opensecondMap_database.size() > 0) {
								opensecondMap_database.remove(aid);
								String tasteAppMapStr = sharedPreferences.getString(TASTEAPPMAP, "");
								Map tasteAppMap = JSON.parseObject(tasteAppMapStr, Map.class);
								tasteAppMap.remove(aid);
								editor.putString(OPENSECONDMAP, JSON.toJSONString(opensecondMap_database)).commit();
								editor.putString(TASTEAPPMAP, JSON.toJSONString(tasteAppMap)).commit();
							}
						}
						String jsonstring = jsonobject.getString("items");
						if (!TextUtils.isEmpty(jsonstring)) {
							JSONArray jsonarray = JsonUtil.JsonListFormat(jsonstring);
							if (jsonarray != null && jsonarray.length() > 0) {
								JSONObject item = (JSONObject) jsonarray.get(0);
								String ISMONITOR = item.getString("ISMONITOR");
								String ATYPE = item.getString("ATYPE");
								String PLAYLEVEL = item.getString("PLAYLEVEL");
								String DESCRIPTION = item.getString("DESCRIPTION");
								// Integer.valueOf throws on a non-numeric PLAYLEVEL, which the
								// outer catch swallows, skipping the rest.
								System.out.println("PLAYLEVEL:"+ Integer.valueOf(PLAYLEVEL) + "btype" + btype);
									// Only a btype 4 reply with PLAYLEVEL above 0 and ATYPE 1 or 2
									// stores the dwell seconds for the adid in SECONDMAP and
									// toasts the URL-decoded DESCRIPTION.
									if (btype == 4
											&& Integer.valueOf(PLAYLEVEL) > 0
											&& (Integer.valueOf(ATYPE) == 1 || Integer
													.valueOf(ATYPE) == 2)) {// 记录奖励的停留时间
										second = Integer.valueOf(PLAYLEVEL);
										String secondMapStr = sharedPreferences
												.getString(SECONDMAP, "");
										if (!TextUtils.isEmpty(secondMapStr)) {
											Map secondMap = JSON.parseObject(
													secondMapStr, Map.class);
											secondMap.put(aid, second);
											editor.putString(SECONDMAP,
													JSON.toJSONString(secondMap))
													.commit();
										} else {
											Map secondMap = new HashMap();
											secondMap.put(aid, second);
											editor.putString(SECONDMAP,
													JSON.toJSONString(secondMap))
													.commit();
										}
										DESCRIPTION = URLDecoder.decode(DESCRIPTION);
										System.out.println("DESCRIPTION:"+ DESCRIPTION);
										sendMsg(DESCRIPTION);
									}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 将Base64字符串反序列化为列表
	 * 
	 * @param listString
	 */
	public static List<Map> String2List(String listString)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		// Reverses List2String: Base64-decodes the text and reads one serialized List of maps;
		// empty input gives null.
		if (TextUtils.isEmpty(listString)) {
			return null;
		}
		byte[] bytes = Base64.decode(listString.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				bytes);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		List<Map> list = (List<Map>) objectInputStream.readObject();
		objectInputStream.close();
		return list;
	}

	/**
	 * Java-serializes the list and Base64-encodes it; a null list gives "", which String2List
	 * turns back into null, and every map inside must be Serializable.
	 */
	public static String List2String(List<Map> list) throws IOException {
		if (list == null) {
			return "";
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(list);
		String serStr = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return serStr;
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	private static void sendMsg(String message) {
		// Goes through msgHandler so the toast is shown on that handler's thread even when called
		// from a download thread.
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	/**
	 * Inner class, so it uses the service's isCancel, mHandler and notification state; one
	 * instance per adid is kept in taskThread.
	 */
	public class DownloadTaskThread extends Thread {
		/**
		 * Passed by value into downLoadRun, so the loops see the value it had when run began.
		 */
		private volatile boolean stopRequested;
		private int downLoadFilePosition = 0;
		private Map item;
		private String aid;
		private String adname;
		private Notification currentNotice;
		private int fsize = 0;
		private int rate = 0;
		private int process = 0;

		public DownloadTaskThread(String adid, Map item) {
			this.item = item;
			this.aid = adid;
			this.adname = (String) item.get("adname");
		}

		public int getDownLoadFilePosition() {
			return downLoadFilePosition;
		}

		public void setDownLoadFilePosition(int downLoadFilePosition) {
			this.downLoadFilePosition = downLoadFilePosition;
		}

		public int getCurrentProcess() {
			return process;
		}

		@Override
		public void run() {
			// Posts the notification before downloading so mHandler's SET_PROGRESS branch has an
			// mNotification to update.
			setUpNotification(aid, adname);
			downLoadRun(process, rate, downLoadFilePosition, fsize, aid, item,
					stopRequested);
		}

	}

	private Notification setUpNotification(String adid, String adname) {
		// Cancels every notification first, so only one download notification is shown at a time,
		// and stores the new one in the shared mNotification that mHandler updates.
		mNotificationManager.cancelAll();
		int icon = R.drawable.download_icon;
		CharSequence tickerText = adname + "下载中......";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps it from being swiped away; the delete button sends
		// ACTION_CANCEL_DOWNLOAD_APK.
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		int layoutId = R.layout.download_notification_layout;
		RemoteViews contentView = new RemoteViews(getPackageName(), layoutId);
		mNotification.contentView = contentView;
		Intent btnCancelIntent = new Intent(ACTION_CANCEL_DOWNLOAD_APK);
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0,
				btnCancelIntent, 0);
		contentView.setOnClickPendingIntent(R.id.ivDelete, pendButtonIntent);
		// The numeric adid is the notification id, matching the id mHandler uses for updates.
		mNotificationManager
				.notify(Integer.parseInt(adid), mNotification);
		return mNotification;
	}

	/**
	 * Worker body of a DownloadTaskThread: it checks network and install state, downloads, then
	 * confirms completion from disk and tells mHandler.
	 */
	private void downLoadRun(int process, int rate, int downLoadFilePosition,
			int fsize, String aid, Map item, boolean stopRequested) {
		String apkurl = (String) item.get("apkurl");
		int apkurlid = Integer.parseInt(String.valueOf(item.get("apkurlid")));
		try {
			runThread = Thread.currentThread();
			if (!AndroidUtil.isConnect(context)) {
				sendMsg("网络连接异常，请检查网络");
				return;
			}
			String packageName = (String) (item.get("packageName"));
			// An installed package ends the thread without downloading or reporting.
			if (!TextUtils.isEmpty(packageName)
					&& ApkFile.isAPKinstall(context, packageName)) {
				return;
			}
			downFile_dd(apkurl, process, rate, downLoadFilePosition, fsize,// 下载文件
					aid, item, stopRequested);
			// The download methods work on copies of these numbers, so the recorded remote size
			// and the actual file length are re-read to judge completion.
			Map fileSizeMap = JSON.parseObject(sharedPreferences.getString(FILESIZEMAP, ""), Map.class);
			if (fileSizeMap != null && fileSizeMap.get(aid) != null) {// 已下载的大小与远程文件大小
				fsize = (Integer) fileSizeMap.get(aid);
				downLoadFilePosition = (int) new File(ApkFile.getDownPath(), ApkFile.getFileName(aid)).length();
			}
			// For example recorded 5,000,000 bytes and a file of 5,000,000 with network up and no
			// cancel counts as done; a loop that stopped early leaves a shorter file, and a later
			// start resumes it.
			if (fsize > 0 && downLoadFilePosition >= fsize && // 文件下尽
					AndroidUtil.isConnect(context) && // 网络已打开
					!isCancel) {
				sendMsg(item.get("adname") + "已下载完成" + "并通过安全验证,请放心安装使用");
				// Reports btype 2 and broadcasts the full size as both result and fsize.
				sendProgress(aid, 2, fsize,
						apkurlid, fsize, item);
				Message message = new Message();
				message.what = SUCCESS_DOWN_LOAD;
				message.arg1 = fsize;
				mHandler.sendMessage(message);
			}
		} catch (InterruptedException e) {
			MyToast.Show(getBaseContext(), "线程被打断,请尝试重新点击下载");
			Message message = new Message();
			message.what = DOWNLOAD_ERROR;
			mHandler.sendMessage(message);
			// Type -1 only broadcasts the failure; no server report is posted.
			sendProgress(aid, -1, fsize, apkurlid, fsize, item);
		} catch (Exception e) { // 发生异常，发送广播下载失败
			Message msgError = new Message();
			msgError.what = DOWNLOAD_ERROR;
			mHandler.sendMessage(msgError);
			Log.d("----->e:", "" + e);
			sendProgress(aid, -1, fsize, apkurlid, fsize, item);
		} finally {
			// Interrupts whichever thread last entered downLoadRun, after either success or
			// failure.
			if (runThread != null) {
				runThread.interrupt();
			}
		}
	}

	// 下载apk
	/**
	 * 断点续传下载apk，服务器不支持断点续传时改为完整下载
	 * 
	 * @param url
	 *            下载地址
	 * @param rate
	 *            进度百分比
	 * @param aid
	 *            广告id
	 * @throws Exception
	 */
	public void downFile_dd(String url, int process, int rate,
			int downLoadFilePosition, int fsize, String aid, Map item,
			boolean stopRequested) throws Exception {

		// Nothing happens without a URL or adid, and the caller then judges completion from disk.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(aid)) {
			return;
		}
		// 设置进度为上次结束的进度
		String taskListStr = sharedPreferences.getString("taskMap", "");
		Map taskMap_database = null;
		if (taskListStr != null && !"".equals(taskListStr)) {
			taskMap_database = JSON.parseObject(taskListStr, Map.class);
		}
		// Shows the last saved percent straight away so a resumed task does not start its
		// notification at zero.
		if (taskMap_database != null && taskMap_database.get("process") != null) {
			int intValue = (Integer) taskMap_database.get("process");
			if (intValue > 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = SET_PROGRESS;
				msg.arg1 = intValue;
				mHandler.sendMessage(msg);
			}
		}
		int apkurlid = Integer.parseInt((String) item.get("apkurlid"));
		HttpURLConnection conntmp = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String file_ap = "ddzad_" + aid + ".apk";
		RandomAccessFile randomAccessFile = null;
		try {
			// Probe connection used only to learn the full content length; preferring identity
			// encoding keeps that length equal to the bytes written to disk.
			conntmp = (HttpURLConnection) (new URL(url)).openConnection();
			conntmp.setConnectTimeout(100000);
			conntmp.setRequestProperty("Accept-Encoding",
					"*;q=0.5, identity;q=1.0");
			int contentLength = conntmp.getContentLength();
			// A missing or zero length cannot be resumed, so the task is cleared via
			// handleErrorCondition and the error reaches downLoadRun.
			if (contentLength <= 0) {
				MyToast.Show(context, "无法获取文件大小", Toast.LENGTH_LONG);
				handleErrorCondition(item);
				throw new Exception("无法获取文件大小");
			}

			String fileSizeMapJSON = sharedPreferences.getString(FILESIZEMAP, "");
			Map fileSizeMap = null;
			if (fileSizeMapJSON != null && !"".equals(fileSizeMapJSON)) {
				fileSizeMap = JSON.parseObject(fileSizeMapJSON, Map.class);
			}
			// Records the full length under the adid, keeping sizes for other ads in the same map.
			if (fileSizeMap != null && contentLength > 0) {
				fileSizeMap.put(aid, contentLength);
				editor.putString(FILESIZEMAP, JSON.toJSONString(fileSizeMap)).commit();
			} else {
				if (contentLength > 0) {
					Map fileSizeMap2 = new HashMap();
					fileSizeMap2.put(aid, contentLength);
					editor.putString(FILESIZEMAP,JSON.toJSONString(fileSizeMap2)).commit();
				}
			}
			path = ApkFile.getDownPath();
			if (TextUtils.isEmpty(path)) {
				MyToast.Show(context, "请插入SD卡", Toast.LENGTH_LONG);
				handleErrorCondition(item);
				throw new Exception("请插入SD卡");
			}
			File localdir = new File(path);
			if (!localdir.exists())
				localdir.mkdir();
			path += "/";
			path += file_ap;
			// Returning here ends the download after a cancel without recreating the task the
			// cancel just cleared.
			synchronized (this) {// 取消（handleErrorCondition）不会夹在检查与写回之间
				if (isCancel) {// 已取消：不再写回保存的任务
					return;
				}
				if (taskMap_database != null) {
					taskMap_database.put("path", path);
					editor.putString("taskMap", JSON.toJSONString(taskMap_database))
							.commit();
				} else {
					Map taskMap = new HashMap();
					taskMap.put("path", path);
					editor.putString("taskMap", JSON.toJSONString(taskMap)).commit();
				}
			}
			// Resume offset is the current file length; a missing file is created empty, so the
			// offset starts at 0.
			int position = 0;
			File localFile = new File(path);
			if (localFile.exists()) {
				position = (int) localFile.length();
			} else {
				localFile.createNewFile();
			}
			// The file already holds the full length, so nothing is fetched and downLoadRun finds
			// it complete.
			if (contentLength <= position) {
				return;
			}
			// 建立http链接
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setConnectTimeout(100000);
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// Asks only for the missing tail, for example "bytes=3200000-" when 3,200,000 bytes
			// are on disk.
			String sProperty = "bytes=" + position + "-";
			conn.setRequestProperty("RANGE", sProperty);
			// "rwd" mode writes content to storage synchronously, and the seek makes new bytes
			// append at the resume offset.
			randomAccessFile = new RandomAccessFile(localFile, "rwd");
			randomAccessFile.seek(position);
			conn.setRequestProperty("Accept-Encoding",
					"*;q=0.5, identity;q=1.0");
			int FileSize = conn.getContentLength();

			// Only a fresh download fails on an unknown length here; a resumed one relies on the
			// probe's length.
			if (position == 0 && FileSize <= 0) {
				MyToast.Show(context, "无法获取文件大小", Toast.LENGTH_SHORT);
				handleErrorCondition(item);
				throw new Exception("无法获取文件大小");
			}
			conn.connect();
			int rcode = conn.getResponseCode();
			// 206 means the range was honoured, so bytes are appended; any other code, such as 200
			// with the full body, restarts through downFile.
			if (rcode == HttpURLConnection.HTTP_PARTIAL) {
				is = conn.getInputStream();
				if (is == null) {
					MyToast.Show(context, "无法获取文件", Toast.LENGTH_SHORT);
					handleErrorCondition(item);
					throw new Exception("无法获取文件");
				}
				// Reports btype 0 and then btype 1, both with the starting offset.
				sendProgress(aid, 0,
						position, apkurlid, contentLength, item);
				//定义20K的缓存
				byte[] buf = new byte[20480];
				int i = 0;
				int isConnert = 0;
				try {
					// 开始下载
					sendProgress(aid, 1,
							position, apkurlid, contentLength, item);
					while (!stopRequested && !isCancel) {
						i++;
						// Network state is checked once every 100 reads; a lost connection stops
						// the loop and leaves a partial file for a later resume.
						isConnert = i % 100;
						if (isConnert == 0 && !AndroidUtil.isConnect(context)) {
							sendMsg("网络连接异常，请检查网络");
							break;
						}
						int numread = is.read(buf);
						if (numread > -1) {
							randomAccessFile.write(buf, 0, numread);
							position = position + numread;
							// Percent is against the full length: 3,200,000 of 5,000,000 bytes
							// gives 64.
							int percent = (int) ((float) position / contentLength * 100);
							Message msg = mHandler.obtainMessage();
							msg.what = SET_PROGRESS;
							msg.arg1 = percent;
							synchronized (this) {
								// Sends and saves only when the percent has risen by at least one
								// point, so about 100 updates per file; the lock with
								// handleErrorCondition keeps a cancel from being undone by this
								// write.
								if (percent >= (rate + 1) && !isCancel) {
									mHandler.sendMessage(msg);// 通知更新下载进度
									rate = percent;
									if (taskMap_database != null) {
										taskMap_database.put("process", percent);
										editor.putString("taskMap",
												JSON.toJSONString(taskMap_database))
												.commit();
									} else {
										Map taskMap = new HashMap();
										taskMap.put("process", percent);
										editor.putString("taskMap",
												JSON.toJSONString(taskMap)).commit();
									}
								}
							}
							continue;
						}
						// A read of -1 means end of stream.
						break;
					}
				} catch (Exception e) {
					throw e;
				}
			} else {
				downFile(url, aid, position, contentLength, item, stopRequested);
			}
		} catch (Exception e) {
			throw e;
		} finally {// 断开链接
			// Closes the file and both connections on every path, including errors and cancels.
			if (is != null) {
				is.close();
				is = null;
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
				randomAccessFile = null;
			}
			if (conntmp != null)
				conntmp.disconnect();
			if (conn != null)
				conn.disconnect();
		}
	}

	// 完整地下载apk
	public void downFile(String url, String adid, int downLoadFilePosition, int fsize, Map item, boolean stopRequested) throws Exception {

		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(adid)) {
			return;
		}
		int apkurlid = Integer.parseInt((String) item.get("apkurlid"));
		int totalRead = 0;
		String file_ap = "ddzad_" + adid + ".apk";
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			path = ApkFile.getDownPath();// 设置文件名路径
			if (TextUtils.isEmpty(path)) {
				MyToast.Show(context, "请插入SD卡", Toast.LENGTH_SHORT);
				handleErrorCondition(item);
				throw new Exception("请插入SD卡");
			}
			File localdir = new File(path);
			if (!localdir.exists())
				localdir.mkdir();
			path += "/";
			path += file_ap;
			File localFile = new File(path);
			if (!localFile.exists()) {
				localFile.createNewFile();
			} else {// 删除已存在的apk，重新下载
				// An existing partial file is deleted because its bytes cannot be combined with a
				// full body.
				localFile.delete();
				localFile.createNewFile();
			}
			conn = (HttpURLConnection) (new URL(url)).openConnection();// 建立http链接
			// Allows up to 5 minutes to connect and 30 minutes between reads.
			conn.setConnectTimeout(300000);// 设置超时
			conn.setReadTimeout(1800000);
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setRequestProperty("Accept-Encoding", "*;q=0.5, identity;q=1.0");
			int FileSize = conn.getContentLength();
			item.put("FileSize", FileSize);
			// totalRead is always 0 at this point, so any unknown length fails before connecting.
			if (totalRead == 0 && FileSize <= 0) {
				MyToast.Show(context, "无法获取文件大小", Toast.LENGTH_SHORT);
				handleErrorCondition(item);
				throw new Exception("无法获取文件大小");
			}
			conn.connect();
			int rcode = conn.getResponseCode();
			// Codes of 400 and above clear the task and fail; other codes go on to read the body.
			if (rcode >= 400) {
				MyToast.Show(context,
						"请求失败:HTTP " + conn.getResponseCode(),
						Toast.LENGTH_SHORT);
				handleErrorCondition(item);
				throw new Exception("请求失败:HTTP " + conn.getResponseCode());
			}
			is = conn.getInputStream();

			if (is == null) {
				MyToast.Show(context, "无法获取文件", Toast.LENGTH_SHORT);
				handleErrorCondition(item);
				throw new Exception("无法获取文件");
			}
			// Opens without append, so writing starts at the file's beginning.
			fos = new FileOutputStream(localFile, false);
			try {
				// 开始下载，通知广播界面显示进度
				sendProgress(adid, 0,
						totalRead, apkurlid, fsize, item);
				byte[] buf = new byte[20480];
				int i = 0;
				int isConnert = 0;
				while (!stopRequested && !isCancel) {
					i++;
					isConnert = i % 100;
					if (isConnert == 0 && !AndroidUtil.isConnect(context)) {
						sendMsg("网络连接异常，请检查网络");
						break;
					}
					int numread = is.read(buf);
					if (numread <= -1) {
						break;
					}
					fos.write(buf, 0, numread);
					totalRead += numread;
					// Each chunk calls sendProgress with type 1, which broadcasts the running
					// total against fsize from downFile_dd and also posts a server report.
					sendProgress(adid, 1,
							totalRead, apkurlid, fsize, item);
				}
				try {
					is.close();
				} catch (Exception ex) {
				}
				conn.disconnect();
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (conn != null)
				conn.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Polls the reward endpoint from a background thread until a reward is seen or the attempts
	 * run out.
	 */
	private static void checkHasBonus(final Map item) {
		if (item != null && item.size() > 0) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					// A one-element array lets the callback, which can only capture effectively
					// final locals, stop the loop.
					final boolean[] isBreakArray = new boolean[1];
					isBreakArray[0] = false;
					int times = 0;
					// Sleeps 5 seconds before each of at most 60 requests, about 5 minutes in all;
					// the requests are asynchronous, so one may still be running when the next is
					// sent.
					while (!isBreakArray[0] && times++ < 60) {// 最多查询60次（约5分钟）
						try {
							Thread.sleep(5000);
							AsyncTaskUtils.doAsync(
									new CallEarliest<String>() {

										@Override
										public void onCallEarliest()
												throws Exception {

										}
									}, new Callable<String>() {
										@Override
										public String call() throws Exception {
											String prarmstring = (String) item.get("PubParam");
											String PubParamKeyCode = (String) item.get("PubParamKeyCode");
											prarmstring += "&adid="+ item.get("adid") + "";
											String keycode = PubParamKeyCode;
											try {
												keycode = PCMd5.MD5(PubParamKeyCode+ "YOUR_KEYCODE_SALT");
												prarmstring += "&keycode="+ keycode + "";
											} catch (Exception e) {
											}
											String url = UrlFinal.tryADAwardMsg;
											String backString = UrlUtil.postURL(
													prarmstring, url);
											return backString;
										}
									},
									new com.yt.pcdd_android.controls.asynctask.Callback<String>() {

										@Override
										public void onCallback(
												String pCallbackValue) {
											// A reply of "-1" from postURL is treated as a network
											// failure.
											if ("-1".equals(pCallbackValue)) {
												MyToast.Show(
														context,
														"网络链接失败，请检查网络",
														Toast.LENGTH_LONG);
											} else {
												try {
													JSONObject jsonobject = JsonUtil
															.JsonStringFormat(Uri
																	.decode(pCallbackValue));
													String status = jsonobject
															.getString("status");
													String itemsString = jsonobject
															.getString("items");

													if ("0".equals(status)) {
														// 获取到响应成功
														List<Map> items = JSON
																.parseObject(
																		itemsString,
																		List.class);
														Map map = items.get(0);
														String ISREWARD = (String) map
																.get("ISREWARD");
														String clicklink = (String) map
																.get("CLICKLINK");
														String adid = (String) map
																.get("ADID");
														String MSG = (String) map
																.get("MSG");
														String ISSHOW = (String) map
																.get("ISSHOW");
														// ISREWARD "1" stops polling and shows MSG; ISSHOW
														// "1" also posts a notification that opens
														// CLICKLINK.
														if (!TextUtils
																.isEmpty(ISREWARD)
																&& "1".equals(ISREWARD)) {// 已获取到奖品
															isBreakArray[0] = true;
															Toast.makeText(
																	context,
																	MSG,
																	Toast.LENGTH_LONG)
																	.show();
															if (!TextUtils
																	.isEmpty(ISSHOW)
																	&& "1".equals(ISSHOW)) {
																setHasReward(
																		clicklink,
																		adid,
																		MSG);
															}
														}
														Log.d("----pCallbackValue:",
																pCallbackValue);
													} else {
														String msg = jsonobject
																.getString("msg")
																.toString();
														MyToast.Show(context,
																msg,
																Toast.LENGTH_SHORT);
													}

												} catch (Exception e) {
													MyToast.Show(context,
															"网络繁忙,请稍候重试",
															Toast.LENGTH_SHORT);
												}
											}
										}
									});

						} catch (InterruptedException e) {
							e.printStackTrace();
							MyToast.Show(context, "错误代码:" + e,
									Toast.LENGTH_SHORT);
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 获取奖励后显示通知
	 * 
	 * @param clicklink
	 * @param adid
	 * @param MSG
	 */
	static void setHasReward(String clicklink, String adid, String MSG) {
		// Posts a reward notification that opens AdWebView with the ad's click URL.
		int icon = R.drawable.download_icon;
		CharSequence tickerText = MSG;
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(icon, tickerText, when);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, AdWebView.class);
		intent.putExtra("adid", adid);
		intent.putExtra("clickurl", clicklink);
		// Uses adid + 1 as both request code and notification id so it never replaces the download
		// notification, which uses the adid itself; adid 42 gives 43.
		PendingIntent contentIntent = PendingIntent
				.getActivity(context, Integer.parseInt(adid) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "蛋蛋赚", MSG, contentIntent);
		// Uses the static manager, which exists only after onStart has created it.
		mNotificationManager.notify(Integer.parseInt(adid) + 1, mNotification);
	}

	private void hasInstalled(Map item) {
		// Reports that the ad's package is already installed; success is only logged, failures are
		// toasted.
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String prarmstring = (String) item.get("PubParam");
				String PubParamKeyCode = (String) item.get("PubParamKeyCode");
				prarmstring += "&adid=" + item.get("adid") + "";
				String keycode = PubParamKeyCode;
				try {
					keycode = PCMd5.MD5(PubParamKeyCode
							+ "YOUR_KEYCODE_SALT");
					prarmstring += "&keycode=" + keycode + "";
				} catch (Exception e) {
				}
				String url = UrlFinal.TryAdLimit;
				String backString = UrlUtil.postURL(prarmstring, url);
				return backString;
			}
		}, new com.yt.pcdd_android.controls.asynctask.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				if ("-1".equals(pCallbackValue)) {
					MyToast.Show(mContext, "网络链接失败，请检查网络", Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(Uri.decode(pCallbackValue));
						String status = jsonobject.getString("status");
						if ("0".equals(status)) {
							Log.d("record succ", "record succ");
						} else {
							String msg = jsonobject.getString("msg").toString();
							MyToast.Show(mContext, msg, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						MyToast.Show(mContext, "网络繁忙,请稍候重试",
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * Shows toasts from sendMsg; created when this class is initialized, it uses the looper of
	 * that thread.
	 */
	private static final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Runs on the thread that created the service, so notification updates and installs happen
	 * there; each message re-reads the saved task and is ignored once a cancel or completion has
	 * emptied it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String taskListStr = sharedPreferences.getString("taskMap", "");
			Map taskMap_database = null;
			if (taskListStr != null && !"".equals(taskListStr)) {
				taskMap_database = JSON.parseObject(taskListStr,Map.class);
			}
			if (taskMap_database != null) {
				switch (msg.what) {
				case SET_PROGRESS:
					Map item = null;
					item = (Map) taskMap_database.get("item");
					int rate = msg.arg1;
					// Views change only below 100, but the notification is re-posted either way
					// under the saved item's adid.
					if (rate < 100) {
						RemoteViews contentview = mNotification.contentView;
						contentview.setTextViewText(R.id.name, item.get("adname")
								+ "正在下载...");
						contentview.setTextViewText(R.id.tv_progress, rate + "%");
						contentview.setProgressBar(R.id.progressbar, 100, rate,
								false);
					}
					mNotificationManager.notify(
							Integer.parseInt("" + item.get("adid")),
							mNotification);
					break;
				case SUCCESS_DOWN_LOAD:
					// Clearing the thread map lets the next start for any adid launch a new
					// thread.
					MyDownloadService.taskThread.clear();
					if (taskMap_database != null && taskMap_database.size() > 0) {
						String path = (String) taskMap_database.get("path");
						Map item_last = null;
						item_last = (Map) taskMap_database.get("item");
						String fileSizeMapJSON = sharedPreferences.getString(
								MyDownloadService.FILESIZEMAP, "");
						Map fileSizeMap = JSON.parseObject(fileSizeMapJSON,
								Map.class);
						Integer fsize_last = (Integer) fileSizeMap.get(""
								+ item_last.get("adid"));
						// When IS_LOCKED is set, a non-clearable notification opens
						// ApkInstallActivity with path, item and size; otherwise the notification
						// is removed, IS_LOCKED is set and installApk runs at once.
						if (ApkFile.IS_LOCKED) {
							mNotification.flags |= Notification.FLAG_NO_CLEAR;
							mNotification.contentView = null;
							Intent intent = new Intent(mContext,
									ApkInstallActivity.class);
							intent.putExtra("path", path);
							intent.putExtra("adid", "" + item_last.get("adid"));
							intent.putExtra("item", (Serializable) item_last);
							intent.putExtra("fsize", fsize_last);
							PendingIntent contentIntent = PendingIntent
									.getActivity(mContext, 0, intent, 0);
							mNotification
									.setLatestEventInfo(
											mContext,
											item_last.get("adname") + "下载完成",
											"文件已下载完毕", contentIntent);
							mNotificationManager.notify(
									Integer.parseInt("" + item_last.get("adid")),
									mNotification);
						} else {
							mNotificationManager.cancel(Integer
									.parseInt("" + item_last.get("adid")));
							ApkFile.IS_LOCKED = true;
							ApkFile.installApk(mContext, path, item_last,
									fsize_last);
						}
						// The finished task is removed so later starts do not resume it.
						editor.putString("taskMap", "").commit();
					} else {
						Log.d("-------e:", "保存的taskMap为空");
					}
					break;
				default:
					break;
				}
			}

		}
	};

	BroadcastReceiver onclickCancelListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when a saved task with an item exists; otherwise the broadcast is ignored.
			if (intent.getAction().equals(ACTION_CANCEL_DOWNLOAD_APK)) {
				String taskListStr = sharedPreferences.getString(
						"taskMap", "");
				Map taskMap = null;
				if (taskListStr != null && !"".equals(taskListStr)) {
					taskMap = JSON.parseObject(taskListStr, Map.class);
				}
				if (taskMap != null && taskMap.get("item") != null) {
					Map item = (Map) taskMap.get("item");
					// Stops the loops and clears the saved task first, then deletes the partial
					// file so the next request starts from zero.
					handleErrorCondition(item);
					try {
						String path = ApkFile.getDownPath();
						path += "/" + ApkFile.getFileName(String.valueOf(item.get("adid")));
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}catch (Exception e) {
					}
					// Stops the service; onDestroy then unregisters this receiver.
					stopSelf();
				}
			}
		}
	};

	/**
	 * Shared by the cancel receiver and error paths: it clears the saved task, removes all
	 * notifications and sets isCancel, which the loops check before each read, and it holds the
	 * same lock as the checks in downFile_dd.
	 */
	private synchronized void handleErrorCondition(Map item) {
		editor.putString("taskMap", "").commit();
		mNotificationManager.cancelAll();
		DownloadTaskThread task = (DownloadTaskThread) MyDownloadService.taskThread
				.get(("" + item.get("adid")).trim());
		isCancel = true;
	}

}
