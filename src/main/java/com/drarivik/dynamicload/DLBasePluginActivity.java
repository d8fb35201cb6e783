package com.drarivik.dynamicload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of plugin activities that run inside DLProxyActivity. The plugin activity is not attached
 * to a window of its own: "that" is the proxy, its context and window.
 */
public class DLBasePluginActivity extends Activity {
	protected Activity that;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void setContentView(View view) {
		that.setContentView(view);
	}
}
