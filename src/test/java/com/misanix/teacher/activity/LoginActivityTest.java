/*
 * Tests LoginActivity as the host of the HTML5 page. It covers the page's events (login, school
 * switch, logout, settings, push, video recording), the release check with its update dialog, the
 * APK download and the cache-size warning. @Before starts StandIns, and @After restores the seed's
 * release entry, which several tests change through release(). open() resets through ChatLogin.end
 * and waits for the update check by queueing a marker behind it on ThreadHelper's single worker.
 * Results are read from SPUtils preferences, the chat server's log and the unread counts of the
 * recent table.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.version_update.Download;
import com.sun.net.httpserver.HttpServer;
import com.misanix.teacher.unfinished.BusAndChildrenActivity;

import server.Device;
import server.HttpStandIn;
import server.Seed;
import server.StandIns;
import server.StatusBar;

/** The HTML5 host: the page's events, the update check and the cache warning. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {
	@Before
	public void start() {
		StandIns.start();
	}

	@After
	public void seedRelease() {
		// Reloads the release entry from Seed.load, so a change made through release() in one test
		// does not reach the next.
		StandIns.seed.add("release", Seed.load().getAsJsonObject("release"));
	}

	/**
	 * Launches the app without a stored token (no screen or chat link left from an earlier test), skips the splash
	 * and lets the update check end.
	 */
	static LoginActivity open() {
		ChatLogin.end();
		Device.launch();
		Device.view("welcome_time").performClick();
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 3000));
		AtomicBoolean checked = new AtomicBoolean(); // the update check runs before it on the one worker
		ThreadHelper.getInstance().addThread(() -> checked.set(true));
		assertTrue(Device.runUntil(checked::get, 5000));
		Device.run(100);
		return (LoginActivity) Device.top();
	}

	private static int unread() {
		int unread = 0;
		for (ShowData row : SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0)) {
			// Adds getNumber over all recent rows to give the total unread count, which is 0 when
			// there are no rows.
			unread += row.getNumber();
		}
		return unread;
	}

	private static String pref(String key) {
		return (String) SPUtils.get(Device.app(), key, "");
	}

	private static void release(String key, Object value) {
		// Values are stored as strings, so release("versionCode", 1) stores "1".
		StandIns.seed.getAsJsonObject("release").addProperty(key, String.valueOf(value));
	}

	private static boolean dialog() {
		// A dialog adds a window of its own, so more than one window means a dialog is open.
		return Device.windows().size() > 1;
	}

	@Test
	public void loginStoresTheUserUploadsTheDeviceGetsTheAvatarAndSendsTheCount() throws Exception {
		// Cleared so that login has to fill school_list itself; user 1001 has 2 schools.
		MyApplication.school_list = null;
		SPUtils.put(Device.app(), "1001all_msg_like", 2);
		LoginActivity page = open();
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		// the likes (2) and the chat's unread messages (the seed's 3), which the chat stand-in delivers meanwhile
		String count = "SumOfMsgDataFromNative {\"number\":" + (2 + StandIns.chat.log("1001").size()) + "}";
		assertTrue(Device.runUntil(() -> page.sentToHtml5.get(page.sentToHtml5.size() - 1).equals(count), 5000));
		assertEquals("1001 tok-1001 101 13800000001",
				pref("ChatUserId") + " " + pref("Token") + " " + pref("schoolId") + " " + pref("PhoneNum"));
		assertEquals(2, MyApplication.school_list.size());
		// Login must leave exactly one bound service connection.
		assertEquals(1, shadowOf(Device.app()).getBoundServiceConnections().size());
		// The avatar saved at UserPicture must match 1001.png byte for byte.
		assertArrayEquals(Files.readAllBytes(HttpStandIn.FILES.resolve("1001.png")),
				Files.readAllBytes(new File(pref("UserPicture")).toPath()));
		assertTrue(Device.runUntil(() -> StandIns.app.deviceInfo.containsKey("tok-1001"), 5000));
		// Device info is uploaded under the login token with version "1.0".
		assertEquals("1.0", StandIns.app.deviceInfo.get("tok-1001").get("version"));
		ChatLogin.idle(); // the heartbeats since login add nothing
		assertEquals(count, page.sentToHtml5.get(page.sentToHtml5.size() - 1));
	}

	@Test
	public void switchSchoolStoresTheSchoolAndUploadsAgainWithoutANewLogin() {
		open();
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		assertTrue(Device.runUntil(() -> StandIns.app.deviceInfo.containsKey("tok-1001"), 5000));
		// Cleared so the wait below can only pass through a second upload after the switch.
		StandIns.app.deviceInfo.clear();
		// A Sign stored before the switch must survive it, which shows the switch leaves other
		// preferences alone.
		SPUtils.put(Device.app(), "Sign", "kept");
		// The same user data with school "101" replaced by "102".
		Device.html5("ChangeSchoolUserModelData", StandIns.loginJson("1001").replace("\"101\"", "\"102\""));
		assertEquals("102 kept", pref("schoolId") + " " + pref("Sign"));
		assertEquals(1, shadowOf(Device.app()).getBoundServiceConnections().size());
		assertTrue(Device.runUntil(() -> StandIns.app.deviceInfo.containsKey("tok-1001"), 5000));
	}

	@Test
	public void logoutClearsTheUserAndClosesItsChatAndEachUserGetsItsOwnMessagesOnce() {
		open();
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		int before = StandIns.chat.log("1001").size();
		// Unread first counts every message in 1001's seed log.
		assertTrue(Device.runUntil(() -> unread() == before, 5000));
		Device.html5("Logout", "{}");
		// All three preferences are empty, so the joined string is "".
		assertEquals("", pref("ChatUserId") + pref("client") + pref("schoolId"));
		assertTrue(Device.runUntil(() -> !StandIns.chat.online("1001"), 3000));
		// Sent to 1001 while logged out; it is the only new message 1001 should get at its next
		// login.
		assertTrue(StandIns.chat.send("1003", 1, 1001, "word", "王老师，下午开会"));
		Device.html5("LoginUserModelData", StandIns.loginJson("1002"));
		assertTrue(Device.runUntil(() -> unread() == StandIns.chat.log("1002").size(), 5000));
		Device.html5("Logout", "{}");
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		assertTrue(Device.runUntil(() -> unread() == before + 1, 5000)); // only what came meanwhile
		// The extra wait and idle give any repeated delivery time to show, so the count below
		// proves nothing was counted twice.
		Device.run(300);
		ChatLogin.idle();
		assertEquals(before + 1, unread());
		Device.html5("LoginUserModelData", StandIns.loginJson("1002")); // a new login replaces the link
		assertTrue(Device.runUntil(() -> !StandIns.chat.online("1001"), 3000));
	}

	@Test
	public void aChatLinkTheServerDropsComesBackSignedIn() {
		open();
		Device.html5("LoginUserModelData", StandIns.loginJson("1001"));
		assertTrue(Device.runUntil(() -> StandIns.chat.online("1001"), 5000));
		// The server drops the link; the app must reconnect and sign in again within 8 s.
		StandIns.chat.drop("1001");
		assertTrue(Device.runUntil(() -> StandIns.chat.online("1001"), 8000));
	}

	@Test
	public void settingsAreStoredAndTheChatRingFollowsThemInTheBackground() {
		LoginActivity page = open();
		Device.html5("SystemSettings",
				"{\"isReceiveMessageAlerts\":\"Yes\",\"isNotificationAlerts\":\"No\",\"isReceiveNotification\":\"Yes\"}");
		assertEquals("Yes No Yes", pref("Chat_Voice") + " " + pref("Notification_Voice") + " " + pref("ReceiveNotification"));
		// In the foreground neither a sound nor a notification is produced.
		StatusBar.background(false);
		page.notifi_Data("在前台");
		assertEquals(0, StatusBar.played() + StatusBar.notifications().size());
		StatusBar.background(true);
		page.notifi_Data("有人发来消息");
		// In the background, with message alerts set to Yes, exactly one sound plays.
		assertEquals(1, StatusBar.played());
		Device.run(1000);
		assertEquals(1, StatusBar.released()); // once played
		Device.html5("SystemSettings",
				"{\"isReceiveMessageAlerts\":\"No\",\"isNotificationAlerts\":\"No\",\"isReceiveNotification\":\"Yes\"}");
		// With message alerts set to No no further sound plays, but the message still adds a
		// notification, making 2 in total.
		page.notifi_Data("又有人发来消息");
		assertEquals(1, StatusBar.played());
		assertEquals(2, StatusBar.notifications().size());
	}

	@Test
	public void pushOpensTheNativeScreens() {
		open();
		for (String screen : new String[] {"monitorVC", "ChatVC", "SchoolBusAttendanceVC"}) {
			Device.html5("Push", screen);
			Device.run(200);
			// monitorVC opens PlayListActivity, ChatVC opens MessageActivity and
			// SchoolBusAttendanceVC opens BusAndChildrenActivity. Back returns to the page each
			// time.
			assertEquals(screen, screen.equals("monitorVC") ? PlayListActivity.class : screen.equals("ChatVC")
					? MessageActivity.class : BusAndChildrenActivity.class, Device.top().getClass());
			Device.back();
		}
		assertTrue(Device.top() instanceof LoginActivity);
	}

	@Test
	public void theVideoRecorderOpensAndItsCancelReachesThePage() {
		LoginActivity page = open();
		for (String leave : new String[] {"Back", "title_back"}) {
			Device.html5("ShotSmallVideo", "{}");
			assertTrue(Device.top() instanceof ShotSmallVideoVC);
			// Both ways out, the back key and title_back, must add exactly one script: the cancel
			// result with success 2.
			int told = page.scripts.size();
			if ("Back".equals(leave)) {
				Device.back();
			} else {
				Device.tap(Device.view(leave));
			}
			Device.run(100);
			assertEquals(leave, told + 1, page.scripts.size());
			assertEquals("javascript:getVideoSrc({\"success\":2,\"info\":\"取消录制小视频\"})",
					page.scripts.get(told));
		}
	}

	@Test
	public void aNewerReleaseGivesTheUpdateDialogAndAnEqualOneNone() {
		// A seed versionCode of 1 counts as equal, so no dialog appears. After the seed is
		// restored, the newer release shows the dialog with its notes.
		release("versionCode", 1);
		open();
		assertFalse(dialog());
		Device.back();
		// Called directly to restore the newer release before the second open.
		seedRelease();
		open();
		assertTrue(dialog());
		assertEquals("1. 新增校车考勤\n2. 修复已知问题", Device.text(Device.view("android:message")));
	}

	@Test
	public void downloadShowsProgressAndEndsInTheInstallIntent() throws Exception {
		open();
		// button1, the dialog's positive button, starts the download.
		Device.view("android:button1").performClick();
		// The install intent lands in otherIntents once the download ends.
		assertTrue(Device.runUntil(() -> !Device.otherIntents.isEmpty(), 5000));
		assertEquals("100%", Device.text(Device.view("schedule")));
		assertEquals(View.VISIBLE, Device.view("login_but").getVisibility());
		Intent install = Device.otherIntents.get(0);
		// The APK path comes from the intent's data URI, and its bytes must equal teacher-2.apk.
		File apk = new File(install.getData().getPath());
		assertEquals("application/vnd.android.package-archive " + Intent.ACTION_VIEW, install.getType() + " " + install.getAction());
		assertArrayEquals(Files.readAllBytes(HttpStandIn.FILES.resolve("teacher-2.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFailedDownloadGivesTheUpdateDialogBackAndInstallsNothing() {
		// The release names an APK the server does not have, so the download fails.
		release("apk", "missing.apk");
		open();
		Device.view("android:button1").performClick();
		Device.run(2000);
		// The update dialog is back and the progress view is gone.
		assertTrue(ChatLogin.shown("android:button1") && !ChatLogin.shown("schedule"));
		assertTrue(Device.otherIntents.isEmpty());
	}

	@Test
	public void anApkSentWithoutItsLengthIsSavedWhole() throws Exception {
		byte[] apk = Files.readAllBytes(HttpStandIn.FILES.resolve("teacher-2.apk"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", e -> {
			e.sendResponseHeaders(200, 0); // chunked, no length
			e.getResponseBody().write(apk);
			e.close();
		});
		server.start();
		List<Integer> told = new ArrayList<>();
		// Calls Download.loadFile directly with host:port/path and no scheme. told collects the
		// what code of each message the handler receives.
		Download.loadFile("127.0.0.1:" + server.getAddress().getPort() + "/teacher.apk", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		});
		// Stopped as soon as loadFile returns; the byte check below shows the file was already
		// complete by then.
		server.stop(0);
		Device.run(100);
		// The last message's what must be 200, and Teacher.apk in the app's external files must
		// equal the served bytes.
		assertEquals(Integer.valueOf(200), told.get(told.size() - 1));
		assertArrayEquals(apk, Files.readAllBytes(new File(Device.app().getExternalFilesDir(null), "Teacher.apk").toPath()));
	}

	@Test
	public void aChatMessageWithNoStoredChatUserIsStillCounted() {
		LoginActivity page = open();
		int before = unread();
		// No login happened, so no chat user is stored; the single message must still raise the
		// unread count by 1.
		page.msg_Data("{\"type\":5,\"success\":true,\"result\":{\"maxStreamIndex\":9,\"streams\":[{\"type\":1,\"thirdId\":2001,"
				+ "\"thirdNick\":\"张园长\",\"data\":[{\"id\":9,\"time\":1700000000000,\"messageChat\":{\"word\":\"你好\"}}]}]}}");
		assertTrue(Device.runUntil(() -> unread() == before + 1, 3000));
	}

	@Test
	public void laterLeavesTheDialogOrExitsWhenForced() {
		open();
		// button2 means later. Without force the dialog closes and the page stays.
		Device.view("android:button2").performClick();
		Device.run(100);
		assertTrue(Device.top() instanceof LoginActivity);
		assertFalse(dialog());
		Device.back();
		// With force set to 1, later closes the app and leaves no top activity.
		release("force", 1);
		open();
		Device.view("android:button2").performClick();
		Device.run(100);
		assertEquals(null, Device.top());
		seedRelease();
		SPUtils.put(Device.app(), "PhoneNum", "13800000001");
		// A release whose phone equals the stored PhoneNum also makes later exit.
		release("phone", "13800000001");
		open();
		Device.view("android:button2").performClick();
		Device.run(100);
		assertEquals(null, Device.top());
	}

	@Test
	public void overSixHundredMbTheCacheDialogClearsTheFolderOrCancels() throws Exception {
		// Two sparse 301 MB files give 602 MB, over the 600 MB limit, without writing any data.
		File cache = new File(Environment.getExternalStorageDirectory(), "DDWX/.nomedia");
		cache.mkdirs();
		for (String name : new String[] {"a.amr", "b.amr"}) {
			try (RandomAccessFile file = new RandomAccessFile(new File(cache, name), "rw")) {
				file.setLength(301L * 1024 * 1024); // sparse
			}
		}
		// versionCode 1 keeps the update dialog away, so the cache dialog is the one shown; client
		// is stored before each open.
		release("versionCode", 1);
		SPUtils.put(Device.app(), "client", "1001");
		open();
		assertEquals("取消", Device.text(Device.view("canner")));
		Device.view("canner").performClick();
		Device.run(100);
		assertFalse(dialog());
		assertEquals(2, cache.list().length);
		Device.back();
		SPUtils.put(Device.app(), "client", "1001");
		open();
		Device.view("confirm").performClick();
		Device.run(100);
		assertFalse(dialog());
		// Confirm deletes the whole .nomedia folder, so its parent DDWX ends up empty.
		assertEquals(0, cache.getParentFile().list().length);
	}
}
