package com.yt.pcdd_android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yt.pcdd_android.AppTestBase;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.Welcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Accounts;
import standin.AppEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends AppTestBase {
	private final AppEndpoints.Message message = new AppEndpoints.Message();

	@After
	public void stopPolling() {
		server.messages.remove(message);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PushService.MessageThread) {
				((PushService.MessageThread) t).isRunning = false;
				t.interrupt();
			}
		}
	}

	/** The counts of the "message" broadcasts MainActivity's badge follows. */
	private List<String> counts() {
		List<String> counts = new ArrayList<String>();
		for (Intent i : shadowOf((Application) app).getBroadcastIntents()) {
			if ("message".equals(i.getAction())) {
				counts.add(i.getStringExtra("message_count"));
			}
		}
		return counts;
	}

	@Test
	public void welcomeStartsItAndANewMessageIsNotifiedOnceAndCounted() {
		Accounts.User u = logIn();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(u.deviceid);
		message.id = System.currentTimeMillis();
		message.userid = u.userid;
		message.noticetitle = "新消息";
		message.contenttitle = "任务奖励";
		message.content = "奖励已到账";
		message.url = server.host + "page/Task/Task_index.aspx";
		server.messages.add(message);

		Robolectric.buildActivity(Welcome.class).create();
		Intent start = shadowOf((Application) app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		PushService push = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = app.getSystemService(NotificationManager.class);

		push.getMessage(); // what its thread does every 60 s
		waitFor("the message notice", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("奖励已到账", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyWebView.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("url"), open.getStringExtra("url").startsWith(message.url + "?t=2&v=1.0&userid=" + u.userid + "&token=" + u.token));
		assertEquals("[1]", counts().toString());

		push.getMessage(); // the same message again: counted, not notified again
		waitFor("the second poll", () -> counts().size() == 2);
		assertEquals(1, shadowOf(nm).size());
	}
}
