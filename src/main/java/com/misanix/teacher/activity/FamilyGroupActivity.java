/*
 * Lists the conversations that RecentlyMsg.select(1) returns, and opens ChatActivity for the one
 * tapped. onCreate finds the views, then initialize opens the DAOs and binds the adapter. When
 * there is more than one school, initialize also picks the saved school and builds a school-switch
 * popup. onStart refills the list on every start through setData, and the popup's onResult changes
 * the school index and refills it again. Throughout, a non-null load marks multi-school mode,
 * which both setData and onClick test.
 */
package com.misanix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.FamilyGroup;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.modeldata.MessageDataPackaging;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.SwitchGroupPoppu;

import java.util.ArrayList;

/**
 * 家的群：消息界面不显示的会话（设了免打扰的群），有几个学校时按学校切换，点击打开聊天
 */
public class FamilyGroupActivity extends BaseActivity implements View.OnClickListener, SwitchGroupPoppu.onPopColseListener {
    private RelativeLayout family_group_title;
    private ImageView family_group_back, family_group_pic;
    private TextView family_group_name, family_group_content;
    private ListView family_msg_group;
    private FrameLayout family_group_up;
    /**
     * Popup for choosing a school, created only when there is more than one school. A null value
     * means one-school mode, where setData lists everything and the switch click does nothing.
     */
    private SwitchGroupPoppu load;
    /**
     * True while the popup is closed; the switch click opens the popup when this is true and
     * closes it otherwise.
     */
    private boolean switch_garden = true;
    /**
     * Position in MyApplication.school_list of the school whose conversations are shown; set by
     * initialize and onResult.
     */
    private int index = 0;
    private int mScreenWidth;
    private RecentlyMsg instance;
    private GroupList groupList;
    private GroupMemberList groupMemberList;
    private MessageDataPackaging dataPackaging;
    /**
     * This is the same list object the adapter draws, so setData refills it in place and then
     * notifies.
     */
    private ArrayList<ShowData> list = new ArrayList<>();
    private FamilyGroup adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_group);
        // Passed to the popup both when it is built and when it is shown.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // initView must run first, because initialize sets the adapter and listeners on the views
        // it finds.
        initView();
        initialize();
    }

    private void initialize() {
        instance = SqltUtils.getIntancet().initRecentlyMsg(getApplicationContext());
        groupList = SqltUtils.getIntancet().initGroupList(getApplicationContext());
        groupMemberList = SqltUtils.getIntancet().initGroupMemberList(getApplicationContext());
        dataPackaging = new MessageDataPackaging();
        adapter = new FamilyGroup(this, list);
        family_msg_group.setAdapter(adapter);
        // 有多个学校才能切换，默认选中保存的学校
        if (MyApplication.school_list != null && MyApplication.school_list.size() > 1) {
            String schoolId = (String) SPUtils.get(this, "schoolId", "");
            // There is no break, so if the saved id matched more than once the last match would
            // win; with no match, index stays 0, the first school.
            for (int i = 0; i < MyApplication.school_list.size(); i++) {
                if (String.valueOf(MyApplication.school_list.get(i).getSchoolId()).equals(schoolId)) {
                    index = i;
                }
            }
            // Registers this activity as the popup's listener, whose onResult callback is
            // implemented below.
            load = SwitchGroupPoppu.getInstance().load(this, mScreenWidth,
                    getWindowManager().getDefaultDisplay().getHeight()).setTrialCloseListener(this);
            // The arrow beside the title shows only in multi-school mode.
            family_group_pic.setVisibility(View.VISIBLE);
        }
        family_group_back.setOnClickListener(this);
        findViewById(R.id.family_switch_group).setOnClickListener(this);
        family_group_up.setOnClickListener(this);
        family_msg_group.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, not only on create, so returning from a chat shows the updated
        // list and counts.
        setData();
    }

    /**
     * 免打扰的会话，有多个学校时只列选中学校的（不知道学校的也列出）
     */
    private void setData() {
        list.clear();
        // A schoolId of 0 is kept under any school. Example: with index on a school of id 5, rows
        // of school 5 and school 0 stay, and rows of school 7 are dropped.
        for (ShowData showData : instance.select(1)) {
            if (load == null || showData.getSchoolId() == 0
                    || showData.getSchoolId() == MyApplication.school_list.get(index).getSchoolId()) {
                list.add(showData);
            }
        }
        if (load != null) {
            // The title shows the chosen school's name only when switching is possible.
            family_group_name.setText(MyApplication.school_list.get(index).getSchoolName());
        }
        adapter.notifyDataSetChanged();
        // The empty-state text shows only when no conversation matched.
        family_group_content.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        family_group_title = (RelativeLayout) findViewById(R.id.family_group_title);
        family_group_back = (ImageView) findViewById(R.id.family_group_back);
        family_group_pic = (ImageView) findViewById(R.id.family_group_pic);
        family_group_name = (TextView) findViewById(R.id.family_group_name);
        family_group_content = (TextView) findViewById(R.id.family_group_content);
        family_msg_group = (ListView) findViewById(R.id.family_msg_group);
        family_group_up = (FrameLayout) findViewById(R.id.family_group_up);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_group_back:
                finish();
                break;
            case R.id.family_switch_group:// 切换学校
                // Does nothing in one-school mode, where load is null.
                if (load != null) {
                    if (switch_garden) {
                        load.show(family_group_title, mScreenWidth);
                        switch_garden = false;
                        family_group_pic.setImageResource(R.drawable.mail_pic_down);
                        // family_group_up is shown while the popup is open, and tapping it calls
                        // popupHide.
                        family_group_up.setVisibility(View.VISIBLE);
                    } else {
                        popupHide();
                    }
                }
                break;
            case R.id.family_group_up:
                popupHide();
                break;
        }
    }

    /**
     * Resets the toggle, closes the popup, and restores the up arrow and hidden overlay, undoing
     * the open branch of onClick.
     */
    private void popupHide() {
        switch_garden = true;
        load.popupDismiss();
        family_group_pic.setImageResource(R.drawable.mail_pic_up);
        family_group_up.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int position) {
        // position is the row chosen in the popup, used as an index into
        // MyApplication.school_list.
        index = position;
        popupHide();
        setData();
    }

    /**
     * 打开聊天，同消息界面：群从t_group_list取，个人从成员表取
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ShowData showData = list.get(position);
            showData.setNumber(0);// 为0清除小红点
            // Writes the zero count back through RecentlyMsg.
            instance.up_number(showData);
            SocketAccept.AddS group = null;
            // An AuthorType of "2" marks a group conversation, whose id is looked up among the
            // groups. Only rows of type 1 or 2 are taken, and the last such row wins.
            if ("2".equals(showData.getAuthorType())) {
                for (SocketAccept.AddS addS : groupList.select_ignore(Long.parseLong(showData.getAuthorId()))) {
                    if (addS.getType() == 1 || addS.getType() == 2) {
                        group = addS;
                    }
                }
            }
            ChatPutExtra chatPutExtra;
            // When a group is found, the chat extras are copied field by field from its row.
            // Otherwise the conversation is treated as one person, and MessageDataPackaging builds
            // it from the member row with that id.
            if (group != null) {
                chatPutExtra = new ChatPutExtra();
                chatPutExtra.setIgnore(group.getIgnore());
                chatPutExtra.setLocality(group.getPhoto_locality());
                chatPutExtra.setIcon(group.getPhoto());
                chatPutExtra.setId(group.getId());
                chatPutExtra.setName(group.getName());
                chatPutExtra.setClassName(group.getGname());
                chatPutExtra.setPhone(group.getPhone());
                chatPutExtra.setType(group.getType());
                chatPutExtra.setSchoolId(group.getSchoolId());
            } else {
                chatPutExtra = dataPackaging.chatData(groupMemberList.sing_select(Long.parseLong(showData.getAuthorId())));
            }
            // Stores the opened conversation's id under msg_num_id before ChatActivity starts.
            SPUtils.put(FamilyGroupActivity.this, "msg_num_id", showData.getAuthorId());
            Intent intent = new Intent(FamilyGroupActivity.this, ChatActivity.class);
            intent.putExtra("putExtra", chatPutExtra);
            startActivity(intent);
        }
    };
}
