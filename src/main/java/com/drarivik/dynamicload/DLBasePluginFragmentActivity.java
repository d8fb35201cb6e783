package com.drarivik.dynamicload;

import android.support.v4.app.FragmentActivity;

/**
 * Base of plugin fragment activities that run inside DLProxyFragmentActivity.
 */
public class DLBasePluginFragmentActivity extends FragmentActivity {
}
