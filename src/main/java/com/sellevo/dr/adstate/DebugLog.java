/*
 * Thin wrappers over android.util.Log and System.out that print only while LogSwitch.disabled is
 * false, so that one flag silences all of this output.
 */
package com.sellevo.dr.adstate;

import android.util.Log;

import com.sellevo.dr.flags.LogSwitch;

public final class DebugLog {

    /**
     * Writes non-null objects to standard output; null is skipped.
     */
    private static void printObject(Object object) {
        if ((!LogSwitch.disabled) && (object != null))
            System.out.println(object);
    }

    /**
     * Unlike printObject, a null object is logged at info level as the text "null".
     */
    private static void logObject(String tag, Object object) {
        if (!LogSwitch.disabled) {
            Log.i(tag, object == null ? "null" : object + "");
        }
    }

    public static void debug(String tag, String message) {
        if (!LogSwitch.disabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (!LogSwitch.disabled) {
            Log.e(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (!LogSwitch.disabled) {
            Log.i(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (!LogSwitch.disabled) {
            Log.v(tag, message);
        }
    }

    private static void warn(String tag, String message) {
        if (!LogSwitch.disabled) {
            Log.w(tag, message);
        }
    }

}
