/*
 * A single Robolectric test drives the games page's JavaScript bridge into the plugin loader
 * twice. Both times the download popup must show, then close once the plugin activity starts, and
 * the proxy screen's text must equal its url extra. Static singletons are reset by reflection
 * first, so instances left by other tests cannot leak in.
 */
package com.yt.pcdd_android.tools.h5games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.dynamicload.DLProxyActivity;
import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.utils.BaseSharedPreferences;
import com.drarivik.utils.CommonUtils;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.R;

import java.io.File;
import java.lang.reflect.Field;

import h5plugin.GamePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The H5 games from the page's bridge against the stand-in: the update check downloads the plugin, DLPluginManager
 * starts its first activity through DLProxyActivity, whose window shows the stand-in plugin's screen; a second start
 * finds the version current. Robolectric's package manager can't read the downloaded file: the host registers its
 * package info.
 */
@RunWith(RobolectricTestRunner.class)
public class DLPluginManagerUtilTest extends AppTestBase {
	/**
	 * Makes a private field accessible; static fields are then read or set with a null target.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void bridgeDownloadsThePluginOnceAndItsScreenShowsTheGame() throws Exception {
		// Clears both singletons, so this test gets fresh instances.
		field(DLPluginManager.class, "sInstance").set(null, null);
		field(BaseSharedPreferences.class, "sInstance").set(null, null);
		String dir = CommonUtils.getInternalDir(app) + "/game_apk/";
		// Registers the package info at the path the plugin is loaded from: dl.apk in the internal
		// game_apk directory.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(dir + "dl.apk", GamePlugin.packageInfo());

		logIn();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(page).H5GamesWebView(server.host + "h5/games.html", "0");
		H5GamesWebView games = started(H5GamesWebView.class);
		WebView web = games.findViewById(R.id.mywebview);
		for (int start = 0; start < 2; start++) {
			((JavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).DLPluginManagerUtil("100020");
			// popWindow is a static field of DownloadPop and is read directly.
			PopupWindow pop = (PopupWindow) field(DownloadPop.class, "popWindow").get(null);
			assertTrue("the download popup", pop.isShowing());
			// Polls until the games activity has started its next activity, after which the popup
			// must be closed.
			waitFor("the plugin's activity", () -> shadowOf(games).peekNextStartedActivity() != null);
			assertFalse(pop.isShowing());
			DLProxyActivity proxy = started(DLProxyActivity.class);
			TextView screen = (TextView) ((ViewGroup) proxy.findViewById(android.R.id.content)).getChildAt(0);
			// The screen shows the url extra, so the intent reached the plugin's screen.
			assertEquals(proxy.getIntent().getStringExtra("url"), screen.getText().toString());
			// a download lands in update.apk, which only loading the plugin (the first start) moves to dl.apk
			assertFalse(new File(dir + "update.apk").exists());
		}
	}
}
