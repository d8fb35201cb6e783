package com.drarivik.dynamicload;

import android.app.Activity;
import android.os.Bundle;

import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.dynamicload.internal.DLPluginPackage;

/**
 * Host activity started for plugin activities that extend DLBasePluginActivity. The plugin class and
 * package come in the intent extras "extra.class" and "extra.package" that DLPluginManager puts there;
 * the plugin activity is created from its package's class loader and runs inside this one.
 */
public class DLProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DLPluginPackage pluginPackage = DLPluginManager.getInstance(this).getPackage(getIntent().getStringExtra("extra.package"));
		try {
			Class<?> clazz = pluginPackage.classLoader.loadClass(getIntent().getStringExtra("extra.class"));
			DLBasePluginActivity plugin = (DLBasePluginActivity) clazz.newInstance();
			plugin.that = this;
			plugin.setIntent(getIntent());
			plugin.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
