package com.drarivik.dynamicload;

import android.support.v4.app.FragmentActivity;

/**
 * Host activity started for plugin activities that extend DLBasePluginFragmentActivity.
 */
public class DLProxyFragmentActivity extends FragmentActivity {
}
