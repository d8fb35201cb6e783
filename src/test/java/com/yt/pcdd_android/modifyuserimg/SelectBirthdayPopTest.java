package com.yt.pcdd_android.modifyuserimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.common.UrlFinal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The page's birthday picker: the date, a cancel or a clear, each sent to the handler it was shown with. */
@RunWith(RobolectricTestRunner.class)
public class SelectBirthdayPopTest extends AppTestBase {
	private JavaScriptInterface bridge;

	/** Opens the picker from the page and clicks one of its buttons; returns the message the handler was sent. */
	private Message choose(int button, int year, int month, int day) {
		bridge.SelectBirthdayPop();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) pop.getContentView().findViewById(R.id.datePicker)).updateDate(year, month, day);
		pop.getContentView().findViewById(button).performClick();
		assertFalse(pop.isShowing());
		// the first queued message to a plain Handler (the one the picker was shown with)
		Message sent = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		while (sent.getCallback() != null || sent.getTarget().getClass() != Handler.class) {
			sent = ReflectionHelpers.getField(sent, "next");
		}
		sent = Message.obtain(sent);
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	@Test
	public void dateCancelAndClearEachReachTheHandler() {
		logIn();
		MyWebView screen = Robolectric.buildActivity(MyWebView.class,
				new Intent(app, MyWebView.class).putExtra("url", UrlFinal.HTML_MYEGGS)).setup().get();
		bridge = (JavaScriptInterface) shadowOf((WebView) screen.findViewById(R.id.mywebview)).getJavascriptInterface("android");

		Message date = choose(R.id.ensure, 1990, 2, 15);
		assertEquals(1, date.what);
		assertEquals(1990, date.getData().getInt("year"));
		assertEquals(2, date.getData().getInt("month"));
		assertEquals(15, date.getData().getInt("day"));
		assertEquals(SelectBirthdayPop.REFRESH, choose(R.id.cancel, 2000, 0, 1).what);
		assertEquals(SelectBirthdayPop.CLEAR_IT, choose(R.id.clearit, 2000, 0, 1).what);
	}
}
