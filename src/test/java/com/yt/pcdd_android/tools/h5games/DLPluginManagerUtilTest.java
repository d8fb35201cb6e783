package com.yt.pcdd_android.tools.h5games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.drarivik.dynamicload.DLBasePluginActivity;
import com.drarivik.dynamicload.DLProxyActivity;
import com.drarivik.dynamicload.common_interface.ICommonInterface;
import com.drarivik.dynamicload.common_interface.IDlInterface;
import com.drarivik.dynamicload.internal.DLPluginManager;
import com.drarivik.utils.BaseSharedPreferences;
import com.drarivik.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.R;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The H5 games entry: the page's bridge call, the update check and plugin download against a loopback update server,
 * then the loader starting the plugin's first activity through DLProxyActivity. The "plugin" is {@link GamePlugin}
 * on the class path, named by the package info registered for the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class DLPluginManagerUtilTest extends AppTestBase {
	private static final byte[] PLUGIN = "h5 game plugin".getBytes(StandardCharsets.UTF_8);
	private HttpServer updates;
	private volatile String request = "";

	/** Stand-in plugin activity: the loader instantiates it as the plugin's entry (IDlInterface) too. */
	public static class GamePlugin extends DLBasePluginActivity implements IDlInterface {
		static Context initContext, updated;
		static String channel;

		@Override
		public void init(Context context) {
			initContext = context;
		}

		@Override
		public void onRegister(ICommonInterface host) {
			host.setUpdateInterface(context -> updated = context);
			host.setEnvInfoInterface((install, c1, c2) -> channel = install);
		}
	}

	@After
	public void stopUpdates() {
		System.clearProperty("drarivik.update.host");
		updates.stop(0);
	}

	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void bridgeDownloadsPluginAndStartsItsFirstActivity() throws Exception {
		reset(DLPluginManager.class, "sInstance");
		reset(BaseSharedPreferences.class, "sInstance");
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PLUGIN)));
		updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "127.0.0.1:" + updates.getAddress().getPort();
		updates.createContext("/get", ex -> {
			request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String file = JSONObject.quote("{\"path\":\"http://" + base + "/dl.apk\",\"md5\":\"" + md5
					+ "\",\"size\":" + PLUGIN.length + "}");
			byte[] reply = ("{\"status\":1,\"ver\":\"8\",\"flag\":2,\"data\":" + file + "}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		updates.createContext("/dl.apk", ex -> {
			ex.sendResponseHeaders(200, PLUGIN.length);
			ex.getResponseBody().write(PLUGIN);
			ex.close();
		});
		updates.start();
		System.setProperty("drarivik.update.host", base);

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.example.h5plugin";
		ActivityInfo first = new ActivityInfo();
		first.name = GamePlugin.class.getName();
		plugin.activities = new ActivityInfo[] {first};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(CommonUtils.getInternalDir(app) + "/game_apk/dl.apk", plugin);

		logIn();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(page).H5GamesWebView(server.host + "h5/games.html", "0");
		H5GamesWebView games = started(H5GamesWebView.class);
		WebView web = games.findViewById(R.id.mywebview);
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).DLPluginManagerUtil("100020");
		shadowOf(games.getMainLooper()).idle();
		Field pop = DownloadPop.class.getDeclaredField("popWindow");
		pop.setAccessible(true);
		assertTrue("the download popup", ((PopupWindow) pop.get(null)).isShowing());

		Intent[] proxy = new Intent[1];
		waitFor("the plugin's activity", () -> {
			for (Intent i; (i = shadowOf(games).getNextStartedActivity()) != null; ) {
				proxy[0] = DLProxyActivity.class.getName().equals(i.getComponent().getClassName()) ? i : proxy[0];
			}
			return proxy[0] != null;
		});
		assertEquals(GamePlugin.class.getName(), proxy[0].getStringExtra("extra.class"));
		assertEquals("com.example.h5plugin", proxy[0].getStringExtra("extra.package"));
		assertTrue(proxy[0].getStringExtra("url").startsWith("http://"));
		assertFalse(((PopupWindow) pop.get(null)).isShowing());

		// the multipart check asked for the "dl" module from no version; the plugin got the host and its channel
		assertTrue(request, request.contains("name=\"data\"") && request.contains("\"module\":\"dl\"")
				&& request.contains("\"ver\":\"0\"") && request.contains("name=\"sig\""));
		assertEquals("8", BaseSharedPreferences.getInstance().getGameApkVer());
		assertSame(app, GamePlugin.initContext);
		assertSame(games, GamePlugin.updated);
		assertEquals(DLPluginManagerUtil.CHANEL_ID, GamePlugin.channel);
	}
}
