package com.misanix.teacher.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;

import server.ChatActs;
import server.Device;
import server.StandIns;

/** The chat tests' start: a seed user logged in through the HTML5 page, with the chat link synced. */
final class ChatLogin {
	private ChatLogin() {
	}

	/** Logs the seed user in and waits until the seed conversations and group 301's members are stored. */
	static void login(String uid) {
		end();
		StandIns.start();
		Device.launch();
		Device.tap(Device.view("welcome_time"));
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 5000));
		Device.html5("LoginUserModelData", StandIns.loginJson(uid));
		GroupMemberList members = SqltUtils.getIntancet().initGroupMemberList(Device.app());
		assertTrue(Device.runUntil(() -> members.selects(301).size() == 3
				&& SqltUtils.getIntancet().initRecentlyMsg(Device.app()).select(0).size() >= 2, 10000));
	}

	/**
	 * Closes every screen (their subscriptions and links end), closes the chat link and drops the cached database
	 * helpers, so no later test inherits them.
	 */
	static void end() {
		for (int n = 0; n < 9 && Device.top() != null; n++) { // even a screen left in the background closes
			Device.top().finish();
			Device.run(20);
		}
		Connect.getInstance(Device.app()).onDestroy();
		for (Thread connecting : Thread.getAllStackTraces().keySet()) { // the link's thread ends, ours or left over
			if (connecting.getClass().getName().endsWith("Connect$MyThread")
					&& connecting.getClass().getClassLoader() == Connect.class.getClassLoader()) {
				connecting.interrupt();
				try {
					connecting.join(8000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		SqltUtils.getIntancet().close();
	}

	/** Opens the message centre as the HTML5 page does. */
	static MessageActivity messages() {
		Device.html5("Push", "ChatVC");
		return (MessageActivity) await(MessageActivity.class);
	}

	/** Opens a conversation as the contact list does (type 0/3/4 a person, 1/2 a group). */
	static ChatActivity chat(long id, int type, String name) {
		return chat(id, type, name, null);
	}

	static ChatActivity chat(long id, int type, String name, String phone) {
		ChatPutExtra extra = new ChatPutExtra();
		extra.setId(id);
		extra.setType(type);
		extra.setName(name);
		extra.setPhone(phone);
		Device.top().startActivity(new Intent(Device.app(), ChatActivity.class).putExtra("putExtra", extra));
		return (ChatActivity) await(ChatActivity.class);
	}

	/** The phone's network (and with it the chat link) goes away or comes back, announced as the system does. */
	static void network(boolean on) {
		ChatActs.net(on ? "on" : "off");
	}

	static Activity await(Class<? extends Activity> screen) {
		assertTrue(screen.getSimpleName(), Device.runUntil(() -> screen.isInstance(Device.top()), 5000));
		return Device.top();
	}

	/** Waits until the app's one worker (ThreadHelper) has done what was queued before. */
	static void idle() {
		boolean[] done = {false};
		ThreadHelper.getInstance().addThread(() -> done[0] = true);
		assertTrue(Device.runUntil(() -> done[0], 5000));
	}

	static boolean shown(String idName) {
		try {
			return Device.view(idName) != null;
		} catch (IllegalArgumentException none) {
			return false;
		}
	}

	/** Whether some shown view with this id name shows the text (waiting up to 5 s). */
	static boolean shows(String idName, String text) {
		return Device.runUntil(() -> {
			try {
				for (int n = 0;; n++) {
					if (text.equals(Device.text(Device.view(idName, n)))) {
						return true;
					}
				}
			} catch (IllegalArgumentException none) {
				return false;
			}
		}, 5000);
	}
}
