/*
 * Drives the chat screen end to end under Robolectric. Each test logs a seed user in through
 * ChatLogin, opens a conversation and acts through Device taps. It then checks what the chat
 * server logged (lastTo, sent), what the static ChatActivity.select list holds and what the local
 * tables store. Sends, uploads and database writes finish asynchronously, so checks poll with
 * Device.runUntil. Tests that point a static DDWXUrl field at a failing address restore it in
 * finally, so later tests see the real one.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.misanix.teacher.R;
import com.misanix.teacher.adapter.ChatAdapter;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.operation.ChatExampleOperation;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.FirstEvent;

import de.greenrobot.event.EventBus;
import server.Device;
import server.StandIns;

/** Job 5: the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Runs after each test, a failed one included, so the next test starts with no open screens,
	 * no live chat link and no cached database helpers.
	 */
	@After
	public void end() {
		ChatLogin.end();
	}

	/** The message chat of the last logged item the server holds for this user. */
	private static JsonObject lastTo(String uid) {
		// An empty log maps to an empty JsonObject, so callers find a null messageChat instead of
		// hitting an index error.
		List<JsonObject> log = StandIns.chat.log(uid);
		return log.isEmpty() ? new JsonObject() : log.get(log.size() - 1);
	}

	private static boolean sent(String uid, String field, String value) {
		// Polls for up to 5 s until the last logged item carries the field. A null value accepts
		// any content, which suits pictures and voices whose URL is not known in advance.
		return Device.runUntil(() -> {
			JsonObject chat = lastTo(uid).getAsJsonObject("messageChat");
			return chat != null && chat.has(field) && (value == null || value.equals(chat.get(field).getAsString()));
		}, 5000);
	}

	private static ShowData last() {
		// select is static, so this reads the newest row of whichever chat is open. It throws if
		// the list is empty.
		return ChatActivity.select.get(ChatActivity.select.size() - 1);
	}

	@Test
	public void aTypedTextIsSentAndAReplyAppearsLive() {
		ChatLogin.login("1001");
		ChatLogin.chat(1002, 3, "李老师");
		// Messages received from the other side show in accept_right_tv; the user's own messages
		// show in accept_left_tv.
		assertTrue(ChatLogin.shows("accept_right_tv", "王老师，明天的活动材料准备好了吗？"));
		Device.tap(Device.view("chat_import"));
		((android.widget.EditText) Device.view("chat_import")).setText("材料都准备好了");
		Device.tap(Device.view("chat_send"));
		assertTrue(sent("1002", "word", "材料都准备好了"));
		// The local row's msgId is sent as clientId, which ties the server's copy to the row. The
		// resend test depends on the same link.
		assertEquals(last().getmsgId(), lastTo("1002").get("clientId").getAsString());
		assertTrue(ChatLogin.shows("accept_left_tv", "材料都准备好了"));

		// A reply pushed while the screen is open must appear without reopening it.
		assertTrue(StandIns.chat.send("1002", 1, 1001, "word", "收到，谢谢"));
		assertTrue(ChatLogin.shows("accept_right_tv", "收到，谢谢"));
	}

	@Test
	public void historyComesInPagesOf20WithoutRepeats() {
		ChatLogin.login("1001");
		// 45 stored rows load as pages of 20, 20 and 5. Times rise by 1000 ms per row, so h44 is
		// the newest and the order is fixed.
		for (int i = 0; i < 45; i++) {
			ShowData row = new ShowData();
			row.setmsgId("h" + i);
			row.setAuthorId("1003");
			row.setSend("1");
			row.setTime(String.valueOf(1700000000000L + i * 1000));
			row.setWord("第" + i + "条");
			ChatExampleOperation.getIntance().saveDataBase(row, 4, SqltUtils.getIntancet().initSingleChat(Device.app()), null);
		}
		ChatActivity chat = ChatLogin.chat(1003, 4, "张园长");
		// The first page is the newest 20 rows, 25 to 44, listed oldest first.
		assertTrue(Device.runUntil(() -> ChatActivity.select.size() == 20, 3000));
		assertEquals("第25条", ChatActivity.select.get(0).getWord());
		assertEquals("第44条", last().getWord());
		PullToRefreshListView history = (PullToRefreshListView) chat.findViewById(R.id.chat_lv);
		// Each pull adds the next older page in front: 20 + 20 = 40 rows, then the remaining 5
		// give 45.
		pull(history);
		assertTrue(Device.runUntil(() -> ChatActivity.select.size() == 40, 3000));
		pull(history);
		assertTrue(Device.runUntil(() -> ChatActivity.select.size() == 45, 3000));
		HashSet<String> words = new HashSet<>();
		// After both pulls the list runs from row 0 to row 44 in order. A set of 45 distinct words
		// shows no row was added twice.
		for (int i = 0; i < 45; i++) {
			assertEquals("第" + i + "条", ChatActivity.select.get(i).getWord());
			words.add(ChatActivity.select.get(i).getWord());
		}
		assertEquals(45, words.size());
		Device.home();
		Device.launch(); // back on the screen: the newest page again
		// On return the static list must be back to 20 rows, not the 45 from before.
		assertTrue(Device.runUntil(() -> ChatActivity.select.size() == 20 && "第44条".equals(last().getWord()), 3000));
		assertTrue(StandIns.chat.send("1003", 1, 1001, "word", "回来以后的新消息"));
		assertTrue(ChatLogin.shows("accept_right_tv", "回来以后的新消息")); // shown on the list of this start
	}

	/** Scrolls the history to its top and pulls it down, as a finger does. */
	private static void pull(PullToRefreshListView history) {
		// The pull only starts from the top of the list. setSelection(0) moves it there, and the
		// 300 ms run lets the layout settle first.
		history.getRefreshableView().setSelection(0);
		Device.run(300);
		Device.pull("chat_lv", true);
	}

	private static Bitmap picture() {
		// A 40x30 bitmap filled blue, used both as the camera result and as the album file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	/** The phone's camera app answers the "+" panel's picture request. */
	private static void takePicture() {
		while (!ChatLogin.shown("icon_chat_photo")) { // the "+" button also closes an open panel
			Device.tap(Device.view("function"));
			Device.run(300);
		}
		Device.tap(Device.view("icon_chat_photo"));
		// The camera request leaves the app, so Device records it in otherIntents. Removing it
		// keeps that list clear for later checks.
		Intent asked = Device.otherIntents.remove(Device.otherIntents.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The result carries a Bitmap in the "data" extra, the form a camera app uses to return an
		// ACTION_IMAGE_CAPTURE thumbnail.
		shadowOf(Device.top()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
	}

	private static ShowData recent(String authorId) {
		// Returns the first row of initRecentlyMsg().select(0) with this author, or null if there
		// is none.
		for (ShowData row : SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0)) {
			if (authorId.equals(row.getAuthorId())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aBigEmojiAndACameraPictureAreSentAndListedWithTextAndTime() {
		ChatLogin.login("1001");
		ChatLogin.chat(1003, 4, "张园长");
		Device.tap(Device.view("chat_face"));
		Device.run(300);
		// Tapping view_iv1 in the face panel sends an emotion. The same code must become the text
		// of the recent row.
		Device.tap(Device.view("view_iv1"));
		assertTrue(sent("1003", "emotion", "[牙牙撒花]"));
		assertEquals("[牙牙撒花]", recent("1003").getWord());
		// The recent row needs a positive timestamp so a time can be shown next to it.
		assertTrue(recent("1003").getTimestamp() > 0);

		takePicture();
		assertTrue(sent("1003", "picture", null));
		String url = lastTo("1003").getAsJsonObject("messageChat").get("picture").getAsString();
		// The picture is uploaded first, so the URL that is sent starts with the upload service's
		// base.
		assertTrue(url.startsWith(DDWXUrl.uploading_icon));
		assertTrue(StandIns.images.url().equals(DDWXUrl.uploading_icon));
		// Polls because the recent row's text changes to the picture marker only after the upload.
		assertTrue(Device.runUntil(() -> "[图片]".equals(recent("1003").getWord()), 3000));
		assertTrue(recent("1003").getTimestamp() > 0);
		assertTrue(Device.runUntil(() -> ChatLogin.shown("chat_left_iv"), 3000));
		Device.tap(Device.view("chat_left_iv"));
		// Tapping the sent picture opens ZoomActivity with that picture as "index" and inside the
		// "icon" list.
		Intent zoom = ChatLogin.await(ZoomActivity.class).getIntent();
		assertEquals(last().getPicture(), zoom.getStringExtra("index"));
		assertTrue(zoom.getStringArrayListExtra("icon").contains(last().getPicture()));
	}

	@Test
	public void anAlbumPictureChosenInPhotoActivityIsUploadedAndSent() throws Exception {
		ChatLogin.login("1001");
		ChatLogin.chat(1003, 4, "张园长");
		Device.tap(Device.view("function"));
		Device.run(300);
		Device.tap(Device.view("icon_chat_pic"));
		// Instead of choosing in the album screen, the test posts the FirstEvent that screen
		// sends: one Photos entry with the file path and size, plus the album activity.
		Activity album = ChatLogin.await(PhotoActivity.class);
		File file = new File(Device.app().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<Photos> chosen = new ArrayList<>();
		chosen.add(new Photos(file.getPath(), String.valueOf(file.length())));
		EventBus.getDefault().post(new FirstEvent(chosen, album));
		ChatLogin.await(ChatActivity.class);
		assertTrue(sent("1003", "picture", null));
		String url = lastTo("1003").getAsJsonObject("messageChat").get("picture").getAsString();
		// The expected URL is the image service base plus the name that images.put gives the
		// file's bytes.
		assertEquals(StandIns.images.url() + StandIns.images.put(Files.readAllBytes(file.toPath())), url);
		// The local row keeps the file path as its picture, not the URL.
		assertTrue(Device.runUntil(() -> file.getPath().equals(last().getPicture()) && ChatLogin.shown("chat_left_iv"), 3000));
	}

	@Test
	public void aFailedUploadMarksItsOwnRowAndTheResendDeliversIt() {
		ChatLogin.login("1001");
		ChatLogin.chat(1002, 3, "李老师");
		String images = DDWXUrl.uploading_icon;
		// The upload base is moved to a loopback address where the request fails. It is restored
		// in finally because the field is static and later tests read it.
		DDWXUrl.uploading_icon = "http://127.0.0.1:9/";
		try {
			takePicture();
			// Success() 1 marks the new row as failed. The first row keeps its value 2, which
			// shows the failure touched only its own row.
			assertTrue(Device.runUntil(() -> last().getPicture() != null && last().Success() == 1, 5000));
			assertEquals(2, ChatActivity.select.get(0).Success());
			Device.tap(Device.view("chat_left_anew")); // fails again: the resend can be tapped again
			assertTrue(Device.runUntil(() -> Device.view("chat_left_anew").isEnabled(), 3000));
		} finally {
			DDWXUrl.uploading_icon = images;
		}
		String msgId = last().getmsgId();
		// The failed state is stored too, so a reload of the chat still offers the resend.
		assertTrue(SqltUtils.getIntancet().initSingleChat(Device.app()).select(1002, 0, 20).stream()
				.anyMatch(row -> msgId.equals(row.getmsgId()) && row.Success() == 1)); // stored as failed too
		View resend = Device.view("chat_left_anew");
		// With the real base back, the resend uploads again and sends under the same clientId. It
		// then clears the mark and hides the button.
		Device.tap(resend);
		assertTrue(sent("1002", "picture", null));
		assertEquals(msgId, lastTo("1002").get("clientId").getAsString());
		assertTrue(Device.runUntil(() -> last().Success() == 0 && resend.getVisibility() == View.GONE, 3000));
	}

	@Test
	public void aVoiceWhoseDownloadFailsKeepsNoPlayerOfTheRowBefore() {
		ChatLogin.login("1001");
		ChatActivity chat = ChatLogin.chat(1002, 3, "李老师");
		List<ShowData> rows = new ArrayList<>();
		// Two voice rows: the first has a local file path, the second has the failure text as its
		// voice.
		for (String voice : new String[] {"/sdcard/heard.amr", "加载失败"}) {
			ShowData row = new ShowData();
			row.setmsgId(voice);
			row.setSend("1");
			row.setTime("1700000000000");
			row.setVoice(voice);
			row.setVideoUrl("{\"code\":\"1\",\"groupName\":\"group1\",\"fileName\":\"M00/lost.amr\"}");
			rows.add(row);
		}
		ChatAdapter adapter = new ChatAdapter(chat, rows, 3);
		// Binding row 0 gives the player view a click listener. The same view is then reused for
		// row 1, as a list does when recycling.
		View row = adapter.getView(0, null, chat.findViewById(R.id.chat_lv));
		assertTrue(row.findViewById(R.id.recorder_right_length).hasOnClickListeners());
		String files = DDWXUrl.download_voice;
		DDWXUrl.download_voice = "http://127.0.0.1:9/"; // the download fails
		try {
			// Binding row 1 into the reused view, whose download fails, must remove row 0's
			// listener, so the old voice cannot be played from it.
			adapter.getView(1, row, chat.findViewById(R.id.chat_lv));
		} finally {
			DDWXUrl.download_voice = files;
		}
		assertFalse(row.findViewById(R.id.recorder_right_length).hasOnClickListeners());
	}

	@Test
	public void aTextSentOfflineKeepsItsResendOnReopeningAndArrivesOnceWhenResent() {
		ChatLogin.login("1001");
		ChatLogin.chat(1002, 3, "李老师");
		// With the network off the text cannot go out, so it stays locally as a failed row
		// (Success() 1).
		ChatLogin.network(false);
		try {
			((android.widget.EditText) Device.view("chat_import")).setText("网络断了再发");
			Device.tap(Device.view("chat_send"));
			assertTrue(Device.runUntil(() -> last().Success() == 1, 3000));
			Device.back();
			// Leaving and reopening the chat checks that the failed row and its resend survive a
			// reload from the database.
			ChatLogin.chat(1002, 3, "李老师");
			assertTrue(ChatLogin.shows("accept_left_tv", "网络断了再发"));
		} finally {
			ChatLogin.network(true);
		}
		// Waits for chat_net to disappear once the network is back, before tapping resend.
		assertTrue(Device.runUntil(() -> !ChatLogin.shown("chat_net"), 3000));
		Device.tap(Device.view("chat_left_anew"));
		assertTrue(sent("1002", "word", "网络断了再发"));
		// The extra 500 ms lets any duplicate arrive before the count, which must find exactly one
		// logged message with the text.
		Device.run(500);
		assertEquals(1, StandIns.chat.log("1002").stream()
				.filter(m -> m.getAsJsonObject("messageChat").toString().contains("网络断了再发")).count());
	}

	/** Holds the talk button for 1.5 s, in voice mode. */
	private static void holdVoice() {
		Device.tap(Device.view("voice"));
		View button = Device.view("voice_but");
		// Down and up share one downTime, as a real touch does. The long click between them
		// triggers the talk button's long-press handling.
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.performLongClick();
		Device.run(1500);
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aVoiceWhoseUploadFailsIsMarkedFailed() {
		ChatLogin.login("1001");
		ChatLogin.chat(1002, 3, "李老师");
		String files = DDWXUrl.uploading_vodia;
		DDWXUrl.uploading_vodia = "http://127.0.0.1:9/?";
		try {
			holdVoice();
			// With the upload address failing, the recorded voice row must end up with a voice
			// path and the failed mark.
			assertTrue(Device.runUntil(() -> last().getVoice() != null && last().Success() == 1, 5000));
		} finally {
			DDWXUrl.uploading_vodia = files;
		}
	}

	@Test
	public void aHeldVoiceIsUploadedAndSentAndAReceivedVoicePlaysClearingItsRing() throws Exception {
		ChatLogin.login("1001");
		ChatLogin.chat(1002, 3, "李老师");
		holdVoice();
		assertTrue(sent("1002", "voice", null));
		// The voice field holds a JSON string of its own, which is parsed to read its code.
		JsonObject voice = JsonParser.parseString(lastTo("1002").getAsJsonObject("messageChat").get("voice").getAsString()).getAsJsonObject();
		assertEquals("1", voice.get("code").getAsString());
		// After a 1.5 s hold, voiceDuration must be at least 1.
		assertTrue(Integer.parseInt(lastTo("1002").getAsJsonObject("messageChat").get("voiceDuration").getAsString()) >= 1);

		// Bytes made of an AMR header line followed by text, served under an .amr file name.
		byte[] amr = "#!AMR\n李老师的语音".getBytes("UTF-8");
		String fileName = StandIns.files.put(amr, ".amr");
		assertTrue(StandIns.chat.send("1002", 1, 1001, "voice",
				"{\"code\":\"1\",\"groupName\":\"group1\",\"fileName\":\"" + fileName + "\"}", "voiceDuration", "3"));
		// Waits for an incoming row (send "1") that has a local voice path, then checks that the
		// download wrote exactly the served bytes.
		assertTrue(Device.runUntil(() -> "1".equals(last().getSend()) && last().getVoice() != null, 5000));
		assertArrayEquals(amr, Files.readAllBytes(new File(last().getVoice()).toPath()));
		assertTrue(Device.runUntil(() -> ChatLogin.shown("is_ring"), 3000));
		View ring = Device.view("is_ring");
		// Playing the voice must hide the unheard ring and store the row as read (getV_IsRead 1).
		Device.tap(Device.view("recorder_right_length"));
		assertTrue(Device.runUntil(() -> ring.getVisibility() == View.GONE, 3000));
		ShowData stored = SqltUtils.getIntancet().initSingleChat(Device.app()).select(1002, 0, 1).get(0);
		assertEquals(1, stored.getV_IsRead());
	}
}
