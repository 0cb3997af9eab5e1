/*
 * Runs the app on a simulated device under Robolectric and checks what push notices do once a user
 * is signed in. Each test starts from signIn, which logs a user in through the page's
 * LoginUserModelData event and waits until StandIns.push reports that user bound. It then
 * publishes notices, changes settings or static fields, or starts a rival client. Results are read
 * from the events sent to the page, the status bar, stored preferences, live threads and the push
 * server's counters. Most checks poll with Device.runUntil under a time limit, so a missing effect
 * fails by timeout rather than at once.
 */
package com.misanix.teacher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;
import com.misanix.teacher.activity.ChildrenActivity;
import com.misanix.teacher.activity.LoginActivity;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.SPUtils;
import com.uzmap.pkg.openapi.ExternalActivity;

import server.Device;
import server.StandIns;
import server.StatusBar;

/** Push notices from the push server stand-in to the signed-in user, through MyService as the login binds it. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticesTest {

	/** The page logs the user in; gives the page once the app's push client is bound. */
	private static ExternalActivity signIn(String userId) {
		StandIns.start();
		// Without this, isBound below could already hold for the old client, and the wait would
		// pass before this login has bound.
		StandIns.push.kick(userId); // a client left by an earlier test
		Device.launch();
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 8000));
		Device.html5("LoginUserModelData", StandIns.loginJson(userId));
		// Returning only after the bind means later publishes already have a bound client to
		// reach.
		assertTrue(Device.runUntil(() -> StandIns.push.isBound(userId), 5000));
		return Device.page();
	}

	/** The chat's unread messages once the chat stand-in's deliveries at login are stored. */
	private static int chatUnread() {
		// Lets the deliveries made at login arrive before the stored rows are counted.
		Device.run(1000);
		boolean[] idle = {false};
		// The rows are read only after this task, queued on ThreadHelper, has run, so the worker
		// has at least reached it.
		ThreadHelper.getInstance().addThread(() -> idle[0] = true);
		assertTrue(Device.runUntil(() -> idle[0], 5000));
		int unread = 0;
		// Sums getNumber over the rows that select(0) returns, giving the unread total that the
		// SumOfMsg check adds to.
		for (ShowData row : SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0)) {
			unread += row.getNumber();
		}
		return unread;
	}

	private static boolean sent(ExternalActivity page, String event) {
		return page.sentToHtml5.contains(event);
	}

	@Test
	public void noticesAreAckedCountedAndForwardedToThePageByMsgType() {
		ExternalActivity page = signIn("1001");
		int unread = chatUnread();
		// Three entries go out under msgType 2; the test expects a stored like count of 2 and a
		// page sum of 2 plus the earlier unread count.
		String likes = "[{\"type\":100,\"name\":\"张三\",\"extra\":\"0\"},{\"type\":109,\"name\":\"李四\",\"extra\":\"0\"},"
				+ "{\"type\":8,\"name\":\"王五\",\"extra\":\"0\"}]";
		String prompt = "[{\"type\":7,\"name\":\"王五\",\"extra\":\"0\"}]";
		StandIns.push.publish("1001", 2, likes);
		StandIns.push.publish("1001", 4, prompt);
		StandIns.push.publish("1001", 5, prompt);
		// The page receives the raw payload as a JSON string inside a notice field, so the
		// expected text is built with JSONObject.quote.
		String notice = "{\"notice\":" + JSONObject.quote(likes) + "}";
		String promptNotice = "{\"notice\":" + JSONObject.quote(prompt) + "}";
		// The test waits up to 20 s on this one event, then checks the others without waiting
		// further.
		assertTrue(Device.runUntil(() -> sent(page, "AppEventDataFromNative " + promptNotice), 20000));
		assertTrue(sent(page, "NoticeDataFromNative " + notice));
		assertTrue(sent(page, "PromptsDataFromNative " + promptNotice));
		assertTrue(sent(page, "SumOfMsgDataFromNative {\"number\":" + (2 + unread) + "}"));
		assertEquals(2, SPUtils.get(Device.app(), "1001all_msg_like", 0));
		// Every published notice must be acknowledged, so the server's unacked count for the user
		// falls to zero.
		assertTrue(Device.runUntil(() -> StandIns.push.unacked("1001") == 0, 2000));
	}

	/** The threads that run a push client's health checks. */
	private static Set<Thread> healthChecks() {
		// Any thread in the JVM whose stack shows a scheduled pool matches, not only the push
		// client's, so callers compare against snapshots taken earlier.
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains("ScheduledThreadPoolExecutor")) {
				found.add(thread.getKey());
			}
		}
		return found;
	}

	@Test
	public void aNewLoginEndsTheHealthChecksOfTheClientItReplaces() {
		Set<Thread> earlier = healthChecks();
		signIn("1001");
		// The login must add at least one such thread that was not in the snapshot.
		assertTrue(Device.runUntil(() -> !earlier.containsAll(healthChecks()), 3000));
		Set<Thread> first = healthChecks();
		// Leaves only the threads this first login added.
		first.removeAll(earlier);
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		// The snapshot is copied, so threads appearing later cannot change it.
		Set<Thread> known = new HashSet<>(healthChecks());
		assertTrue(Device.runUntil(() -> !known.containsAll(healthChecks()), 5000)); // the new client's
		// The client replaced by the second login must have had all of its health check threads
		// end.
		assertTrue(Device.runUntil(() -> first.stream().noneMatch(Thread::isAlive), 2000));
	}

	@Test
	public void aLoginWhileTheVendorTokenIsAwaitedConnectsOnce() {
		signIn("1001");
		// With the vendor setting and no token, each login below has to wait for a token instead
		// of connecting at once.
		MyApplication.phome_model = 1; // waits up to 3 s for the vendor token
		MyService.token = null;
		// Two logins in a row, both made while the token is still awaited.
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		Device.run(5000);
		// The bind count after 5 s must stay unchanged for another 1.5 s, so no late connect binds
		// a second time.
		int binds = StandIns.push.binds();
		Device.run(1500);
		assertEquals(binds, StandIns.push.binds());
	}

	@Test
	public void inTheBackgroundANotificationNoticeRaisesNotificationsAndRings() {
		signIn("1002");
		// Message alerts are off while notification alerts and receipt are on.
		Device.html5("SystemSettings", "{\"isReceiveMessageAlerts\":\"No\",\"isNotificationAlerts\":\"Yes\","
				+ "\"isReceiveNotification\":\"Yes\"}");
		StatusBar.background(true);
		// One type 3 notice carrying three entries must raise four notifications, as the list
		// below spells out.
		StandIns.push.publish("1002", 3, "[{\"type\":8,\"name\":\"张三\",\"extra\":\"1700000000000\"},"
				+ "{\"type\":9,\"name\":\"李四\",\"extra\":\"0\"},{\"type\":7,\"name\":\"王五\",\"extra\":\"0\"}]");
		assertTrue(Device.runUntil(() -> StatusBar.notifications().size() == 4, 10000));
		// The first text takes the extra field's milliseconds formatted as HH:mm; the last two
		// texts are identical.
		assertEquals(Arrays.asList("张三于" + new SimpleDateFormat("HH:mm").format(new Date(1700000000000L)) + "打卡成功",
				"李四发来一条通知", "您有一条新消息未读", "您有一条新消息未读"), StatusBar.notifications());
		// A positive count means at least one sound was played.
		assertTrue(StatusBar.played() > 0);
	}

	@Test
	public void anotherLoginKicksTheUserOffStopsPushAndClosesTheScreens() throws Exception {
		ExternalActivity page = signIn("1003");
		// Opens a ChildrenActivity so the test can check that the kick closes it.
		Device.html5("PushWebVC", "{\"WebVCTitle\":\"园所\",\"WebVCUrl\":\"about:blank\"}");
		assertTrue(Device.top() instanceof ChildrenActivity);
		final boolean[] kicked = new boolean[1];
		// A second client for the same user but another device id; its login makes the server kick
		// the app's client.
		Client other = ClientConfig.build().setPublicKey(DDWXUrl.publicKey).setAllotServer(DDWXUrl.allocServer)
				.setDeviceId("1").setUserId("1003").setClientListener(new ClientListener() {
					public void onConnected(Client client) {
					}

					public void onDisConnected(Client client) {
					}

					public void onHandshakeOk(Client client, int heartbeat) {
					}

					public void onReceivePush(Client client, byte[] content, int messageId) {
					}

					// Set if the app's client binds again and pushes this one off.
					public void onKickUser(String deviceId, String userId) {
						kicked[0] = true;
					}

					public void onBind(boolean success, String userId) {
					}

					public void onUnbind(boolean success, String userId) {
					}
				}).create();
		other.start();
		try {
			assertTrue(Device.runUntil(() -> sent(page, "BeKickedFromNative {}"), 5000));
			// Every screen above the page must close.
			assertTrue(Device.runUntil(() -> Device.top() == page, 2000));
			// a client still running would bind again within 3 s and kick the other login back
			Device.run(4000);
			assertFalse(kicked[0]);
		} finally {
			// Stopping in finally keeps this client from lingering into later tests.
			other.stop();
		}
	}
}
