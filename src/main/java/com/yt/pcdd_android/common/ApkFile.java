/*
 * Helpers for ad APK files. They build the download path and file name from an ad id, check for
 * and delete that file, test whether a package is installed or in the foreground, launch an
 * installed app, and hand a finished download to the system installer. The installApk that takes a
 * size checks the file length first and only then calls the plain installApk. IS_LOCKED is shared
 * static state that callers set; this class clears it only when a download turns out to be
 * truncated.
 */
package com.yt.pcdd_android.common;

import java.io.File;
import java.util.List;
import java.util.Map;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

/**
 * 广告APK的下载目录、安装与启动
 */
public class ApkFile {
	/** 安装界面是否已弹出（弹出时新的安装改为通知） */
	public static boolean IS_LOCKED = false;

	private static final String DOWN_DIR = "ddz_download";

	/**
	 * Asks PackageManager for the package's info. NameNotFoundException is the only sign that the
	 * package is absent, so it maps to false.
	 */
	public static boolean isAPKinstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 该应用是否在前台运行 */
	public static boolean isRunningForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo info : processes) {
			if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.pkgList != null) {
				for (String pkg : info.pkgList) {
					if (packageName.equals(pkg)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void startAnotherApp(Context context, String packageName) {
		// getLaunchIntentForPackage returns null for a package with no launcher activity, and then
		// nothing is started. NEW_TASK is set because the context may not be an Activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 下载目录（不带结尾的"/"），无SD卡时返回"" */
	public static String getDownPath() {
		// Returns "" rather than null when storage is unmounted. isApkExits and deleteFile test
		// length() > 0 before they touch the file.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOWN_DIR;
	}

	public static String getFileName(String adid) {
		return "ddzad_" + adid + ".apk";
	}

	public static boolean isApkExits(String adid) {
		String path = getDownPath();
		return path.length() > 0 && new File(path, getFileName(adid)).exists();
	}

	public static void deleteFile(String adid) {
		String path = getDownPath();
		if (path.length() > 0) {
			new File(path, getFileName(adid)).delete();
		}
	}

	/**
	 * 安装下载完成的广告APK；fsize为下载时的文件大小（0为未知），文件不完整时删除并提示重新下载
	 */
	public static void installApk(Context context, String path, Map item, int fsize) {
		File file = new File(path);
		// Example: fsize 2048000 with a 1024000-byte file deletes the file and stops. fsize 0
		// skips the check and installs the file as is.
		if (fsize > 0 && file.length() < fsize) {
			file.delete();
			IS_LOCKED = false;
			MyToast.Show(context, item.get("adname") + " 安装包不完整，请重新下载");
			return;
		}
		installApk(context, path);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
