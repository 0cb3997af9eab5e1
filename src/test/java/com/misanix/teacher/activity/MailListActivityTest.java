/*
 * Robolectric tests for the contacts screen. Each test reaches it from the message centre's
 * members button, either after ChatLogin logs a user in or after a hand-made login. They check
 * which section and person rows appear, and what a tapped row opens, through the ChatPutExtra the
 * app passed along. end() closes the session after every test so the next one starts from a fresh
 * login.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.misanix.teacher.bean.ChatPutExtra;

import server.Device;
import server.StandIns;

/** Jobs 3 and 4: the contacts of the selected school and the search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MailListActivityTest {
	@After
	public void end() {
		ChatLogin.end();
	}

	/**
	 * Waits until the given activity is on top, then reads the serializable "putExtra" extra it
	 * was started with, which carries the target's id and type.
	 */
	private static ChatPutExtra opened(Class<? extends android.app.Activity> screen) {
		return (ChatPutExtra) ChatLogin.await(screen).getIntent().getSerializableExtra("putExtra");
	}

	@Test
	public void sectionsOfTheSchoolAPersonOpensTheProfileAndTheSwitcherShowsTheOtherSchool() {
		ChatLogin.login("1001");
		ChatLogin.messages();
		Device.tap(Device.view("seek_members"));
		ChatLogin.await(MailListActivity.class);
		for (String section : new String[] {"教师群", "同事", "大一班", "中二班"}) {
			assertTrue(section, ChatLogin.shows("mail_lv_gname", section));
		}
		assertTrue(ChatLogin.shows("mail_itme_name", "李老师"));
		// The second name row is expected to be user 1002; the next asserts check that a person
		// opens the profile with type 3.
		Device.tap(Device.view("mail_itme_name", 1));
		ChatPutExtra person = opened(UserDataActivity.class);
		assertEquals(1002, person.getId());
		assertEquals(3, person.getType());
		Device.back();

		// Tapping the school name opens the switcher. Picking its second entry shows the other
		// school, whose teacher group opens a group chat with id 311 and type 2.
		Device.tap(Device.view("mail_name"));
		assertTrue(ChatLogin.shows("mail_switch_group_name", "彩虹幼儿园"));
		Device.tap(Device.view("mail_switch_group_name", 1));
		assertTrue(ChatLogin.shows("mail_name", "彩虹幼儿园"));
		assertTrue(ChatLogin.shows("mail_itme_name", "彩虹幼儿园教师群"));
		Device.tap(Device.view("mail_itme_name"));
		ChatPutExtra group = opened(ChatActivity.class);
		assertEquals(311, group.getId());
		assertEquals(2, group.getType());
	}

	@Test
	public void aUserWithoutSchoolsGetsEmptyContacts() {
		// The session is ended first because this test logs in by hand, so it can edit the login
		// data before the app reads it.
		ChatLogin.end();
		StandIns.start();
		Device.launch();
		Device.tap(Device.view("welcome_time"));
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 5000));
		// The regex swaps the schoolList array in user 1002's login JSON for an empty one. Its
		// [^\]]* stops at the first ']', so this only works while the list holds no nested arrays.
		Device.html5("LoginUserModelData", StandIns.loginJson("1002").replaceAll("\"schoolList\":\\[[^\\]]*\\]", "\"schoolList\":[]"));
		ChatLogin.messages();
		Device.tap(Device.view("seek_members"));
		ChatLogin.await(MailListActivity.class);
		assertFalse(ChatLogin.shown("mail_itme_name"));
	}

	@Test
	public void typingInTheSearchBoxFindsPeopleAndGroupsThatOpenProfileAndChat() {
		ChatLogin.login("1001");
		ChatLogin.messages();
		Device.tap(Device.view("seek_members"));
		ChatLogin.await(MailListActivity.class);
		// The search box on the contacts screen opens a separate SeekActivity. The text set below
		// is what that screen matches against people and groups.
		Device.tap(Device.view("la_ll_seek"));
		ChatLogin.await(SeekActivity.class);
		((android.widget.EditText) Device.view("seek_name")).setText("李");
		assertTrue(ChatLogin.shows("seek_lv_tv", "李老师"));
		Device.tap(Device.view("seek_lv_tv"));
		assertEquals(1002, opened(UserDataActivity.class).getId());
		Device.back();

		((android.widget.EditText) Device.view("seek_name")).setText("大一");
		// A matching group is listed with its school in brackets, and tapping it opens group chat
		// 301.
		assertTrue(ChatLogin.shows("seek_lv_tv", "大一班(阳光幼儿园)"));
		Device.tap(Device.view("seek_lv_tv"));
		assertEquals(301, opened(ChatActivity.class).getId());
	}
}
