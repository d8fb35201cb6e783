/*
 * Feeds AddressPop through the bridge as the page does: each call passes the comma-separated
 * province, city and district lists plus the page's current choices, and the picker answers by
 * loading LocationPickerCallBack into the WebView. The page answers a reported province with its
 * cities and a city with its districts by calling again, so the wheels fill in turn. Wheel drags
 * and the confirm and cancel buttons are driven on the popup's own views, found through the static
 * popWindow.
 */
package com.yt.pcdd_android.scarebuy.addressmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.UrlFinal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The page's address picker: province, city and district wheels the page fills in turn, the choice told back to it. */
@RunWith(RobolectricTestRunner.class)
public class AddressPopTest extends AppTestBase {
	private WebView page;
	private JavaScriptInterface bridge;

	@Before
	public void openPage() {
		// the picker is one per process; each test's screen starts without it
		AddressPop.addressPop = null;
		AddressPop.popWindow = null;
		logIn();
		MyWebView screen = Robolectric.buildActivity(MyWebView.class,
				new Intent(app, MyWebView.class).putExtra("url", UrlFinal.HTML_MYEGGS)).setup().get();
		page = (WebView) screen.findViewById(R.id.mywebview);
		// The bridge object registered as "android", called directly instead of from page script.
		bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
	}

	/**
	 * Idles the main looper so any posted callback gets loaded, then returns the page's last URL.
	 */
	private String told() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getLastLoadedUrl();
	}

	private View view(int id) {
		return AddressPop.popWindow.getContentView().findViewById(id);
	}

	/** Drags the wheel up by a little more than one item and lets it settle. */
	private void dragUpOneItem(WheelView wheel) {
		// step is 0.6 of height/7, so the two moves carry the finger 1.2 × height/7 upwards; the
		// loop then runs 20 rounds of computeScroll and 20 ms idling so the wheel comes to rest.
		float y = wheel.getHeight() / 2f, step = wheel.getHeight() / 7f * 0.6f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y - 2 * step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y - 2 * step, 0));
		for (int i = 0; i < 20; i++) {
			wheel.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void wheelsFollowThePageAndTheChoiceIsReportedBack() {
		String provinces = "北京,广东";
		// Only provinces are known, so the chosen province is reported at once with empty city and
		// district.
		bridge.AddressPop(provinces, "", "", "广东", "", "");
		assertEquals("javascript:LocationPickerCallBack('广东','','')", told());
		// the page answers the province with its cities, then the city with its districts
		bridge.AddressPop(provinces, "广州,深圳", "", "广东", "深圳", "");
		assertEquals("javascript:LocationPickerCallBack('广东','深圳','')", told());
		// Districts arriving do not pick one; the district stays empty until confirm.
		bridge.AddressPop(provinces, "广州,深圳", "福田,南山", "广东", "深圳", "");
		assertEquals("javascript:LocationPickerCallBack('广东','深圳','')", told());
		WheelView district = (WheelView) view(R.id.id_district);
		dragUpOneItem(district);
		assertEquals(1, district.getCurrentItem());
		// Scrolling the district wheel tells the page nothing yet.
		assertEquals("javascript:LocationPickerCallBack('广东','深圳','')", told());
		view(R.id.btn_confirm).performClick();
		// Confirm reports the district now under the wheel, index 1 of the list, and closes the
		// popup.
		assertEquals("javascript:LocationPickerCallBack('广东','深圳','南山')", told());
		assertFalse(AddressPop.popWindow.isShowing());
	}

	@Test
	public void unknownSelectionStaysFirstQuotesAreEscapedAndCancelTellsNothing() {
		String before = told();
		// A chosen province missing from the list reports nothing and leaves the wheel on item 0.
		bridge.AddressPop("北京,O'Hare", "朝阳", "望京", "上海", "", "");
		assertEquals(before, told());
		WheelView province = (WheelView) view(R.id.id_province);
		assertEquals(0, province.getCurrentItem());
		dragUpOneItem(province);
		// Dragging the province wheel reports the new province straight away, its apostrophe
		// backslash-escaped inside the quoted JavaScript string.
		assertEquals("javascript:LocationPickerCallBack('O\\'Hare','','')", told());
		view(R.id.btn_cancel).performClick();
		assertFalse(AddressPop.popWindow.isShowing());
		// Cancel tells the page nothing more: the last URL is still the one from the drag.
		assertEquals("javascript:LocationPickerCallBack('O\\'Hare','','')", told());
	}
}
