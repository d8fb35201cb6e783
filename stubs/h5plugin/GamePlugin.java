// Stands in for the H5 games plugin (the "dl" module that com.drarivik's updater downloads as dl.apk), whose code
// can't be had: the activity its package info names first, which DLPluginManager also creates as the plugin's
// IDlInterface. It shows the game URL it is started with and registers nothing with the host.
package h5plugin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.drarivik.dynamicload.DLBasePluginActivity;
import com.drarivik.dynamicload.common_interface.ICommonInterface;
import com.drarivik.dynamicload.common_interface.IDlInterface;

public class GamePlugin extends DLBasePluginActivity implements IDlInterface {
	/** The package info the plugin file declares: package h5plugin, this activity first. */
	public static PackageInfo packageInfo() {
		PackageInfo info = new PackageInfo();
		info.packageName = "h5plugin";
		info.activities = new ActivityInfo[] {new ActivityInfo()};
		info.activities[0].name = GamePlugin.class.getName();
		return info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView url = new TextView(that);
		url.setText(getIntent().getStringExtra("url"));
		setContentView(url);
	}

	@Override
	public void init(Context context) {
	}

	@Override
	public void onRegister(ICommonInterface host) {
	}
}
