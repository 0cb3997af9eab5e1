/*
 * Shows the teacher's recent conversations and keeps them current as socket messages arrive. Rows
 * live in the static list select: setdata reloads it from the RecentlyMsg store on every onStart,
 * and handler message 0 runs ContextNotify to redraw the ListView. Incoming payloads reach
 * msg_Data, which parses them inside a Runnable handed to ThreadHelper and passes each message
 * through isContainsOnUiThread to isContains on the main thread; isContains merges the message
 * into select and the store, then asks the handler for a redraw. Tapping a row opens ChatActivity,
 * and long-pressing one opens a delete dialog that acts on the position saved in index.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.MessageAdapter;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.MessageData;
import com.misanix.teacher.bean.NetEvent;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.modeldata.MessageDataPackaging;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.MyDialog;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 消息界面的模块
 */
@SuppressLint("HandlerLeak")
public class MessageActivity extends BaseActivity implements View.OnClickListener, MyDialog.IDialogOnclickInterface, MessageData {
    private TextView msg_ignore, like_context, like_unread_msg, msg_net, w_msg;
    private RelativeLayout family_group, all_msg_like, seek_members;
    private MessageAdapter adapter;
    private ImageView msg_back;
    private ListView msg_lv;
    private GroupList groupList;
    private GroupMemberList groupMemberList;
    /**
     * Position of the row last long-pressed; onDelete removes that row from the store and from
     * select, so the dialog must act on the press that opened it.
     */
    private int index = 0;
    private MyDialog myDialog;
    private MessageDataPackaging dataPackaging;
    private RecentlyMsg instance;
    private static final String TAG = "MessageActivity";
    /**
     * Static list behind the adapter: created in initialize, reloaded in setdata, merged into by
     * isContains, and read by the item click listener through MessageActivity.select.
     */
    public static ArrayList<ShowData> select;
    /**
     * Set in showData from the "client" preference; it prefixes the key of the comment badge
     * counter, so the counter is kept per user.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Views must be found here because onStart, which runs after onCreate, calls setdata, and
        // setdata uses msg_ignore.
        initView();
        // select, instance and groupList are created here; setdata calls addAll on select and
        // isContains reads groupList, so both depend on this running first.
        initialize();
    }

    // 监听网络
    public void onEventMainThread(NetEvent netEvent) {
        // When disconnected, the banner is shown unless the event reports both mobile and wifi as
        // true; any connected event hides it.
        boolean isConnected = netEvent.isConnected();
        if (!isConnected) {
            if (!netEvent.isMobile()) {
                msg_net.setVisibility(View.VISIBLE);
            }
            if (!netEvent.isWifi()) {
                msg_net.setVisibility(View.VISIBLE);
            }
        } else {
            msg_net.setVisibility(View.GONE);
        }
    }

    private void initialize() {
        dataPackaging = new MessageDataPackaging();
        Connect.TypeBack(MessageActivity.this);
        // Registration lets EventBus deliver NetEvent to onEventMainThread; onDestroy unregisters
        // to match.
        EventBus.getDefault().register(this);
        instance = SqltUtils.getIntancet().initRecentlyMsg(
                getApplicationContext());
        myDialog = new MyDialog(this, R.style.MyDialogStyle);
        select = new ArrayList<>();
        groupList = SqltUtils.getIntancet().initGroupList(getApplicationContext());
        groupMemberList = SqltUtils.getIntancet().initGroupMemberList(getApplicationContext());
    }

    private void setdata() {
        if (select != null) {
            select.clear();
        }

        // The rows returned for 1 only decide whether msg_ignore is visible: it shows when at
        // least one exists. Only the rows for 0 fill the list.
        ArrayList<ShowData> sing_select = instance.select(1);// 是不是忽略群消息
        if (sing_select == null || sing_select.size() == 0) {
            msg_ignore.setVisibility(View.INVISIBLE);
        } else {
            msg_ignore.setVisibility(View.VISIBLE);
        }
        select.addAll(instance.select(0));
        // The redraw is posted rather than called, so ContextNotify runs after this callback
        // returns.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setdata();
    }

    @Override
    protected void onResume() {
        // msg_Data reads "isSave": any value other than "LoginActivity" lets messages through, and
        // "ChatActivity" forces unread counts to 0.
        SPUtils.put(this, "isSave", "MessageActivity");
        Listener();
        // Re-read on every resume so the badge reflects a counter that onClick reset while another
        // screen was open.
        showData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null); // "isSave" stays: this screen counts messages until it closes
        super.onPause();
    }

    private void showData() {
        userId = (String) SPUtils.get(this, "client", "");
        // Badge rule: 0 hides both views, 1 to 99 shows the number (42 shows "42"), and anything
        // above 99 is capped, so 150 shows "99+".
        int comment_num = (int) SPUtils.get(MessageActivity.this, userId + "all_msg_like", 0);
        if (comment_num == 0) {
            like_context.setVisibility(View.INVISIBLE);
            like_unread_msg.setVisibility(View.INVISIBLE);
        } else {
            like_context.setVisibility(View.VISIBLE);
            like_unread_msg.setVisibility(View.VISIBLE);
            if (comment_num > 99) {
                like_unread_msg.setText("99+");
            } else {
                like_unread_msg.setText(String.valueOf(comment_num));
            }
        }
    }

    private void Listener() {
        family_group.setOnClickListener(this);
        all_msg_like.setOnClickListener(this);
        msg_lv.setOnItemLongClickListener(itemLongClickListener);
        msg_back.setOnClickListener(this);
        findViewById(R.id.seek_members).setOnClickListener(this);
        msg_lv.setOnItemClickListener(onItemClickListener);
    }

    private void initView() {
        msg_ignore = (TextView) findViewById(R.id.msg_ignore);
        family_group = (RelativeLayout) findViewById(R.id.family_group);
        like_context = (TextView) findViewById(R.id.like_context);
        like_unread_msg = (TextView) findViewById(R.id.like_unread_msg);
        all_msg_like = (RelativeLayout) findViewById(R.id.all_msg_like);
        msg_net = (TextView) findViewById(R.id.msg_net);
        w_msg = (TextView) findViewById(R.id.w_msg);
        msg_back = (ImageView) findViewById(R.id.msg_back);
        msg_lv = (ListView) findViewById(R.id.msg_lv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_back:
                // Pending redraws are dropped before finishing so none runs against a closing
                // screen.
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            case R.id.seek_members:// 寻找成员
                Intent i = new Intent(this, MailListActivity.class);
                startActivity(i);
                break;
            case R.id.family_group:                                                                        // 家的群
                Intent family_intent = new Intent(this, FamilyGroupActivity.class);
                startActivity(family_intent);
                break;
            case R.id.all_msg_like:// MSG的评论
                // The counter is zeroed before the comment page opens, so showData hides the badge
                // when onResume runs on return.
                SPUtils.put(MessageActivity.this, userId + "all_msg_like", 0);
                Intent intents = new Intent(this, WebViewProviderActivity.class);
                intents.putExtra("startUrl", "file:///android_asset/widget/html/my/comment_list.html");
                startActivity(intents);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Undoes the Connect.TypeBack(this) call in initialize.
        Connect.TypeBack(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handler built without a Looper, so it is bound to the thread that creates the activity, the
     * main thread. Message 0 is the only case handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Exceptions are printed and swallowed, so a failed redraw does not end
                        // the activity.
                        ContextNotify();//通知消息内容改变
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 对话框里面的删除按钮
    @Override
    public void onDelete() {
        myDialog.dismiss();
        // The row is deleted from the store by author id before it leaves select, because the id
        // is read from the row being removed.
        instance.delete_msg(select.get(index).getAuthorId());
        select.remove(index);
        // adapter exists here because a row can only be long-pressed after ContextNotify has
        // created it.
        adapter.notifyDataSetChanged();
    }

    private void ContextNotify() throws Exception {// 通知消息内容改变
        // An empty list shows the w_msg placeholder in place of the list. Otherwise the adapter is
        // built with select on the first call, and later calls only notify it.
        if (select.size() != 0) {
            w_msg.setVisibility(View.GONE);
            msg_lv.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new MessageAdapter(MessageActivity.this, select);
                msg_lv.setAdapter(adapter);
            }
        } else {
            w_msg.setVisibility(View.VISIBLE);
            msg_lv.setVisibility(View.GONE);
        }
    }

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            index = position;
            // 对话框能显示的位置
            int[] location = new int[2];
            // location[1] is the row's top edge in screen pixels.
            view.getLocationOnScreen(location);
            DisplayMetrics d = new DisplayMetrics();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(d);
            WindowManager.LayoutParams params = myDialog.getWindow()
                    .getAttributes();

            params.gravity = Gravity.BOTTOM;
            // With BOTTOM gravity, y is measured up from the screen's bottom. For a 1920 px screen
            // and a row top at 800, y is 1120, so the dialog's bottom edge lands on the row's top
            // and the dialog sits just above the pressed row.
            params.y = (defaultDisplay.getHeight() - location[1]);
            myDialog.getWindow().setAttributes(params);
            myDialog.setCanceledOnTouchOutside(true);
            myDialog.show();
            return true;
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            select.get(position).setNumber(0);// 为0清除小红点
            // The cleared count is written to the store before the chat opens, so setdata shows no
            // dot on return.
            instance.up_number(select.get(position));
            ChatPutExtra chatPutExtra;
            // AuthorType holds a numeric string. Type 2 first tries the personal record from the
            // store and falls back to the group member list when no row matches. Every other type
            // uses the group member list directly.
            if (Integer.parseInt(select.get(position).getAuthorType()) == 2) {// 个人的
                Cursor cursor = instance.select_personal(Integer.parseInt(select.get(position).getAuthorType()), select.get(position).getAuthorId());
                chatPutExtra = new ChatPutExtra();
                if (cursor.getCount() != 0) {
                    // Each matching row overwrites the same ChatPutExtra, so the last row's values
                    // are the ones used.
                    while (cursor.moveToNext()) {
                        chatPutExtra.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                        chatPutExtra.setLocality(cursor.getString(cursor.getColumnIndex("photo_locality")));
                        chatPutExtra.setIcon(cursor.getString(cursor.getColumnIndex("photo")));
                        chatPutExtra.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        chatPutExtra.setName(cursor.getString(cursor.getColumnIndex("name")));
                        chatPutExtra.setClassName(cursor.getString(cursor.getColumnIndex("gname")));
                        chatPutExtra.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                        chatPutExtra.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                        chatPutExtra.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        chatPutExtra.setSchoolId(cursor.getLong(cursor.getColumnIndex("schoolId")));
                    }
                } else {
                    chatPutExtra = dataPackaging.chatData(groupMemberList.sing_select(Long.parseLong(MessageActivity.select.get(position).getAuthorId())));
                }
                // The cursor is closed on both branches, after its rows are copied or after the
                // fallback is built.
                cursor.close();
            } else {
                chatPutExtra = dataPackaging.chatData(groupMemberList.sing_select(Long.parseLong(MessageActivity.select.get(position).getAuthorId())));
            }
            // msg_Data compares each stream's thirdId with this stored id, and messages from that
            // conversation arrive with an unread count of 0.
            SPUtils.put(MessageActivity.this, "msg_num_id", MessageActivity.select.get(position).getAuthorId());
            Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
            intent.putExtra("putExtra", chatPutExtra);
            startActivity(intent);
        }
    };

    /**
     * Hands a live message to isContains on the main thread, so select and the list view are only
     * changed there.
     */
    private void isContainsOnUiThread(final ShowData row) {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise. The catch keeps a bad row from crashing the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isContains(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断消息集合中是否有相同的AuthorId和AuthorType的数据,
     * 如果有相同消息量就叠加，如果没有则创建
     */
    public void isContains(ShowData showData) {
        // A row matches only when both AuthorId and AuthorType are equal, so the same id under
        // types 1 and 2 gives two separate rows.
        boolean isNew = true;
        int position = 0;
        int ignore = -1;
        int number = 0;
        for (int m = 0; m < select.size(); m++) {
            if (showData.getAuthorId().equals(select.get(m).getAuthorId()) &&
                    showData.getAuthorType().equals(select.get(m).getAuthorType())) {
                isNew = false;
                position = m;
                break;
            }
        }
        // AuthorId must parse as a long. An empty lookup gets a default entry so that get(0) below
        // always has an element.
        ArrayList<SocketAccept.AddS> entries = groupList.select_ignore(Long.parseLong(showData.getAuthorId()));
        if (entries.size() == 0) {// 不在通讯录里(家长)：不忽略
            entries.add(new SocketAccept.AddS());
        }
        ignore = entries.get(0).getIgnore();
        if (!isNew) {// 集合中此人和类别都有
            if (ignore == 0) {// *0是顶在第一个，1是忽略就不显示
                number = select.get(position).getNumber();
                int added = showData.getNumber();
                // A count of 0 means the message was read as it arrived, so the row resets to 0.
                // Otherwise counts add: a stored 3 plus an incoming 1 gives 4.
                if (added == 0) {
                    number = 0;
                } else {
                    number = number + added;
                }
                showData.setNumber(number);
                try {
                    // Class name and ignore flag are carried over from the old row, because the
                    // incoming one was built from socket data alone.
                    if (select.get(position).getClassName() != null) {
                        showData.setClassName(select.get(position).getClassName());
                        showData.setIgnore(select.get(position).getIgnore());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Remove then insert at 0, so the conversation moves to the top without appearing
                // twice.
                select.remove(position);
                select.add(0, showData);
                instance.up_number(showData);
                handler.sendEmptyMessage(0);
            } else {// 应该把他删了
                // A conversation now flagged as ignored is marked 1 in the store and leaves the
                // visible list.
                instance.up_ignore(select.get(position).getAuthorId(), 1);
                select.remove(position);
                handler.sendEmptyMessage(0);
            }
        } else {
            if (ignore == 0) {
                showData.setClassName(entries.get(0).getGname());
                showData.setIgnore(entries.get(0).getIgnore());
                select.add(0, showData);
                instance.add(showData);
                handler.sendEmptyMessage(0);
            } else {// 忽略、修改标识
                showData.setClassName(entries.get(0).getGname());
                // Ignored new conversations are stored but not listed, so they only surface
                // through the msg_ignore indicator on the next setdata.
                showData.setIgnore(1);
                instance.add(showData);
            }
        }
    }

    @Override
    public void msg_Data(final Object object) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Preferences are read inside the Runnable, so each payload sees the current
                    // screen marker and user id.
                    String isSave = (String) SPUtils.get(MessageActivity.this, "isSave", "");
                    String ChatUserId = (String) SPUtils.get(MessageActivity.this, "ChatUserId", "");
                    // Payloads are skipped entirely while the marker is "LoginActivity".
                    if (!"LoginActivity".equals(isSave)) {
                        SocketAccept accept = GsonUtils.getInstance().analysis(object.toString(), SocketAccept.class);
                        if (accept.isSuccess()) {
                            switch (accept.getType()) {
                                case CommonConstantUtils.CHAT_MSG:
                                    String msg_num_id = (String) SPUtils.get(MessageActivity.this, "msg_num_id", "");
                                    double maxStreamIndex = accept.getResult().getMaxStreamIndex();
                                    // The highest stream index from each chat payload is saved to
                                    // preferences.
                                    SPUtils.put(MessageActivity.this, "maxStreamIndex", maxStreamIndex);
                                    ArrayList<SocketAccept.Result.Streams> datum = accept.getResult().getStreams();
                                    for (int i = 0; i < datum.size(); i++) {
                                        switch (datum.get(i).getType()) {
                                            case 1:                                                                // 家人
                                                // Only the first entry's author is compared with
                                                // ChatUserId, and a match skips the whole stream as
                                                // the user's own. An empty ChatUserId fails to parse
                                                // and the outer catch drops the whole payload.
                                                if (datum.get(i).getData().get(0).getAuthorId() != Integer.parseInt(ChatUserId)) {// true不是自己发的
                                                    for (int k = 0; k < datum.get(i).getData().size(); k++) {// 防止这个人的消息相同
                                                        try { // an error in one message leaves the others of the batch
                                                        ShowData showData = new ShowData();
                                                        // Unread rule: 0 while a chat screen is marked, or
                                                        // when the stream's thirdId equals msg_num_id. With
                                                        // msg_num_id "57", thirdId 57 gives 0 and thirdId 58
                                                        // gives 1; an empty msg_num_id gives 1.
                                                        if ("ChatActivity".equals(isSave)) {
                                                            showData.setNumber(0);
                                                        } else {
                                                            if (!msg_num_id.isEmpty()) {
                                                                if (datum.get(i).getThirdId() == Long.parseLong(msg_num_id)) {
                                                                    showData.setNumber(0);
                                                                } else {
                                                                    showData.setNumber(1);
                                                                }
                                                            } else {
                                                                showData.setNumber(1);
                                                            }
                                                        }
                                                        if (datum.get(i).getThirdIcon() != null) {
                                                            showData.setAuthorIcon(datum.get(i).getThirdIcon());
                                                            // The icon is fetched under the name thirdId plus
                                                            // "msg_sign", and the returned local path is stored
                                                            // with the row.
                                                            String picture = HttpUtils.PictureDownload(datum.get(i).getThirdIcon(), datum.get(i).getThirdId() + "msg_sign");
                                                            showData.setLocality(picture);
                                                        }
                                                        // "1" becomes the row's AuthorType, and i and k pick
                                                        // the stream and entry. Each entry is merged
                                                        // separately, so three entries from an existing row
                                                        // with count 2 raise it to 5.
                                                        showData = dataPackaging.ShowDataPackaging(showData, datum, i, "1", k);
                                                        isContainsOnUiThread(showData);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2://个人发的消息
                                                if (datum.get(i).getData().get(0).getAuthorId() != Integer.parseInt(ChatUserId)) {// true不是自己发的
                                                    for (int j = 0; j < datum.get(i).getData().size(); j++) {// 防止这个人的消息相同
                                                        try { // an error in one message leaves the others of the batch
                                                        ShowData showData = new ShowData();
                                                        if ("ChatActivity".equals(isSave)) {
                                                            showData.setNumber(0);
                                                        } else {
                                                            if (!msg_num_id.isEmpty()) {
                                                                if (datum.get(i).getThirdId() == Long.parseLong(msg_num_id)) {
                                                                    showData.setNumber(0);
                                                                } else {
                                                                    showData.setNumber(1);
                                                                }
                                                            } else {
                                                                showData.setNumber(1);
                                                            }
                                                        }
                                                        if (datum.get(i).getThirdIcon() != null) {
                                                            showData.setAuthorIcon(datum.get(i).getThirdIcon());
                                                            String picture = HttpUtils.PictureDownload(
                                                                    datum.get(i).getThirdIcon(), datum.get(i).getThirdId() + "msg_sign");
                                                            showData.setLocality(picture);
                                                        }
                                                        // Same as the type 1 branch, with "2" as the
                                                        // AuthorType, so personal and family rows stay apart
                                                        // in isContains.
                                                        showData = dataPackaging.ShowDataPackaging(showData, datum, i, "2", j);
                                                        isContainsOnUiThread(showData);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadHelper.getInstance().addThread(runnable);
    }
}
