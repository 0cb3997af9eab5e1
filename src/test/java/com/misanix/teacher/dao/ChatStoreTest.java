/*
 * Exercises the per-user SQLite chat store reached through SqltUtils. Before each test ChatUserId
 * is set to 7 and the shared SqltUtils instance is closed. The tests cover how
 * ChatExampleOperation.saveDataBase files received single and group messages, how addMessage
 * builds a recent-conversation row and its unread count from socket JSON, when the database
 * reports closed, and how recent rows for a person and a group that share id 30 stay apart. The
 * last also checks the class name that supplement fills in on a background thread.
 */
package com.misanix.teacher.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.modeldata.MessageDataPackaging;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.operation.ChatExampleOperation;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The per-user chat store: received messages kept once per conversation, and the recent list's unread count. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "ChatUserId", "7");
        // Closing first means a test does not pick up the singleton's state from an earlier test.
        SqltUtils.getIntancet().close();
    }

    /**
     * Builds a received row (send "1") for user 7; authorId is the sender, and thirdId is null for
     * a single chat or the group id for a group chat.
     */
    private ShowData received(String msgId, String authorId, String thirdId, String word) {
        ShowData data = new ShowData();
        data.setmsgId(msgId);
        data.setSend("1");
        data.setTime("1700000000000");
        data.setUid("7");
        data.setAuthorId(authorId);
        data.setThirdId(thirdId);
        data.setWord(word);
        return data;
    }

    @Test
    public void receivedSingleAndGroupMessagesAreKeptOncePerConversation() {
        SingleChat single = SqltUtils.getIntancet().initSingleChat(context);
        GroupChat group = SqltUtils.getIntancet().initGroupChat(context);
        ChatExampleOperation operation = ChatExampleOperation.getIntance();
        // The same msgId is saved twice with type 0 (single); the one-row assertion below shows
        // the duplicate is not stored again. Type 1 sends the third message to the group table.
        operation.saveDataBase(received("0+8+1+1", "8", null, "你好"), 0, single, group);
        operation.saveDataBase(received("0+8+1+1", "8", null, "你好"), 0, single, group);
        operation.saveDataBase(received("1+9+2+1", "9", "30", "大家好"), 1, single, group);

        // Single rows are found by the sender id 8 and group rows by the group id 30; the last
        // check shows that id 30 finds nothing in the single table.
        ArrayList<ShowData> rows = single.select(8, 0, 20);
        assertEquals(1, rows.size());
        assertEquals("你好", rows.get(0).getWord());
        assertEquals("1", rows.get(0).getSend());
        rows = group.select(30, 0, 20);
        assertEquals(1, rows.size());
        assertEquals("9", rows.get(0).getAuthorId());
        assertEquals("30", rows.get(0).getThirdId());
        assertEquals("1+9+2+1", rows.get(0).getmsgId());
        assertEquals(0, single.select(30, 0, 20).size());
    }

    /**
     * Parses the frame into SocketAccept and sets number to the count of messages in the first
     * stream. ShowDataPackaging then fills the row from stream 0, and addMessage merges it into
     * the recent list.
     */
    private void deliver(RecentlyMsg recent, String json) {
        SocketAccept accept = GsonUtils.getInstance().analysis(json, SocketAccept.class);
        ArrayList<SocketAccept.Result.Streams> streams = accept.getResult().getStreams();
        ShowData data = new ShowData();
        data.setNumber(streams.get(0).getData().size());
        new MessageDataPackaging().ShowDataPackaging(data, streams, 0, "1", 0);
        ChatExampleOperation.getIntance().addMessage(data, recent);
    }

    @Test
    public void recentListCountsUnreadUntilTheConversationIsCleared() {
        RecentlyMsg recent = SqltUtils.getIntancet().initRecentlyMsg(context);
        // The first frame carries two messages (ids 102 and 101), the second frame one (103). The
        // expected count is 2 + 1 = 3, and the word and timestamp come from 103, so the row keeps
        // the newest message while adding up the unread counts.
        deliver(recent, "{\"type\":5,\"success\":true,\"result\":{\"maxStreamIndex\":2,\"streams\":[{\"type\":1,\"uid\":7,"
                + "\"thirdId\":8,\"thirdNick\":\"王妈妈\",\"data\":[{\"id\":102,\"clientId\":\"0+8+1+2\",\"authorId\":8,"
                + "\"time\":1700000002000,\"messageChat\":{\"picture\":\"http://img/abc\"}},{\"id\":101,\"clientId\":\"0+8+1+1\","
                + "\"authorId\":8,\"time\":1700000001000,\"messageChat\":{\"word\":\"在吗\"}}]}]}}");
        deliver(recent, "{\"type\":5,\"success\":true,\"result\":{\"maxStreamIndex\":3,\"streams\":[{\"type\":1,\"uid\":7,"
                + "\"thirdId\":8,\"thirdNick\":\"王妈妈\",\"data\":[{\"id\":103,\"clientId\":\"0+8+1+3\",\"authorId\":8,"
                + "\"time\":1700000003000,\"messageChat\":{\"word\":\"好的\"}}]}]}}");

        ArrayList<ShowData> rows = recent.select(0);
        assertEquals(1, rows.size());
        assertEquals("8", rows.get(0).getAuthorId());
        assertEquals("王妈妈", rows.get(0).getAuthorNick());
        assertEquals(3, rows.get(0).getNumber());
        assertEquals("好的", rows.get(0).getWord());
        assertEquals(1700000003000L, rows.get(0).getTimestamp());

        // colse_context is static and takes the conversation id; afterwards the same row must show
        // 0 unread.
        RecentlyMsg.colse_context(8);
        assertEquals(0, recent.select(0).get(0).getNumber());
    }

    @Test
    public void theDatabaseClosesWhenTheLastUserIsDone() {
        GroupChat group = SqltUtils.getIntancet().initGroupChat(context);
        // The test opens its own handle to 7.db, yet after group.add the database reports closed,
        // so add closes it when it is done.
        SQLiteDatabase db = SqltUtils.getIntancet().create(context, "7.db").getWritableDatabase();
        group.add(received("1+9+2+1", "9", "30", "大家好"));
        assertFalse(db.isOpen());
    }

    /**
     * Every row uses authorId 30; authorType "2" is written through AddGroup and "1" through add,
     * and the two must not overwrite each other.
     */
    private ShowData recent(String authorType, String word, long time) {
        ShowData data = new ShowData();
        data.setAuthorId("30");
        data.setAuthorType(authorType);
        data.setNumber(1);
        data.setWord(word);
        data.setTimestamp(time);
        return data;
    }

    @Test
    public void aPersonAndAGroupWithTheSameIdKeepTheirOwnRecentRows() throws Exception {
        RecentlyMsg recent = SqltUtils.getIntancet().initRecentlyMsg(context);
        recent.AddGroup(recent("2", "开会", 1));
        recent.add(recent("1", "在吗", 2));
        recent.add(recent("1", "好的", 3));
        // select_all lists the person row first and the group row second; setting the person's
        // count to 0 must leave the group's word and count alone.
        ShowData person = recent.select_all().get(0);
        person.setNumber(0);
        recent.up_number(person);
        ShowData group = recent.select_all().get(1);
        assertEquals("开会", group.getWord());
        assertEquals(1, group.getNumber());

        // A group-list entry with id 30 gives supplement a class name to copy, and the check below
        // expects it only on the group row.
        SocketAccept.AddS row = new SocketAccept.AddS();
        row.setId(30);
        row.setType(1);
        row.setGname("大一班");
        row.setSchoolId(101);
        SqltUtils.getIntancet().initGroupList(context).new_add(row);
        recent.supplement();
        // Waits up to 5 s for a task queued after supplement's work; the test relies on
        // ThreadHelper running its tasks in order, and the await result is not checked.
        CountDownLatch done = new CountDownLatch(1);
        ThreadHelper.getInstance().addThread(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        assertEquals("大一班", recent.select_all().get(1).getClassName());
        assertEquals(null, recent.select_all().get(0).getClassName());
    }
}
