/*
 * Process-wide static fields that screens read and write through getters and setters. Nothing is
 * persisted, so every value returns to its default (true, false or 0) when the process restarts.
 */
package com.yt.pcdd_android.common;

/**
 * 各界面共享的状态
 */
public class Data {
	/** 是否检查版本更新（选择“稍后升级”后本次运行不再提醒） */
	public static boolean isUpdateVersion = true;
	/** 首页是否需要重新加载 */
	public static boolean indexIsRefresh = false;
	/** 分享页是否需要重新加载 */
	public static boolean shareIsRefresh = false;

	private static int isMobile;// 0：未绑定手机
	private static double yeggs;// 收入（元）
	private static long goldeggs;// 金蛋
	private static int lay;// 赚钱页当前页（0-2）
	private static boolean netError;// 网页加载出错
	private static boolean showTask;// 登录后是否进入任务页
	private static int PERFECT;// 资料是否完善

	public static void setUpdateVersion(boolean updateVersion) {
		// The same flag can also be written directly through the public field; both paths change
		// one value.
		isUpdateVersion = updateVersion;
	}

	public static int getIsMobile() {
		return isMobile;
	}

	public static void setIsMobile(int mobile) {
		isMobile = mobile;
	}

	public static double getYeggs() {
		return yeggs;
	}

	public static void setYeggs(double value) {
		yeggs = value;
	}

	public static long getGoldeggs() {
		return goldeggs;
	}

	public static void setGoldeggs(long value) {
		goldeggs = value;
	}

	public static int getLay() {
		// Returned as stored. No range is enforced here, so keeping it within 0-2 is up to
		// callers.
		return lay;
	}

	public static void setLay(int value) {
		lay = value;
	}

	public static boolean isNetError() {
		return netError;
	}

	public static void setNetError(boolean value) {
		netError = value;
	}

	public static boolean isShowTask() {
		return showTask;
	}

	public static void setPERFECT(int value) {
		PERFECT = value;
	}
}
