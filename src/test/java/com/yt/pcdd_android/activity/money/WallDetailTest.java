/*
 * Opens WallDetail through JavaScriptInterface.OpenWallDetail and follows its wall button. A
 * confirmation notice shows first unless a key in the WALL_DAL preferences says it was declined;
 * after that, the chosen wall's screen starts. Started screens are read from the application's
 * queue with nextStarted, one per call.
 */
package com.yt.pcdd_android.activity.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlarel.publisher.AdsOffersWebView;
import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallDetailTest extends AppTestBase {

	/**
	 * Passes the adid, a title, a subtitle, button text and an image URL built from the adid. It
	 * then builds WallDetail from the intent the page started.
	 */
	private WallDetail open(long adid) {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(page).OpenWallDetail(adid, "积分墙" + adid, "最高100元", "下载试玩", server.host + "WebService/sp/pic.ashx?id=w" + adid);
		Intent next = shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(WallDetail.class, next).setup().get();
	}

	private Intent nextStarted() {
		return shadowOf((Application) app).getNextStartedActivity();
	}

	/** The evlarel wall: texts and image, the safety notice once ("don't show again" remembered), then its offers screen. */
	@Test
	public void evlarelWallAfterOneTimeConfirm() {
		logIn();
		WallDetail wall = open(100010L);
		assertEquals("积分墙100010", ((TextView) wall.findViewById(R.id.ad_title1)).getText().toString());
		assertEquals("最高100元", ((TextView) wall.findViewById(R.id.ad_title2)).getText().toString());
		ImageView img = wall.findViewById(R.id.ad_img);
		waitFor("the image", () -> img.getDrawable() != null);
		// Takes one pending start off the queue, so the check after the button sees the button's
		// own start.
		nextStarted();

		wall.findViewById(R.id.openwall_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("友情提示", ((TextView) confirm.getWindow().findViewById(R.id.confirm_title)).getText().toString());
		// This choice opens the offers screen and stores the WALL_DAL key, so the next click skips
		// the notice.
		confirm.getWindow().findViewById(R.id.confirm_btn_no).performClick();
		assertEquals(AdsOffersWebView.class.getName(), nextStarted().getComponent().getClassName());

		// Resetting makes the latest dialog null, so the check after the second click proves that
		// no notice showed.
		ShadowAlertDialog.reset();
		wall.findViewById(R.id.openwall_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(AdsOffersWebView.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(app.getSharedPreferences("WALL_DAL", Context.MODE_PRIVATE).getString("key", null));
	}

	/** Another adid opens its own wall; "got it" leaves the notice on for next time. */
	@Test
	public void otherWallAfterGotIt() {
		logIn();
		// Cleared so the notice shows no matter what an earlier test stored.
		app.getSharedPreferences("WALL_DAL", Context.MODE_PRIVATE).edit().clear().commit();
		WallDetail wall = open(100012L);
		wall.findViewById(R.id.openwall_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm_btn_yes).performClick();
		Intent dr = nextStarted();
		// Other starts may be queued ahead, so intents are skipped until DRActivity's appears; it
		// must carry type 1.
		while (dr != null && !DRActivity.class.getName().equals(dr.getComponent().getClassName())) {
			dr = nextStarted();
		}
		assertEquals(1, dr.getIntExtra("type", 0));

		ShadowAlertDialog.reset();
		wall.findViewById(R.id.openwall_btn).performClick();
		// The yes button stored no key, so the notice appears again on the next click.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
