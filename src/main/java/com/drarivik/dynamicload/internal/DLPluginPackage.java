package com.drarivik.dynamicload.internal;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin apk: its class loader, assets and package info. defaultActivity is the first
 * activity the apk declares, or null when it declares none.
 */
public class DLPluginPackage {
    public PackageInfo packageInfo;
    public String defaultActivity;
    public DexClassLoader classLoader;
    public AssetManager assetManager;

    public DLPluginPackage(DexClassLoader loader, Resources resources, PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.classLoader = loader;
        this.assetManager = resources.getAssets();
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            this.defaultActivity = packageInfo.activities[0].name;
        }
    }
}
