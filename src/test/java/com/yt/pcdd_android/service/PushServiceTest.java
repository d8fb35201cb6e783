/*
 * Checks PushService, which a MessageThread drives by calling getMessage to poll the server for
 * the logged-in user's messages. A new message is posted as a notification that opens MyWebView on
 * the message's page, with the public parameters appended. Every poll broadcasts a "message"
 * count, and a message already notified is not notified again. The last case checks that only one
 * polling thread runs per service and that a destroyed service's thread ends. Threads outlive a
 * test, so stopPolling ends them all after each one.
 */
package com.yt.pcdd_android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.Accounts;
import standin.AppEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends AppTestBase {
	private final AppEndpoints.Message message = new AppEndpoints.Message();
	private final AppEndpoints.Message later = new AppEndpoints.Message();

	@After
	public void stopPolling() {
		server.messages.remove(message);
		server.messages.remove(later);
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
		// The phone reports the logged-in account's device id.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(u.deviceid);
		// The current time makes the message id new for this test.
		message.id = System.currentTimeMillis();
		message.userid = u.userid;
		message.noticetitle = "新消息";
		message.contenttitle = "任务奖励";
		message.content = "奖励已到账";
		message.url = server.host + "page/Task/Task_index.aspx";
		server.messages.add(message);

		// Welcome is what starts the service; its intent is then built into the service here.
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
		// The page gets the public parameters appended: "?t=2&v=1.0&userid=…&token=…".
		assertTrue(open.getStringExtra("url"), open.getStringExtra("url").startsWith(message.url + "?t=2&v=1.0&userid=" + u.userid + "&token=" + u.token));
		assertEquals("[1]", counts().toString());

		push.getMessage(); // the same message again: counted, not notified again
		waitFor("the second poll", () -> counts().size() == 2);
		assertEquals(1, shadowOf(nm).size());
	}

	private static int pollingThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PushService.MessageThread && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	/** Each notice opens its own page: a second notice with another url does not open the first one's. */
	@Test
	public void eachNoticeOpensItsOwnPage() {
		Accounts.User u = logIn();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(u.deviceid);
		message.id = System.currentTimeMillis();
		message.userid = u.userid;
		message.noticetitle = message.contenttitle = message.content = "任务奖励";
		message.url = server.host + "page/Task/Task_index.aspx";
		server.messages.add(message);
		PushService push = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		push.getMessage();
		waitFor("the first notice", () -> shadowOf(nm).size() == 1);
		PendingIntent first = shadowOf(nm).getAllNotifications().get(0).contentIntent;

		// A distinct id, so the second message counts as new and gets a notice of its own.
		later.id = message.id + 1;
		later.userid = u.userid;
		later.noticetitle = later.contenttitle = later.content = "夺宝开奖";
		later.url = server.host + "page/duobao/DB_Index.aspx";
		server.messages.add(later);
		push.getMessage();
		waitFor("the second notice", () -> shadowOf(nm).size() == 2);
		PendingIntent second = shadowOf(nm).getAllNotifications().get(1).contentIntent;
		String url = shadowOf(second).getSavedIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(later.url + "?"));
		// The first notice still opens its own page after the second one was posted.
		url = shadowOf(first).getSavedIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(message.url + "?"));
	}

	/** Started again, or destroyed (which starts it anew): one polling thread at a time, none left by the old service. */
	@Test
	public void oneThreadPollsWhateverTheStarts() {
		// Ends threads left by earlier tests first, so the counts below include only this test's
		// threads.
		stopPolling();
		waitFor("no polling thread from earlier tests", () -> pollingThreads() == 0);
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// A second start must not add a second polling thread.
		push.startCommand(0, 2);
		waitFor("one polling thread", () -> pollingThreads() == 1);
		// Destroying the service starts it again; that new start is only recorded and not built,
		// so no thread is left afterwards.
		push.destroy();
		assertEquals(PushService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
		waitFor("the destroyed service's thread ended", () -> pollingThreads() == 0);
	}
}
