/*
 * Wraps a private preferences file named setting_pref in a singleton that stores a first-launch
 * flag, a game APK version string, an update-first-launch flag and a DL jar version number. init
 * must be called before getInstance, which otherwise returns null, and only the Context from the
 * first init call is used. Private typed put and get helpers guard against a missing store. With a
 * null Context, writes are dropped and reads return fixed fallbacks rather than the caller's
 * defaults. Writes use apply, so they take effect in memory at once and reach disk in the
 * background.
 */
package com.drarivik.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences.Editor.apply, used by every put helper, first appeared in API level 9.
 */
@TargetApi(9)
public class BaseSharedPreferences {

    private static final String TAG = "BaseSharedPreferences";

    private static final String PREFS_NAME = "setting_pref";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String GAME_APK_VERSIONCODE = "game_apk_versioncode";
    private static final String APK_UPDATE_FIRST_LANUNCH = "apk_update_first_lanunch";

    private static final String DL_JAR_VERSION = "dl_jar_version";

    private static BaseSharedPreferences sInstance = null;

    private final SharedPreferences mSharedPreferences;
    Context mContext;

    /**
     * Later calls are ignored, even when they pass a different Context.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new BaseSharedPreferences(context);
        }
    }

    public static BaseSharedPreferences getInstance() {
        return sInstance;
    }

    private BaseSharedPreferences(Context context) {
        mContext = context;
        // A null Context leaves the store null, which turns every helper below into a no-op or
        // fallback.
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            mSharedPreferences = null;
        }

    }

    private void putBoolean(final String key, final boolean value) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getBoolean(key, defaultValue);
        } else {
            // The fallback ignores defaultValue, so isFirstLaunch reports false when there is no
            // store, even though its own default is true.
            return false;
        }
    }

    private void putInt(final String key, final int value) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putInt(key, value).apply();
        }
    }

    private int getInt(final String key, final int defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(key, defaultValue);
        } else {
            // With no store, getDLJarVersion returns this 0.
            return 0;
        }
    }

    private void putLong(final String key, final long value) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putLong(key, value).apply();
        }
    }

    private long getLong(final String key, final long defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getLong(key, defaultValue);
        } else {
            return 0;
        }
    }

    private void putString(final String key, final String value) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(key, value).apply();
        }
    }

    private String getString(final String key, final String defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getString(key, defaultValue);
        } else {
            // With no store, getGameApkVer returns null instead of its "0" default.
            return null;
        }
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        putBoolean(FIRST_LAUNCH, isFirstLaunch);
    }

    public boolean isFirstLaunch() {
        // A fresh install has no key, so it counts as a first launch until setFirstLaunch(false)
        // is called.
        return getBoolean(FIRST_LAUNCH, true);
    }

    public void setGameApkVer(String value) {
        putString(GAME_APK_VERSIONCODE, value);
    }

    public String getGameApkVer() {
        // The version is kept as a string; "0" means nothing has been stored yet.
        return getString(GAME_APK_VERSIONCODE, "0");
    }

    public void setApkUpdateFirstLanunch(boolean firstLaunch) {
        putBoolean(APK_UPDATE_FIRST_LANUNCH, firstLaunch);
    }

    public boolean isApkUpdateFirstLanunch() {
        // Unlike the first-launch flag, this one defaults to false when unset.
        return getBoolean(APK_UPDATE_FIRST_LANUNCH, false);
    }



    public void setDLJarVersion(int ver) {
        putInt(DL_JAR_VERSION, ver);
    }

    public int getDLJarVersion() {
        return getInt(DL_JAR_VERSION, 0);
    }
}
