package com.drarivik.dynamicload;

import android.app.Activity;

/**
 * Host activity started for plugin activities that extend DLBasePluginActivity.
 */
public class DLProxyActivity extends Activity {
}
