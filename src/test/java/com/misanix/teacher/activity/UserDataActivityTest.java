/*
 * Covers the profile screen reached from a chat, plus two screens this class opens with explicit
 * intents, using the ChatLogin helpers on top of Device. The first test goes chat, member list,
 * profile. It checks the dial intent for the member's number, then that the send button replaces
 * the old chat with a new one that shows a message sent through StandIns.chat. The second opens
 * the group list and the member grid directly and checks the id, type and label each tap passes
 * on.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misanix.teacher.bean.ChatPutExtra;

import server.Device;
import server.StandIns;

/** Jobs 7 and 8: the profile, and the two screens nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {
	/**
	 * JUnit runs this after every test, pass or fail, so one test's login does not carry into the
	 * next.
	 */
	@After
	public void end() {
		ChatLogin.end();
	}

	@Test
	public void fromAChatTheProfileCallsAndItsMessageButtonOpensAWorkingChat() {
		ChatLogin.login("1001");
		ChatActivity first = ChatLogin.chat(1002, 3, "李老师", "13800000002");
		Device.tap(Device.view("chat_member"));
		ChatLogin.await(GroupMemberActivity.class);
		Device.tap(Device.view("group_member_item_name"));
		ChatLogin.await(UserDataActivity.class);
		assertEquals("老师", Device.text(Device.view("user_label")));
		Device.tap(Device.view("user_mobile"));
		// The last recorded intent is the one the mobile tap produced.
		Intent call = Device.otherIntents.get(Device.otherIntents.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());

		Device.tap(Device.view("user_send"));
		ChatActivity chat = (ChatActivity) ChatLogin.await(ChatActivity.class);
		// Reference inequality proves a new ChatActivity instance was started, and isDestroyed
		// proves the one from the member list is gone.
		assertTrue(chat != first && first.isDestroyed());
		assertTrue(StandIns.chat.send("1002", 1, 1001, "word", "资料页发起的会话"));
		assertTrue(ChatLogin.shows("accept_right_tv", "资料页发起的会话"));
	}

	@Test
	public void theGroupListOpensAChatAndTheMemberGridAProfile() {
		ChatLogin.login("1001");
		ChatLogin.messages().startActivity(new Intent(Device.app(), ChatListActivity.class));
		ChatLogin.await(ChatListActivity.class);
		assertTrue(ChatLogin.shows("name", "中二班(阳光幼儿园)"));
		// Index 1 picks the second row named "name"; the chat it opens must carry group id 302
		// with type 1.
		Device.tap(Device.view("name", 1));
		ChatPutExtra group = (ChatPutExtra) ChatLogin.await(ChatActivity.class).getIntent().getSerializableExtra("putExtra");
		assertEquals(302, group.getId());
		assertEquals(1, group.getType());
		Device.back();

		Device.top().startActivity(new Intent(Device.app(), CompileActivity.class).putExtra("type", 2).putExtra("groupId", 301L));
		ChatLogin.await(CompileActivity.class);
		assertTrue(ChatLogin.shows("compile_name", "小明妈妈"));
		// The name is checked before and after idle, so it must still be shown once queued
		// main-thread work has run.
		ChatLogin.idle();
		assertTrue(ChatLogin.shows("compile_name", "小明妈妈"));
		// Index 2 picks the third member name in the grid, whose profile must be id 2001 with the
		// 家长 label.
		Device.tap(Device.view("compile_name", 2));
		ChatPutExtra person = (ChatPutExtra) ChatLogin.await(UserDataActivity.class).getIntent().getSerializableExtra("putExtra");
		assertEquals(2001, person.getId());
		assertEquals("家长", Device.text(Device.view("user_label")));
	}
}
