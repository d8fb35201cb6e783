/*
 * Tests the share bridge methods of the ShareIt screen. Before each test the user logs in and gets
 * WeChat keys made from their userid. The screen opens, and its "android" bridge plus the share
 * text and keys are fetched the same way the page fetches them. shareOn() calls the bridge method
 * for one platform and idles the looper. The page's last loaded URL then shows whether the page
 * was told the share finished or was cancelled. Platform.testResult picks the share outcome, and
 * it is cleared after each test.
 */
package com.yt.pcdd_android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.shareit.ShareIt;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import standin.Accounts;

/** The share page's bridge calls: each platform shares the server's share text and tells the page how it went. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {
	private Accounts.User user;
	private ShareIt screen;
	private WebView page;
	private JavaScriptInterface bridge;
	private String title, text, imageurl, url, appId, appSecret;

	@Before
	public void openSharePage() throws Exception {
		user = logIn();
		// Keys built from the userid show that ShareKey_Url answered for this user, which the last
		// assertion of the setup checks.
		server.wechatAppId = "wx" + user.userid;
		server.wechatAppSecret = "secret" + user.userid;
		screen = Robolectric.buildActivity(ShareIt.class).setup().get();
		page = (WebView) screen.findViewById(R.id.webview_shareit);
		bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
		// what the page fetches before it shares
		String who = "userid=" + user.userid + "&token=" + user.token;
		// The same requests the page makes, sent with the user's id and token.
		JSONObject share = JsonUtil.JsonStringFormat(UrlUtil.getURL(who, UrlFinal.ShareText_URL));
		title = share.getString("title");
		text = share.getString("text");
		imageurl = share.getString("imageurl");
		url = share.getString("url");
		JSONObject key = JsonUtil.JsonStringFormat(UrlUtil.getURL(who, UrlFinal.ShareKey_Url));
		appId = key.getString("AppId");
		appSecret = key.getString("AppSecret");
		assertEquals(server.wechatAppId, appId);
	}

	@After
	public void switchOff() {
		// The field is static, so a test that sets no result, like the failure test, starts from
		// null.
		Platform.testResult = null;
	}

	private String told(String mission, String platform) {
		// Expected callback, e.g. javascript:FinishMission("sina","…"), whose hash is the MD5 of
		// the platform, "YOUR_MISSION_SALT" and the userid joined with no separator.
		return "javascript:" + mission + "(\"" + platform + "\",\"" + PCMd5.MD5(platform + "YOUR_MISSION_SALT" + user.userid) + "\")";
	}

	private void shareOn(String platform) {
		switch (platform) {
		case "sina": bridge.Sina(text, imageurl, url); break;
		case "qzon": bridge.Qzon(title, text, imageurl, url); break;
		case "weibo": bridge.WeiBo(title, text, imageurl, url); break;
		case "qqfriend": bridge.QQFriend(title, text, imageurl, url); break;
		case "shortmessage": bridge.ShortMessage(text, url); break;
		case "weixin": bridge.WeiXin(1, title, text, imageurl, url, appId, appSecret); break;
		// Any other name, here "WechatMoments", goes through showOnekeyshare.
		default: bridge.showOnekeyshare(title, text, imageurl, url, appId, appSecret);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachPlatformTellsThePageItsShareFinishedOrWasCancelled() {
		String[] platforms = {"sina", "qzon", "weibo", "qqfriend", "shortmessage", "weixin", "WechatMoments"};
		String[][] outcomes = {{"complete", "FinishMission"}, {"cancel", "CancelMission"}};
		for (String[] outcome : outcomes) {
			Platform.testResult = outcome[0];
			for (String platform : platforms) {
				shareOn(platform);
				assertEquals(platform, told(outcome[1], platform), shadowOf(page).getLastLoadedUrl());
			}
		}
		// The cancel round runs last, so the latest toast is the cancel message.
		assertEquals("分享被取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedShareIsShownAndThePageNotTold() {
		// With no result set, each share fails: sina and weixin show different error toasts, and
		// the page's URL stays what it was.
		String before = shadowOf(page).getLastLoadedUrl();
		shareOn("sina");
		assertEquals("出错了", ShadowToast.getTextOfLatestToast());
		shareOn("weixin");
		assertEquals("错误", ShadowToast.getTextOfLatestToast());
		shareOn("WechatMoments");
		assertEquals(before, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void multiPictureShareDownloadsThePicturesAndOpensWechatMoments() throws Exception {
		String second = server.host + "WebService/sp/pic.ashx?id=x" + user.userid;
		// The picture addresses are passed as one comma-separated string.
		bridge.shareMultiplePictureToTimeLine(title, imageurl + "," + second);
		Intent[] sent = new Intent[1];
		// The pictures download off the main thread, so the test polls; other started intents are
		// consumed and skipped until one with ACTION_SEND_MULTIPLE appears.
		waitFor("the moments share", () -> {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && Intent.ACTION_SEND_MULTIPLE.equals(next.getAction())) {
				sent[0] = next;
			}
			return sent[0] != null;
		});
		// The intent goes straight to WeChat's timeline share activity.
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent[0].getComponent().getClassName());
		assertEquals(title, sent[0].getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> files = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		for (Uri file : files) {
			// The file ending in "0_pic.ashx" is taken as the first picture, imageurl, and the
			// other file as the second.
			String from = file.getPath().endsWith("0_pic.ashx") ? imageurl : second;
			try (InputStream in = new URL(from).openStream()) {
				// Each saved file must match a new download of its address byte for byte.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(file.getPath())));
			}
		}
	}
}
