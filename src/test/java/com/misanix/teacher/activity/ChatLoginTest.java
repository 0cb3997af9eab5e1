/*
 * Checks what login sets up over the chat link. It covers the group and contact lists per school,
 * a live message from another user stored in the single-chat table, and the stream index that ends
 * up both on the server and in preferences.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.utils.SPUtils;

import server.Device;
import server.StandIns;

/** Job 1: the chat connection at login. */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {
	@After
	public void end() {
		ChatLogin.end();
	}

	private static ArrayList<Long> ids(ArrayList<SocketAccept.AddS> adds) {
		ArrayList<Long> ids = new ArrayList<>();
		for (SocketAccept.AddS add : adds) {
			ids.add(add.getId());
		}
		return ids;
	}

	@Test
	public void loginSyncsEachSchoolAndGroupMembersAndReceivesMessagesWithHeartbeats() {
		ChatLogin.login("1001");
		GroupList groups = SqltUtils.getIntancet().initGroupList(Device.app());
		// School 101 lists groups 301 to 303, then contacts 1002 and 1003, in this order. School
		// 102 lists only group 311.
		assertEquals("[301, 302, 303, 1002, 1003]", ids(groups.select_garden(101)).toString());
		assertEquals("[311]", ids(groups.select_garden(102)).toString());

		assertTrue(StandIns.chat.send("1002", 1, 1001, "word", "登录后的消息"));
		assertTrue(Device.runUntil(() -> {
			for (ShowData row : SqltUtils.getIntancet().initSingleChat(Device.app()).select(1002, 0, 20)) {
				if ("登录后的消息".equals(row.getWord())) {
					return true;
				}
			}
			return false;
		}, 5000));
		// The server's lastIndex for 1001 must reach the size of its log. The stored
		// maxStreamIndex equals that size written as a float string, for example 4 gives "4.0".
		int last = StandIns.chat.log("1001").size();
		assertTrue(Device.runUntil(() -> StandIns.chat.lastIndex("1001") == last, 3000));
		assertEquals(last + ".0", SPUtils.get(Device.app(), "maxStreamIndex", ""));
	}
}
