/*
 * Tests the group information screen opened from a group chat: members and their roles, the mute
 * toggle, calling, clearing the history, and a member answer that arrives after the screen has
 * closed. The order of work is controlled through ThreadHelper's single worker. hold() queues a
 * task that blocks until its latch opens, so anything queued later waits behind it. @After runs
 * ChatLogin.end, so no screen or link carries over to the next test.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.misanix.teacher.R;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.PopupUtils;

import server.Device;
import server.StandIns;

/** Job 6: the group's information screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {
	@After
	public void end() {
		ChatLogin.end();
	}

	private static int icon(String idName, int n) {
		// Reads which drawable resource the ImageView was created from, through Robolectric's
		// drawable shadow.
		return shadowOf(((ImageView) Device.view(idName, n)).getDrawable()).getCreatedFromResId();
	}

	/** Holds the app's one worker (ThreadHelper) until the latch opens. */
	private static CountDownLatch hold() {
		// The worker runs its queued tasks one at a time, so everything added after this task
		// waits until countDown.
		CountDownLatch busy = new CountDownLatch(1);
		ThreadHelper.getInstance().addThread(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return busy;
	}

	@Test
	public void anAnswerAfterLeavingStoresAllMembersAndTheStoredOnesShowWithoutANetwork() {
		ChatLogin.login("1001");
		ChatLogin.chat(301, 1, "大一班(阳光幼儿园)");
		// The first hold makes the member request's answer wait until the screen is open and the
		// second hold is queued.
		CountDownLatch reply = hold();
		Device.tap(Device.view("chat_member"));
		ChatLogin.await(GroupMemberActivity.class);
		Device.run(500); // the member answer waits behind the held worker
		CountDownLatch members = hold();
		reply.countDown(); // the answer is read; the screen's work on it waits behind the second hold
		Device.run(300);
		// The screen is left while handling of the answer is still held back. This checks that an
		// answer reaching a closed screen still stores all three members of group 301.
		Device.back();
		members.countDown();
		// idle returns once everything queued before it has run, including the storing of the
		// members.
		ChatLogin.idle();
		assertEquals(3, SqltUtils.getIntancet().initGroupMemberList(Device.app()).selects(301).size());

		// Offline, the reopened screen must show the members stored earlier.
		ChatLogin.network(false);
		try {
			Device.tap(Device.view("chat_member"));
			ChatLogin.await(GroupMemberActivity.class);
			assertTrue(ChatLogin.shows("group_member_item_name", "小明妈妈"));
		} finally {
			ChatLogin.network(true);
		}
	}

	@Test
	public void membersWithRolesMuteOnAndOffCallAndClearTheHistory() {
		ChatLogin.login("1001");
		ChatLogin.chat(301, 1, "大一班(阳光幼儿园)");
		assertTrue(ChatLogin.shows("accept_right_tv", "老师好，小明今天请假一天"));
		Device.tap(Device.view("chat_member"));
		ChatLogin.await(GroupMemberActivity.class);
		assertTrue(ChatLogin.shows("group_member_item_name", "小明妈妈"));
		// Index 1 is a teacher and index 2 a parent, as their role icons show.
		assertEquals("李老师", Device.text(Device.view("group_member_item_name", 1)));
		assertEquals(R.drawable.group_member_teacher, icon("group_member_role", 1));
		assertEquals(R.drawable.group_member_parent, icon("group_member_role", 2));

		Device.tap(Device.view("group_member_nomsg"));
		// The worker stores the flag after the server's answer, so the read is tried until it shows.
		assertTrue(Device.runUntil(() -> StandIns.chat.ignore("1001", 301) == 1
				&& new GroupList(Device.app()).select_ignore(301).stream().anyMatch(g -> g.getIgnore() == 1), 3000));
		// idle and the 100 ms run let the icon change land before it is read. When muted the
		// button shows group_member_msg; unmuting brings back group_member_nomsg.
		ChatLogin.idle();
		Device.run(100);
		assertEquals(R.drawable.group_member_msg, icon("group_member_nomsg", 0));
		Device.tap(Device.view("group_member_nomsg"));
		assertTrue(Device.runUntil(() -> StandIns.chat.ignore("1001", 301) == 0
				&& new GroupList(Device.app()).select_ignore(301).stream().anyMatch(g -> g.getIgnore() == 0), 3000));
		ChatLogin.idle();
		Device.run(100);
		assertEquals(R.drawable.group_member_nomsg, icon("group_member_nomsg", 0));

		Device.tap(Device.view("group_member_telephone", 2));
		// The call goes out as ACTION_CALL with the number of the member at index 2, and Device
		// records it in otherIntents.
		Intent call = Device.otherIntents.get(Device.otherIntents.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		Device.tap(Device.view("group_member_close"));
		// Confirming the clear empties group 301's chat table. Back on the chat, the static select
		// list is empty, yet a new message still appears.
		Device.tap(Device.view("poputils_confirm"));
		assertEquals(0, SqltUtils.getIntancet().initGroupChat(Device.app()).select(301, 0, 20).size());
		Device.back();
		ChatLogin.await(ChatActivity.class);
		assertEquals(0, ChatActivity.select.size());
		assertTrue(StandIns.chat.send("2001", 2, 301, "word", "清空以后的新消息"));
		assertTrue(ChatLogin.shows("accept_right_tv", "清空以后的新消息"));
	}

	@Test
	public void theClearPopupAnswersEachButtonOnce() {
		// Uses a plain Activity without any login, so the popup is tested on its own.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> said = new ArrayList<>();
		for (int button : new int[] {R.id.poputils_confirm, R.id.poputils_canner}) {
			// The popup is loaded, given a listener and shown again for each button. The list must
			// then read exactly confirm, then cancel; a click that called both callbacks or
			// neither would change it.
			PopupUtils.getInstance().load(activity, 1080, 1920);
			PopupUtils.getInstance().setTrialCloseListener(new PopupUtils.onPopColseListener() {
				public void onColse() {
					said.add("confirm");
				}

				public void onNoColse() {
					said.add("cancel");
				}
			});
			PopupUtils.getInstance().show();
			shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		}
		assertEquals(Arrays.asList("confirm", "cancel"), said);
	}
}
