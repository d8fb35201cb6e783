/*
 * Runs a sticky background poller that turns server notices into status-bar notifications and
 * broadcasts a message count. Each start reloads the saved login userid and token, the app version
 * and the phone and SIM details into public fields, then replaces any running MessageThread with a
 * new one. Every 60 s that thread calls getMessage. getMessage builds a query from those fields,
 * posts a notification through SendNotice for any notice id not yet recorded in the "NOTICE_ID"
 * preferences, and broadcasts the "msg" value on action "message". onDestroy stops the thread and
 * starts the service again.
 */
package com.yt.pcdd_android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.TAB;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;

public class PushService extends Service {
	public String versionCode;
	public String versionName;

	public String phonemodel;
	public String osversion;
	public String deviceid;
	public String simtype;
	public String simid;

	public String token;
	public String userid;

	/**
	 * Only one listener thread is kept; each start stops the previous one before creating its
	 * replacement.
	 */
	private MessageThread messageThread = null;// 消息监听的子线程

	private Intent messageIntent = null;// 通知的点击对象
	private PendingIntent messagePendingIntent = null;

	/**
	 * Starts at 1000 and goes up by one after each posted notice, so every notice gets its own
	 * notification slot and PendingIntent request code.
	 */
	private int messageNotificationID = 1000;

	private Notification messageNotification = null;// 消息通知对象

	private NotificationManager messageNotificationManager = null;

	/**
	 * 实现service抽象方法
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Setting isRunning to false and interrupting wakes the thread from its 60 s sleep; the
		// exception is caught, and the loop then sees the flag and exits.
		if (messageThread != null) {// 停止本服务的消息监听线程，重新启动的服务另开一个
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		Intent intent = new Intent(this, PushService.class); // 銷毀時重新啟動Service
		startService(intent);
	}

	public void onSaveInstanceState() {
		Intent intent = new Intent(this, PushService.class); // 销毁时重新启动Service
		startService(intent);
	}

	/**
	 * service开始服务，开启消息监听线程
	 */
	@SuppressWarnings("static-access")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"PCDD_LOGIN_USER", Context.MODE_PRIVATE);
			// If the user has never logged in, both values are empty strings, and they are sent
			// that way by pubParamPackUrl.
			userid = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("token", "");

		} catch (Exception e2) {

		}
		// 获取版本号
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					super.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// If the lookup throws, versionCode and versionName keep their previous values, which
			// are null on the first start.
			versionCode = pinfo.versionCode + "";
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 设别ID
		try {
			// Any failure here, such as a missing phone permission, is swallowed, and the
			// remaining fields keep their earlier values.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// 手机型号
			this.phonemodel = Build.MODEL;
			// 系统版本
			this.osversion = Build.VERSION.RELEASE;
			// 手机IMEI：
			this.deviceid = tm.getDeviceId();
			// 运营商名称：
			this.simtype = tm.getNetworkOperatorName();
			// 运营商信息：唯一识别码
			this.simid = tm.getSubscriberId();
		} catch (Exception e) {
		}
		// One Notification object is created per start and reused by SendNotice for every notice.
		messageNotification = new Notification();

		if (messageThread != null) {// 停止之前的消息监听线程，只留下新开的一个
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();

		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again and starts a new thread.
		return START_STICKY;
	}

	// 获取通知公告信息
	public void getMessage() {
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			// The Callable builds the request from the device fields, and its returned string is
			// handed to the Callback below.
			public String call() throws Exception {
				// 获取服务器返回的数据
				String prarmstring = "t=2&v=" + versionName + "&deviceid="
						+ deviceid + "&phonemodel="
						+ Uri.encode(phonemodel, "UTF-8") + "&osversion="
						+ Uri.encode(osversion, "UTF-8") + "&simtype="
						+ Uri.encode(simtype, "UTF-8") + "&simid="
						+ Uri.encode(simid, "UTF-8") + "&msgtype=1";

				return UrlUtil.getURL(prarmstring, UrlFinal.Notice_URL);
			}
		}, new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				try {
					JSONObject jsonobject = JsonUtil
							.JsonStringFormat(pCallbackValue);
					String status = jsonobject.getString("status");
					// Only status "0" is acted on; any other status, or any parsing error caught
					// below, leaves no notification and sends no count broadcast.
					if ("0".equals(status)) {
						String id = jsonobject.getString("id");
						String contenttitle = jsonobject
								.getString("contenttitle");
						String noticetitle = jsonobject
								.getString("noticetitle");
						String content = jsonobject.getString("content");
						String url = jsonobject.getString("url");
						String msg = jsonobject.getString("msg");

						// 判断ID跟之前的是否一致
						String notice_id = getSharedPreferences("NOTICE_ID",
								MODE_PRIVATE).getString(id, "");
						if (TextUtils.isEmpty(notice_id)
								|| !id.equals(notice_id)) {
							// 发通知
							SendNotice(noticetitle, contenttitle, content, url);
							messageNotificationID++;

							// 保存信息
							SharedPreferences.Editor mEditor = getSharedPreferences("NOTICE_ID",
									MODE_PRIVATE).edit();
							mEditor.putString(id, id);
							mEditor.commit();
						}
						// The count is broadcast on every successful poll, even when the notice
						// was already shown.
						SendMessageCount(msg);
					}
				} catch (Exception e1) {

				}

			}
		});

	}

	public void SendNotice(String noticetitle, String texttitle,
			String textmessage, String url) {
		messageNotification.icon = R.drawable.icon;// 应用程序的图标
		messageNotification.tickerText = noticetitle;
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;// 通知方式为点击通知栏消息清除

		// 从系统服务中获得通知管理器
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 当点击消息时就会向系统发出一个通知intent去激活事先定义好的事件
		messageIntent = new Intent();
		// The codes "tab_0" to "tab_4" open a MainActivity tab, and any other non-empty url opens
		// MyWebView with the common parameters appended. An empty url leaves the intent with no
		// target class.
		if (!TextUtils.isEmpty(url)) {
			if ("tab_0".equals(url)) {
				messageIntent.setClass(this, MainActivity.class);
				messageIntent.putExtra("tab", "index");
			} else if ("tab_1".equals(url)) {
				messageIntent.setClass(this, MainActivity.class);
				messageIntent.putExtra("tab", "duijiang");
			} else if ("tab_2".equals(url)) {
				messageIntent.setClass(this, MainActivity.class);
				messageIntent.putExtra("tab", "money");
			} else if ("tab_3".equals(url)) {
				messageIntent.setClass(this, MainActivity.class);
				messageIntent.putExtra("tab", "xy28");
			} else if ("tab_4".equals(url)) {
				messageIntent.setClass(this, MainActivity.class);
				messageIntent.putExtra("tab", TAB.TAB_MYEGGS);
			} else {
				messageIntent.setClass(this, MyWebView.class);
				messageIntent.putExtra("url", pubParamPackUrl(url));
			}
		}
		// CLEAR_TOP removes any activities above the target if it is already in the task.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 创建一个用来触发Intent的对象
		messagePendingIntent = PendingIntent.getActivity(this, messageNotificationID,
				messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		messageNotification.setLatestEventInfo(this, texttitle, textmessage,
				messagePendingIntent);
		messageNotificationManager
				.notify(messageNotificationID, messageNotification);
	}

	public void SendMessageCount(String message) {
		Intent msgIntent = new Intent("message");
		msgIntent.putExtra("message_count", message);
		sendBroadcast(msgIntent);
	};

	/**
	 * 子线程不断提取新消息并提示
	 * 
	 */
	class MessageThread extends Thread {
		/**
		 * The first fetch happens only after the first 60 s sleep, not at once.
		 */
		public boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					sleep(60000);
					getMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 公用参数拼写URL
	public String pubParamPackUrl(String purl) {
		String param = "t=2&v=" + versionName + "&userid=" + userid + "&token="
				+ token + "&phonemodel=" + phonemodel + "&osversion="
				+ osversion + "&simtype=" + simtype + "&simid=" + simid;
		if (!TextUtils.isEmpty(purl)) {
			if (purl.indexOf("?") > -1)
				purl = purl + "&" + param;
			else
				purl = purl + "?" + param;
		}
		return purl;
	}
}
