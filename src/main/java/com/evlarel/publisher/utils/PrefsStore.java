/*
 * Wraps one private SharedPreferences file in a process-wide singleton with a single shared
 * Editor. Puts and removes only stage changes. The getters read committed values, so a value put
 * but not yet committed is not returned by getString or getBoolean.
 */
package com.evlarel.publisher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings; writes are kept until {@link #commit()}. */
public class PrefsStore {
    private static PrefsStore instance = null;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("dtn_sdk_prefs", Context.MODE_PRIVATE);
        // One Editor serves every caller, so the next commit writes the staged changes of all
        // callers together.
        this.editor = this.prefs.edit();
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    public void remove(String key) {
        this.editor.remove(key);
    }

    public boolean commit() {
        // Writes synchronously and returns false when the write to storage fails.
        return this.editor.commit();
    }
}
