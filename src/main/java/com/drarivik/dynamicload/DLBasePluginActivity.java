package com.drarivik.dynamicload;

import android.app.Activity;

/**
 * Base of plugin activities that run inside DLProxyActivity.
 */
public class DLBasePluginActivity extends Activity {
}
