package com.drarivik.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler sUiHandler;

    public static synchronized void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        sUiHandler.postDelayed(task, delayMillis);
    }
}
