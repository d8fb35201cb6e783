/*
 * Application subclass that exposes itself through a static getInstance set in onCreate. It keeps
 * the activities registered with addActivity so that exit can finish them all at once. It also
 * holds a map that other code stores and reads through the setter and getter.
 */
package com.yt.pcdd_android.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：记录打开的Activity，退出时全部关闭；保存GetSystemService监视的应用
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private Map serviceMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getInstance returns null until the application has been created.
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped; the list is then cleared, so a later exit
			// only touches activities added after it.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public Map getServiceMap() {
		return serviceMap;
	}

	public void setServiceMap(Map serviceMap) {
		this.serviceMap = serviceMap;
	}
}
