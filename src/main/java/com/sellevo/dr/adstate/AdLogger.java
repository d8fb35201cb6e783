/*
 * Thin static logging front for the adstate package, sending debug and error lines under one tag
 * through DebugLog.
 */
package com.sellevo.dr.adstate;

import android.content.Context;

/**
 * Logs through DebugLog, so LogSwitch silences it too.
 */
final class AdLogger {

    private static final String TAG = "AdState";

    static void log(String message) {
        DebugLog.debug(TAG, message);
    }

    /**
     * Errors are tagged with the package of the app that hit them.
     */
    static void logError(String message, Context context) {
        // A null context gives an untagged message instead of failing.
        DebugLog.error(TAG, (context == null ? "" : context.getPackageName() + ": ") + message);
    }
}
