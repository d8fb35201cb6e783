/*
 * Downloads an APK named in the start intent to external storage and reports progress, completion
 * or failure in one notification. onStartCommand sets the target file and the initial
 * notification, then hands the transfer to a plain thread and calls stopSelf. The thread runs
 * downloadUpdateFile, which writes the file and updates the progress percentage. It then posts a
 * single Message to updateHandler, which runs on the thread that created the service. The handler
 * switches the notification to tap-to-install and calls ApkFile.installApk, or shows the failure
 * text.
 */
package com.yt.pcdd_android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.Welcome;
import com.yt.pcdd_android.common.ApkFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private File updateDir = null;
	private File updateFile = null;

	private String filepath = "";
	private String updateUrl = "";

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String apkname = intent.getStringExtra("titleId");
		updateUrl = intent.getStringExtra("updateUrl");
		// When storage is not mounted, updateDir and updateFile stay null on a first start, so
		// run() throws at the exists check and reports DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			updateDir = new File(Environment.getExternalStorageDirectory(),
					"app/download/");
			// Only the last path segment of titleId is kept, so "x/y/app.apk" is saved as app.apk
			// in app/download.
			updateFile = new File(updateDir.getPath(), new File(apkname).getName());
			filepath = updateFile.getPath();
		}
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(this, Welcome.class);
		// Until the download ends, tapping the notification opens Welcome; the failure case keeps
		// this same PendingIntent.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "开始下载...";
		updateNotification.when = System.currentTimeMillis();

		updateNotification.setLatestEventInfo(getApplicationContext(), "PC蛋蛋",
				"0%", updatePendingIntent);
		updateNotificationManager.notify(NOTIFY_ID, updateNotification);

		// 开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞
		new Thread(new updateRunnable()).start();

		// The service stops right after starting the thread; the thread and handler keep using
		// this instance's fields afterwards.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	// 自定义线程
	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is built. It is marked complete first and
		 * switched to fail only in the catch; a download of zero bytes sends no message at all.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// 增加权限<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE"></uses-permission>
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数
				long downloadSize = downloadUpdateFile(updateUrl, updateFile);
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	// 下载更新文件
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// Only a 404 is rejected here before the body is read.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// false truncates the file, so a previous partial download is overwritten rather than
			// appended to.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，限制通知的次数
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					downloadCount += 1;
					updateNotification.setLatestEventInfo(UpdateService.this,
							"正在下载...", (int) (totalSize * 100 / updateTotalSize)
									+ "%", updatePendingIntent);
					updateNotificationManager.notify(NOTIFY_ID,
							updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the number of bytes written, which run() treats as success only when it is above
		// zero.
		return totalSize;
	}

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 在通知栏上点击此通知后自动清除此通知
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.setLatestEventInfo(UpdateService.this,
						"PC蛋蛋", "下载完成,请点击安装", updatePendingIntent);
				updateNotificationManager.notify(NOTIFY_ID, updateNotification);
				ApkFile.installApk(getApplicationContext(), filepath);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(UpdateService.this,
						"PC蛋蛋", "下载失败,请重新下载", updatePendingIntent);
				updateNotificationManager.notify(NOTIFY_ID, updateNotification);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
