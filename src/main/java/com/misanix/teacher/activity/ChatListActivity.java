/*
 * Shows the locally stored group conversations in a list and opens ChatActivity for the tapped
 * row. onCreate binds the views, then initialize loads every row from the GroupList store into
 * list, which the ChatListAdapter shares by reference. onResume attaches the click listeners, and
 * each tap copies that row's fields into a ChatPutExtra for ChatActivity. The back arrow and the
 * Back key both finish the activity.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.ChatListAdapter;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 群 列 聊 天
 */
@SuppressLint("InflateParams")
public class ChatListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by reference with the adapter, so setData refills it in place rather than replacing
     * it; onDestroy clears it and sets it to null.
     */
    private List<SocketAccept.AddS> list;//适配器集合
    private ChatListAdapter adapter;//适配器
    private GroupList instance;
    //控件
    private ListView chat_list_lv;//列表控件
    private ImageView chat_list_back;//回退
    /********************* sideBar **********************/
    private SideBar sideBar;
    private TextView dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        initview();
        initialize();
    }

    private void initialize() {
        list = new ArrayList<>();
        // The store must be obtained here before setData runs, since setData reads every row from
        // it.
        instance = SqltUtils.getIntancet().initGroupList(getApplicationContext());
        setData();
    }

    /**
     * Refills list from the store, then notifies the existing adapter or creates one on the first
     * call; when the store returns no rows nothing is bound, so the ListView stays without an
     * adapter.
     */
    private void setData() {
        list.clear();
        list.addAll(instance.select_all());
        if (list.size() != 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ChatListAdapter(this, list);
                chat_list_lv.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the listeners are reassigned each time rather than stacked.
        Listener();
        super.onResume();
    }

    private void Listener() {
        chat_list_back.setOnClickListener(this);
        chat_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                // ChatActivity reads the conversation from the "putExtra" ChatPutExtra.
                ChatPutExtra extra = new ChatPutExtra();
                // position indexes the same list the adapter displays, so the tapped row maps to
                // the element read here.
                extra.setId(list.get(position).getId());
                extra.setType(list.get(position).getType());
                extra.setClassName(list.get(position).getGname());
                extra.setIgnore(list.get(position).getIgnore());
                extra.setIcon(list.get(position).getPhoto());
                extra.setLocality(list.get(position).getPhoto_locality());
                extra.setName(list.get(position).getName());
                intent.putExtra("putExtra", extra);
                startActivity(intent);
            }
        });
    }

    private void initview() {
        //侧边栏
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        chat_list_back = (ImageView) findViewById(R.id.chat_list_back);
        chat_list_lv = (ListView) findViewById(R.id.chat_list_lv);
        sideBar.setTextView(dialog);
    }

    @Override
    protected void onDestroy() {
        list.clear();
        list = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key finishes directly and returns true so the default key handling does not
        // also run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_list_back://回退
                finish();
                break;
            default:
                break;
        }
    }
}
