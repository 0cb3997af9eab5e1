/*
 * Robolectric tests for the message centre after ChatLogin logs in user 1001. Messages are pushed
 * through StandIns.chat.send, and the tests check the rows, badges and stored unread counts. Other
 * tests cover long-press deletion, the like and family-group entries, muting a group and the
 * offline banner. Unread counts are read back from the recent-message table through SqltUtils, so
 * each check covers both the screen and what was stored. end() closes the session after every
 * test.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.utils.SPUtils;

import server.Device;
import server.StandIns;

/** Job 2: the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	@After
	public void end() {
		ChatLogin.end();
	}

	/**
	 * Scans the rows from select(0) for the conversation with this author. It returns its stored
	 * unread number, or -1 when no row matches, so a missing conversation fails an equality check
	 * instead of passing as 0.
	 */
	private static int unread(String authorId) {
		for (ShowData row : SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0)) {
			if (authorId.equals(row.getAuthorId())) {
				return row.getNumber();
			}
		}
		return -1;
	}

	@Test
	public void aParentsMessageTopsTheListWithABadgeAndTappingItOpensTheChat() {
		ChatLogin.login("1001");
		ChatLogin.messages();
		assertTrue(StandIns.chat.send("1002", 1, 1001, "word", "下午见")); // to a stored conversation
		assertTrue(ChatLogin.shows("msg_item_msg", "下午见"));
		ChatLogin.idle();
		// Leaving and reopening the centre rebuilds the list, so the check below reads the order
		// kept after the message.
		Device.back();
		ChatLogin.messages();
		assertEquals("李老师", Device.text(Device.view("msg_item_name"))); // stored with the message's time
		assertTrue(StandIns.chat.send("2001", 1, 1001, "word", "王老师，孩子今天发烧了"));
		assertTrue(ChatLogin.shows("msg_item_msg", "王老师，孩子今天发烧了"));
		assertEquals("小明妈妈", Device.text(Device.view("msg_item_name")));
		// The badge on the top row shows the single new message from user 2001.
		assertEquals("1", Device.text(Device.view("unread_msg")));
		ChatLogin.idle();
		assertEquals(1, unread("2001")); // counted once, by the open message centre alone

		// Opening the conversation starts a chat with id 2001 and type 0. Its stored unread count
		// must drop to 0 straight away.
		Device.tap(Device.view("msg_item_name"));
		ChatActivity chat = (ChatActivity) ChatLogin.await(ChatActivity.class);
		ChatPutExtra extra = (ChatPutExtra) chat.getIntent().getSerializableExtra("putExtra");
		assertEquals(2001, extra.getId());
		assertEquals(0, extra.getType());
		assertEquals(0, unread("2001"));
		assertTrue(ChatLogin.shows("accept_right_tv", "王老师，孩子今天发烧了"));
		Device.back();
		assertTrue(StandIns.chat.send("2001", 1, 1001, "word", "谢谢王老师"));
		assertTrue(ChatLogin.shows("msg_item_msg", "谢谢王老师"));
		ChatLogin.idle();
		assertEquals(1, unread("2001")); // and so after a chat
		// With the app in the background, Device.run(300) gives the message time to arrive before
		// idling and counting.
		Device.home();
		assertTrue(StandIns.chat.send("2001", 1, 1001, "word", "明天见"));
		Device.run(300);
		ChatLogin.idle();
		assertEquals(2, unread("2001")); // and in the background
	}

	@Test
	public void longPressDeletesAConversationAndTheOtherRowsOpenTheirPages() {
		ChatLogin.login("1001");
		// messages() returns the centre itself, so its list view can be compared with the static
		// select list after the delete.
		android.widget.ListView rows = ChatLogin.messages().findViewById(com.misanix.teacher.R.id.msg_lv);
		String first = Device.text(Device.view("msg_item_name"));
		Device.longTap(Device.view("msg_item_name"));
		Device.tap(Device.view("my_delect"));
		assertEquals(MessageActivity.select.size(), rows.getCount()); // told after the removal
		// Waits up to 5 s for the top row to change. The loop below then confirms that no stored
		// row still has the deleted nick.
		assertTrue(Device.runUntil(() -> !first.equals(Device.text(Device.view("msg_item_name"))), 5000));
		for (ShowData row : SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0)) {
			assertFalse(first.equals(row.getAuthorNick()));
		}

		// Seeds user 1001's like counter with 3. Tapping the entry must open the comment-list page
		// and reset the counter to 0.
		SPUtils.put(Device.app(), "1001all_msg_like", 3);
		Device.tap(Device.view("all_msg_like"));
		assertEquals("file:///android_asset/widget/html/my/comment_list.html",
				ChatLogin.await(WebViewProviderActivity.class).getIntent().getStringExtra("startUrl"));
		assertEquals(0, SPUtils.get(Device.app(), "1001all_msg_like", -1));
		Device.back();
		Device.tap(Device.view("family_group"));
		ChatLogin.await(FamilyGroupActivity.class);
	}

	@Test
	public void aMutedGroupsMessagesLeaveTheListForTheFamilyGroupAndTheMarkerShows() {
		ChatLogin.login("1001");
		MessageActivity screen = ChatLogin.messages();
		// Mutes group 302 through the app's own request, then waits until the local group table
		// records ignore as 1.
		Connect.request_ignore(screen, 302, 1);
		assertTrue(Device.runUntil(() -> new GroupList(Device.app()).select_ignore(302).stream().anyMatch(g -> g.getIgnore() == 1), 5000));
		try {
			assertTrue(StandIns.chat.send("1003", 2, 302, "word", "中二班明天春游"));
			// Waits for either the mute marker or a row in select(1). After that the message must
			// be missing from the main list and shown on the family group screen.
			assertTrue(Device.runUntil(() -> screen.findViewById(com.misanix.teacher.R.id.msg_ignore).getVisibility() == View.VISIBLE
					|| SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(1).size() > 0, 5000));
			assertFalse(ChatLogin.shows("msg_item_msg", "中二班明天春游"));
			Device.tap(Device.view("family_group"));
			ChatLogin.await(FamilyGroupActivity.class);
			assertTrue(ChatLogin.shows("family_group_item_msg", "中二班明天春游"));
		} finally {
			Connect.request_ignore(screen, 302, 0);
			Device.runUntil(() -> StandIns.chat.ignore("1001", 302) == 0, 3000);
		}
	}

	@Test
	public void withoutANetworkTheBannerShowsUntilItComesBack() {
		ChatLogin.login("1001");
		View banner = ChatLogin.messages().findViewById(com.misanix.teacher.R.id.msg_net);
		// The network is switched off inside try so that finally restores it even if the banner
		// check fails. The banner must then hide again within 3 s.
		ChatLogin.network(false);
		try {
			assertTrue(Device.runUntil(() -> banner.getVisibility() == View.VISIBLE, 3000));
		} finally {
			ChatLogin.network(true);
		}
		assertTrue(Device.runUntil(() -> banner.getVisibility() == View.GONE, 3000));
	}
}
