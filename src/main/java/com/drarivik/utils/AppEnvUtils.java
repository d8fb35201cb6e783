/*
 * Caches app and device facts in static fields once initialize has stored a Context: the Android
 * ID, the version code and name from the PackageManager, the mobile country code, and an install
 * channel. Every lookup goes through the stored Context, so initialize must run before any getter
 * that reads it. initialize fills the ID and version fields at once, while the country code is
 * read only on first request. An install channel set here takes priority over the one held by
 * AppChannel.
 */
package com.drarivik.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.dynamicload.internal.DLPluginManager;

public class AppEnvUtils {
    private static final String TAG = "AppEnvUtils";

    private static Context sApplicationContext;
    private static String sAndroidID;

    private static String sVersionCode;
    private static String sVersionName;
    private static String sMCC;

    private static String sCN;

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void initialize(Context context) {
        sApplicationContext = context;
        GetAndroidID();
        getVersionCode();
        getVersionName();
    }

    public static String GetAndroidID() {
        if (sAndroidID != null) {
            return sAndroidID;
        }
        // A null result is not cached, so every later call asks the resolver again.
        sAndroidID = Settings.System.getString(sApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return sAndroidID;
    }

    public static String getDLJarVersionName() {
        return DLPluginManager.versionName();
    }

    /**
     * 获取版本名
     */
    public static String getVersionName() {
        if (sVersionName != null) {
            return sVersionName;
        }

        // initVersionInfo fills both version fields at once; if the package lookup fails, both
        // stay null and each call retries it.
        initVersionInfo();
        return sVersionName;
    }

    /**
     * 获取版本号
     */
    public static String getVersionCode() {
        if (sVersionCode != null) {
            return sVersionCode;
        }
        initVersionInfo();
        return sVersionCode;
    }


    public static String getInstallChannel() {
        // Any non-null value from setInstallChannel wins, even an empty string.
        return sCN != null ? sCN : AppChannel.getInstallChannel();
    }

    /**
     * Synchronized, and it re-checks the code field, so concurrent first callers query the
     * PackageManager only once.
     */
    private synchronized static void initVersionInfo() {
        if (sVersionCode == null) {
            try {
                PackageInfo packageInfo = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(), 0);
                sVersionCode = Integer.toString(packageInfo.versionCode);
                sVersionName = packageInfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
            }

        }
    }

    /**
     * 获取移动国家码 (MCC)，取自网络运营商编号的前三位
     */
    public static String getMCC() {
        if (sMCC == null) {
            TelephonyManager tm = (TelephonyManager) sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // The empty string is set before the lookup, so a missing operator or a
                // SecurityException caches "" and is never retried.
                sMCC = "";
                String operator = tm.getNetworkOperator();
                if (!TextUtils.isEmpty(operator)) {
                    // For example, an operator value of "310260" gives "310".
                    sMCC = operator.substring(0, 3);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return sMCC;
    }

    public static void setInstallChannel(String installChannel) {
        sCN = installChannel;
    }
}
