package com.drarivik.dynamicload;

import android.app.Service;

/**
 * Base of plugin services that run inside DLProxyService.
 */
public abstract class DLBasePluginService extends Service implements DLServicePlugin {
}
