/*
 * Watches for a named package to appear as a running process, then stops itself. onStartCommand
 * records the package in the application's shared service map under "adidservice" plus the name,
 * so a second start for a package already recorded stops at once instead of starting a second
 * poller. The polling thread uses the ActivityManager set in onCreate and stops the service with
 * its own startId. sendProgress separately broadcasts a download result on an action built from
 * the ad id.
 */
package com.yt.pcdd_android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.yt.pcdd_android.activity.SysApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSystemService extends Service {
	private ActivityManager am;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		super.onStart(intent, startId);
		// With no intent the name is empty; an intent lacking the extra gives null, and the equals
		// call below then throws into the catch, which stops the service.
		final String pgname = intent == null ? "" : intent.getStringExtra("pgname");
		try {
			String adidservice = "adidservice" + pgname;
			SysApplication myapp = (SysApplication) getApplication();
			Map servicemap = myapp.getServiceMap();
			if (servicemap == null) {
				servicemap = new HashMap();
			}
			// id is the name stored earlier under this key, or empty if there is none; a match
			// means this package is already being watched.
			String id = servicemap.get(adidservice) == null ? "" : servicemap
					.get(adidservice).toString();
			if (!pgname.equals(id)) {
				servicemap.put(adidservice, pgname);
				myapp.setServiceMap(servicemap);
				// Poll the running processes until the package shows up (at most 30 times), then stop
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (Exception e) {
						}
						List<ActivityManager.RunningAppProcessInfo> oldrunningapps = null;
						boolean isbreak = false;
						int polls = 0;
						while (true) {
							oldrunningapps = am.getRunningAppProcesses();
							for (ActivityManager.RunningAppProcessInfo old : oldrunningapps) {
								if (pgname.equals("package:"
										+ old.processName)) {
									isbreak = true;
									break;
								}
							}
							// Worst case is a 5 s initial wait, then 30 checks with a 10 s sleep
							// between them, which is about 295 s before giving up.
							if (isbreak || ++polls >= 30) {
								// stopSelf(startId) only stops the service when no later start has
								// arrived, so a newer request keeps it running.
								stopSelf(startId);
								break;
							}
							try {
								Thread.sleep(10000);
							} catch (Exception e) {
							}
						}
					}
				}.start();
			} else {
				stopSelf(startId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf(startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void sendProgress(String adid, int result, String path) {
		Intent msgIntent = new Intent("adapkdownload" + adid);
		msgIntent.putExtra("adid", adid);
		msgIntent.putExtra("result", result);
		msgIntent.putExtra("filepath", path);
		sendBroadcast(msgIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
