/*
 * Reads and writes login state in whatever SharedPreferences the caller passes, and commits each
 * change synchronously. isLogin and writeLogin also copy the user id into the static loginUserid.
 * isAutoLogin later compares that value with the stored USER value, so it gives a meaningful
 * answer only after one of them has run in this process.
 */
package com.yt.pcdd_android.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 登录状态与本地记录。调用者传入已打开的SharedPreferences：
 * "PCDD_LOGIN_USER"（userid、token、登录标识），"PCDD_LAST_USER_ID"/"PCDD_USER_REMEBER"（最后登录的用户ID/用户名），
 * "ISSHOWWELCOME"/"WALL_DAL"/"GONGGAO_ID"/"Notice_Id"（键"key"）
 */
public class CheckLogin {
	private static final String USERID = "userid";
	private static final String TOKEN = "token";
	private static final String LOGIN_FLAG = "islogin";
	private static final String USER = "user";
	private static final String KEY = "key";

	/** 最近一次读取或写入的登录用户ID，用于判断最后登录的用户是否同一人 */
	private static String loginUserid = "";

	public static boolean isLogin(SharedPreferences sp) {
		String userid = sp.getString(USERID, "");
		loginUserid = userid;
		// Logged in needs all three: a flag of exactly 1, a non-empty userid and a non-empty
		// token. Calling writeLogin with any other flag leaves isLogin false.
		return sp.getInt(LOGIN_FLAG, 0) == 1 && !TextUtils.isEmpty(userid)
				&& !TextUtils.isEmpty(sp.getString(TOKEN, ""));
	}

	public static void writeLogin(SharedPreferences sp, String userid, String token, int flag) {
		loginUserid = userid;
		sp.edit().putString(USERID, userid).putString(TOKEN, token).putInt(LOGIN_FLAG, flag).commit();
	}

	/** 注销：清除登录信息 */
	public static void LoginOut(SharedPreferences sp) {
		loginUserid = "";
		sp.edit().remove(USERID).remove(TOKEN).remove(LOGIN_FLAG).commit();
	}

	/** 退出程序：结束登录状态，保留用户ID与token */
	public static void exit(SharedPreferences sp) {
		// Only the flag drops to 0, so isLogin turns false while userid and token stay for later
		// reads. LoginOut removes all three keys instead.
		sp.edit().putInt(LOGIN_FLAG, 0).commit();
	}

	public static String getUserMail(SharedPreferences sp) {
		return sp.getString(USER, "");
	}

	public static void writeUser(SharedPreferences sp, String user) {
		sp.edit().putString(USER, user).commit();
	}

	public static void writeUserid(SharedPreferences sp, String userid) {
		sp.edit().putString(USER, userid).commit();
	}

	/** 最后登录的用户ID是否就是当前登录的用户 */
	public static boolean isAutoLogin(SharedPreferences sp) {
		String last = sp.getString(USER, "");
		// An empty stored value never matches, even when loginUserid is also empty.
		return !TextUtils.isEmpty(last) && last.equals(loginUserid);
	}

	public static void writeWelcome(SharedPreferences sp, String value) {
		sp.edit().putString(KEY, value).commit();
	}

	public static void writeGongGao(SharedPreferences sp, String value) {
		sp.edit().putString(KEY, value).commit();
	}

	public static String ReadNoticeId(SharedPreferences sp) {
		return sp.getString(KEY, "");
	}

	public static void WriteNoticeId(SharedPreferences sp, String noticeId) {
		sp.edit().putString(KEY, noticeId).commit();
	}
}
