package com.yt.pcdd_android.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
