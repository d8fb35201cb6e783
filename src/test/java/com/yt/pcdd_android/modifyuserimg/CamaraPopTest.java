/*
 * Runs the avatar flow end to end on a logged-in screen whose WebView exposes the "android"
 * bridge: CamaraPop shows a popup, a popup button starts the album picker or camera for a result,
 * that answer leads to a crop request, and the cropped bitmap is uploaded before the page is told
 * its stored URL. answer() hands out results one started request at a time, so calls must follow
 * the order the screen starts them in: picker or camera first, then crop. The failure cases check
 * the notice popup and that neither the page nor the account changes.
 */
package com.yt.pcdd_android.modifyuserimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.myeggs.MyEggs;
import com.yt.pcdd_android.common.UrlFinal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.Accounts;

/** The avatar: the page's bridge call opens CamaraPop, the picture is cropped, uploaded and its URL handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class CamaraPopTest extends AppTestBase {
	private WebView page;

	/**
	 * Starts the screen on the HTML_MYEGGS page, finds its WebView by the given id and calls the
	 * bridge's CamaraPop as the page would; idling lets the popup appear before a test clicks in
	 * it.
	 */
	private <T extends Activity> T open(Class<T> screen, int webViewId) {
		T a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("url", UrlFinal.HTML_MYEGGS)).setup().get();
		page = (WebView) a.findViewById(webViewId);
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("android")).CamaraPop();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The device's media store as far as a camera intent needs it: scanning a file:// output gives it back. */
	public static class MediaScan extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The most recent popup window the application has shown, which after each step is the one to
	 * check.
	 */
	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks a view inside that popup, then idles so any work its handler posted runs.
	 */
	private void click(int id) {
		popup().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the screen's request (started for a result) with what the picker, camera or crop screen gives back. */
	private ShadowActivity.IntentForResult answer(Activity a, Intent result) {
		// Takes the next unanswered request; it is null when nothing was started, so each call
		// must come after a step that starts an activity for a result.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		return asked;
	}

	/**
	 * A 150×150 solid red bitmap under the "data" extra, the form the crop answer takes here.
	 */
	private static Intent cropped() {
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		return new Intent().putExtra("data", photo);
	}

	private void assertPageToldTheStoredAvatar(Accounts.User user) throws Exception {
		// Waits until the account's avatar is set and the page's last URL calls
		// ConfirmModifyUserPortrait with that avatar as a JSON string literal.
		waitFor("the avatar upload", () -> !user.avatar.isEmpty()
				&& ("javascript:ConfirmModifyUserPortrait(" + JSONObject.quote(user.avatar) + ")").equals(shadowOf(page).getLastLoadedUrl()));
		// Fetching the stored avatar must give bytes that open with the 0xFF 0xD8 start-of-image
		// marker, so the stored image is a JPEG.
		try (InputStream in = new URL(user.avatar).openStream()) {
			byte[] jpeg = in.readAllBytes();
			assertEquals(0xFF, jpeg[0] & 0xFF);
			assertEquals(0xD8, jpeg[1] & 0xFF);
		}
	}

	@Test
	public void albumPictureIsCroppedUploadedAndItsUrlGivenToThePage() throws Exception {
		Accounts.User user = logIn();
		MyWebView screen = open(MyWebView.class, R.id.mywebview);
		click(R.id.btn_photo);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Album request: ACTION_GET_CONTENT with request code 200, answered with a picked content
		// Uri.
		ShadowActivity.IntentForResult album = answer(screen, new Intent().setData(picked));
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals(200, album.requestCode);
		// The picked Uri goes on to the crop action with request code 300; answering the crop
		// starts the upload.
		ShadowActivity.IntentForResult crop = answer(screen, cropped());
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(300, crop.requestCode);
		assertPageToldTheStoredAvatar(user);
	}

	@Test
	public void tabScreenTakesAPhotoThroughTheSameCropAndUpload() throws Exception {
		Accounts.User user = logIn();
		// The camera path needs mounted external storage, and MediaScan is registered under
		// MediaStore.AUTHORITY so media store calls reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		MyEggs screen = open(MyEggs.class, R.id.webview_myeggs);
		click(R.id.btn_camara);
		// The camera writes to EXTRA_OUTPUT instead of returning data, so its answer is null and
		// the crop then works on BaseActivity.outFile's Uri.
		ShadowActivity.IntentForResult camera = answer(screen, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(BaseActivity.outFile), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		ShadowActivity.IntentForResult crop = answer(screen, cropped());
		assertEquals(Uri.fromFile(BaseActivity.outFile), crop.intent.getData());
		assertPageToldTheStoredAvatar(user);
	}

	@Test
	public void cancelStartsNothingAndFailedUploadsShowTheFailureNotice() {
		Accounts.User user = logIn();
		MyWebView screen = open(MyWebView.class, R.id.mywebview);
		// Cancel closes the popup and starts no request.
		click(R.id.btn_cancel);
		assertFalse(popup().isShowing());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		String before = shadowOf(page).getLastLoadedUrl();

		// the server refuses the upload (the login went stale)
		server.accounts.newToken(user);
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("android")).CamaraPop();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btn_photo);
		answer(screen, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		answer(screen, cropped());
		// The refused upload only answers later, so the test waits for a showing popup that holds
		// btn_ensure; pressing ensure then closes it.
		waitFor("the failure notice", () -> popup().getContentView().findViewById(R.id.btn_ensure) != null && popup().isShowing());
		click(R.id.btn_ensure);
		assertFalse(popup().isShowing());

		// no network: the notice comes at once
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the notice shows without waiting, the page keeps the URL it had
		// after cancel, and the avatar stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("android")).CamaraPop();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btn_photo);
		answer(screen, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		answer(screen, cropped());
		assertNotNull(popup().getContentView().findViewById(R.id.btn_ensure));
		assertTrue(popup().isShowing());
		assertEquals(before, shadowOf(page).getLastLoadedUrl());
		assertEquals("", user.avatar);
	}
}
