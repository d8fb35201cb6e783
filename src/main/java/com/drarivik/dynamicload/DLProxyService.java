package com.drarivik.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.dynamicload.internal.DLPluginPackage;
import com.drarivik.dynamicload.internal.DLServiceAttachable;

/**
 * Host service for plugin services. The plugin class and package come in the intent extras
 * "extra.class" and "extra.package" that DLPluginManager puts there; the plugin is created from
 * its package's class loader on first bind and the bind is forwarded to it.
 */
public class DLProxyService extends Service implements DLServiceAttachable {
	private DLServicePlugin mPluginService;

	@Override
	public void attach(DLServicePlugin service, DLPluginManager mgr) {
		mPluginService = service;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (mPluginService == null) {
			DLPluginManager mgr = DLPluginManager.getInstance(this);
			DLPluginPackage pluginPackage = mgr.getPackage(intent.getStringExtra("extra.package"));
			if (pluginPackage == null) {
				return null;
			}
			try {
				Class<?> clazz = pluginPackage.classLoader.loadClass(intent.getStringExtra("extra.class"));
				attach((DLServicePlugin) clazz.newInstance(), mgr);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return (mPluginService instanceof Service) ? ((Service) mPluginService).onBind(intent) : null;
	}
}
