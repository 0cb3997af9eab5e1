/*
 * Shows a contact directory for one school as an expandable list with these sections: teacher
 * groups, colleagues, and one section per class name of student groups. onCreate picks the school
 * index, using the saved "schoolId" preference when several schools exist, and registers with
 * Connect for mail callbacks. onStart fills group_list from the local group table, and onResume
 * sorts group_list into sections. The Connect callbacks edit group_list and post message 1, which
 * reruns setData. setData ends by posting message 0, which binds or refreshes the adapter.
 */
package com.misanix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.MailAdapter;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.MailItemData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.transition.CharacterParser;
import com.misanix.teacher.transition.PinyinComparator;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.SwitchGroupPoppu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as Connect's mail listener and as the school-switch popup's close listener, so both hook
 * into this instance and its shared group_list.
 */
public class MailListActivity extends BaseActivity implements View.OnClickListener, Connect.onMailListener, SwitchGroupPoppu.onPopColseListener {

    private FrameLayout mail_frame_up;
    private ListView mail_list_lv;
    private LinearLayout la_ll_seek;
    private ProgressBar mail_progress;

    /**
     * Created only when more than one school exists, and stays null otherwise; popupHide and the
     * name tap rely on isSwitch to avoid touching it then.
     */
    private SwitchGroupPoppu load;

    private int mScreenWidth, mScreenHeight;
    private MailAdapter mailAdapter;
    private TextView mail_name;
    private ImageView mail_back, mail_pic;
    private RelativeLayout mail_title;

    /**
     * isSwitch says whether tapping the name may open the school popup. switch_garden is true
     * while the popup is closed, so the next tap opens it. isTeacher is set from the school's
     * type, 1 meaning teacher.
     */
    private boolean isSwitch = false, switch_garden = true, isTeacher = true;
    /**
     * Position in MyApplication.school_list of the school being shown; every school id and name
     * lookup in this activity goes through it.
     */
    private int index = 0;
    private GroupList groupList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * group_list holds every entry of the current school. The other lists are sections derived
     * from it in setData and are cleared and refilled on each rebuild.
     */
    private List<SocketAccept.AddS> student_group_list, teacher_group_list, teacher_list, group_list, student_list;
    /**
     * One inner list per section, in the same order as the titles in group_data; MailAdapter reads
     * it directly.
     */
    private List<List<SocketAccept.AddS>> list;
    private List<MailItemData> group_data;
    private Set<String> gname_set;

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // groupPosition and childPosition index straight into list, so list must match what
            // the adapter is showing.
            SocketAccept.AddS addS = list.get(groupPosition).get(childPosition);
            ChatPutExtra putExtra = new ChatPutExtra();
            putExtra.setIgnore(addS.getIgnore());
            putExtra.setType(addS.getType());
            putExtra.setClassName(addS.getGname());
            putExtra.setId(addS.getId());
            putExtra.setIcon(addS.getPhoto());
            putExtra.setLocality(addS.getPhoto_locality());
            putExtra.setName(addS.getName());
            putExtra.setPhone(addS.getPhone());
            // types 0, 3 and 4 open the user's profile, the others open a chat
            if (addS.getType() != 3 && addS.getType() != 4 && addS.getType() != 0) {
                Intent intent = new Intent(MailListActivity.this, ChatActivity.class);
                intent.putExtra("putExtra", putExtra);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MailListActivity.this, UserDataActivity.class);
                intent.putExtra("putExtra", putExtra);
                startActivity(intent);
            }
            // Returning true marks the click as handled.
            return true;
        }
    };

    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Flips the stored expanded flag of the tapped section; returning false still lets the
            // list view do its default expand or collapse.
            group_data.get(groupPosition).setSwitch(!group_data.get(groupPosition).isSwitch());
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);
        // Kept for the school popup, which uses them to size itself and to set its show width.
        mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        initView();
        initialize();
    }

    private void initialize() {
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        group_list = new ArrayList<SocketAccept.AddS>();
        // Local store that loadData reads cached entries from.
        groupList = SqltUtils.getIntancet().initGroupList(getApplicationContext());
        list = new ArrayList<List<SocketAccept.AddS>>();
        student_group_list = new ArrayList<SocketAccept.AddS>();
        teacher_group_list = new ArrayList<SocketAccept.AddS>();
        teacher_list = new ArrayList<SocketAccept.AddS>();

        // Registered before any request, so replies reach this activity's add, updata, delete and
        // addAll.
        Connect.getInstance(this).setMailListener(this);
        if (MyApplication.school_list != null && MyApplication.school_list.size() != 0) {
            if (MyApplication.school_list.size() > 1) {
                // The saved id is read as a string, and an empty string means none was saved. For
                // example, with three schools and a saved id equal to the second school's id,
                // index becomes 1. If no school matches, index keeps its earlier value.
                String schoolId = (String) SPUtils.get(this, "schoolId", "");
                if (!"".equals(schoolId)) {
                    long school = Long.parseLong(schoolId);
                    for (int i = 0; i < MyApplication.school_list.size(); i++) {
                        if (MyApplication.school_list.get(i).getSchoolId() == school) {
                            index = i;
                            break;
                        }
                    }
                } else {
                    index = 0;
                }
                // The popup and its arrow icon are offered only when there is more than one school
                // to switch between.
                isSwitch = true;
                load = SwitchGroupPoppu.getInstance().load(this, mScreenWidth, mScreenHeight);
                mail_pic.setVisibility(View.VISIBLE);
            } else {
                index = 0;
                isSwitch = false;
                mail_pic.setVisibility(View.GONE);
            }
            // Type 1 marks the teacher role; any other type clears isTeacher.
            if (MyApplication.school_list.get(index).getType() == 1) {
                isTeacher = true;
            } else {
                isTeacher = false;
            }
        } else {
            // With no schools, index stays 0, no popup is made, and loadData and setData skip
            // every school lookup.
            mail_pic.setVisibility(View.GONE);
            isSwitch = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so group_list is refilled before onResume's
        // setData sorts it.
        loadData();
    }

    private synchronized void loadData() {
        // Cleared first so that reloading, for example after a school switch, does not stack
        // entries.
        group_list.clear();
        if (MyApplication.school_list != null && MyApplication.school_list.size() != 0) {
            if (load != null) {
                // The popup comes from a shared getInstance, so the close listener is set again on
                // every load.
                load.setTrialCloseListener(this);
            }
            // Asks Connect for this school's groups, then fills group_list at once from the local
            // table for the same school id.
            Connect.getInstance(this).request_group(MyApplication.school_list.get(index).getSchoolId());
            ArrayList<SocketAccept.AddS> addSes = groupList.select_garden(MyApplication.school_list.get(index).getSchoolId());
            for (int i = 0; i < addSes.size(); i++) {
                Log.e("UzFsUtils", addSes.get(i).toString());
            }
            if (isTeacher) {
                if (addSes != null && addSes.size() != 0) {
                    group_list.addAll(addSes);
                }
            } else {
                if (addSes != null && addSes.size() != 0) {
                    group_list.addAll(addSes);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setData rebuilds the sections, and listener then attaches the click handlers again on
        // every resume.
        setData();
        listener();
    }

    /**
     * Rebuilds every section from group_list, on the main thread that the list view reads them on.
     * The selected school's name is shown when MyApplication.school_list has one.
     */
    private synchronized void setData() {
        // Empties the section lists before regrouping, because the grouping below only appends.
        colseList();
        if (MyApplication.school_list != null && MyApplication.school_list.size() != 0) {
            mail_name.setText(MyApplication.school_list.get(index).getSchoolName());
        }
        mail_progress.setVisibility(View.GONE);
        if (group_list != null && group_list.size() != 0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < group_list.size(); i++) {
                        // Types 3 and 4 both go into the colleague section, and any other type
                        // lands in no section. For example, types 1, 2, 3, 4 and 5 become a
                        // student group, a teacher group, two colleagues, and one dropped entry.
                        switch (group_list.get(i).getType()) {
                            case 1:
                                student_group_list.add(group_list.get(i));
                                break;
                            case 2:
                                teacher_group_list.add(group_list.get(i));
                                break;
                            case 3:
                                teacher_list.add(group_list.get(i));
                                break;
                            case 4:
                                teacher_list.add(group_list.get(i));
                                break;
                        }
                    }
                    // Section order is fixed as teacher groups, then colleagues, then the class
                    // sections, and each title is added together with its list so the indexes stay
                    // aligned.
                    group_data = new ArrayList<MailItemData>();
                    if (teacher_group_list.size() != 0) {
                        list.add(teacher_group_list);
                        group_data.add(new MailItemData("教师群", false));
                    }
                    if (teacher_list.size() != 0) {
                        list.add(teacher_list);
                        group_data.add(new MailItemData("同事", false));
                    }
                    if (student_group_list.size() != 0) {
                        // Collects the distinct class names. Iterating a HashSet gives no set
                        // order, so the order of the class sections may change between rebuilds.
                        gname_set = new HashSet<String>();
                        for (int i = 0; i < student_group_list.size(); i++) {
                            gname_set.add(student_group_list.get(i).getGname());
                        }
                        for (String str : gname_set) {
                            // A new list for each class, since list keeps references to them. For
                            // example, class names A, B, A give two sections, with A holding 2
                            // entries and B holding 1.
                            student_list = new ArrayList<SocketAccept.AddS>();
                            for (int i = 0; i < student_group_list.size(); i++) {
                                if (str.equals(student_group_list.get(i).getGname())) {
                                    student_list.add(student_group_list.get(i));
                                }
                            }

                            list.add(student_list);
                            group_data.add(new MailItemData(str, false));
                        }
                    }
                    // Tells the handler to bind or refresh the adapter now that list and
                    // group_data are complete.
                    handler.sendEmptyMessage(0);
                }
            });
        else handler.sendEmptyMessage(0);
    }

    /**
     * Clears in place, and list holds these same objects, so the adapter sees empty data until
     * setData refills them.
     */
    private void colseList() {
        if (group_data != null)
            group_data.clear();
        if (list != null)
            list.clear();
        if (teacher_list != null)
            teacher_list.clear();
        if (teacher_group_list != null)
            teacher_group_list.clear();
        if (student_group_list != null)
            student_group_list.clear();
    }

    private void listener() {
        mail_frame_up.setOnClickListener(this);
        mail_back.setOnClickListener(this);
        mail_name.setOnClickListener(this);
        la_ll_seek.setOnClickListener(this);
    }

    private void initView() {
        mail_title = (RelativeLayout) findViewById(R.id.mail_title);
        mail_frame_up = (FrameLayout) findViewById(R.id.mail_frame_up);
        mail_list_lv = (ListView) findViewById(R.id.mail_list_lv);
        la_ll_seek = (LinearLayout) findViewById(R.id.la_ll_seek);
        mail_progress = (ProgressBar) findViewById(R.id.mail_progress);
        mail_name = (TextView) findViewById(R.id.mail_name);
        mail_pic = (ImageView) findViewById(R.id.mail_pic);
        mail_back = (ImageView) findViewById(R.id.mail_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and reports the key as handled; other keys go to the
        // base class.
        boolean issuper;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                issuper = true;
                finish();
                break;
            default:
                issuper = super.onKeyDown(keyCode, event);
        }
        return issuper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mail_back:
                finish();
                break;
            case R.id.mail_name:
                // The name tap toggles the popup only when several schools exist. When the popup
                // opens, the arrow turns down and the overlay frame appears; a second tap closes
                // it.
                if (isSwitch)
                    if (switch_garden) {
                        load.show(mail_title, mScreenWidth);
                        switch_garden = false;
                        mail_pic.setImageResource(R.drawable.mail_pic_down);
                        // The overlay catches taps outside the popup, and a tap on it closes the
                        // popup through popupHide.
                        mail_frame_up.setVisibility(View.VISIBLE);
                    } else popupHide();
                break;
            case R.id.mail_frame_up:
                popupHide();
                break;
            case R.id.la_ll_seek:
                Intent intent1 = new Intent(MailListActivity.this, SeekActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Puts back the closed state: the flag, the dismissed popup, the up arrow and the hidden
     * overlay. This runs only after the popup was opened, so load is set.
     */
    private void popupHide() {
        switch_garden = true;
        load.popupDismiss();
        mail_pic.setImageResource(R.drawable.mail_pic_up);
        mail_frame_up.setVisibility(View.GONE);
    }

    /**
     * Merges newly pushed entries, keeping only those for the selected school. An entry whose id
     * and type already exist in group_list is skipped. The pushes come on the chat worker, so they,
     * loadData and setData change and read group_list one at a time (synchronized).
     */
    @Override
    public synchronized void add(List<SocketAccept.AddS> list) {
        // Entries pushed for any other school are ignored.
        long schoolId = MyApplication.school_list.get(index).getSchoolId();
        for (int j = 0; j < list.size(); j++) {
            boolean isAdd = true;
            if (schoolId == list.get(j).getSchoolId()) {
                for (int i = 0; i < group_list.size(); i++) {
                    // Duplicates are matched by id and type together. For example, with (id 5,
                    // type 3) already present, an incoming (5, 3) is skipped and (5, 4) is added.
                    if (group_list.get(i).getId() == list.get(j).getId() && group_list.get(i).getType() == list.get(j).getType()) {
                        isAdd = false;
                    }
                }
                if (isAdd)
                    group_list.add(list.get(j));
            }
        }
        // Message 1 makes the handler rerun setData, so the sections reflect the edited
        // group_list.
        handler.sendEmptyMessage(1);
    }

    @Override
    public synchronized void updata(List<SocketAccept.AddS> list) {
        // Each match on id, school and type is removed and the new entry is appended, so an
        // updated entry moves to the end of group_list and of its section.
        for (int j = 0; j < list.size(); j++) {
            for (int i = 0; i < group_list.size(); i++) {
                if (group_list.get(i).getId() == list.get(j).getId() && group_list.get(i).getSchoolId() == list.get(j).getSchoolId() && group_list.get(i).getType() == list.get(j).getType()) {
                    group_list.remove(i);
                    group_list.add(list.get(j));
                }
            }
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public synchronized void delete(List<SocketAccept.AddS> list) {
        // Removes every entry that matches on id, school and type.
        for (int j = 0; j < list.size(); j++) {
            for (int i = 0; i < group_list.size(); i++) {
                if (group_list.get(i).getId() == list.get(j).getId() && group_list.get(i).getSchoolId() == list.get(j).getSchoolId() && group_list.get(i).getType() == list.get(j).getType()) {
                    group_list.remove(i);
                }
            }
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public synchronized void addAll(List<SocketAccept.AddS> list) {
        // Replaces the whole of group_list with the incoming entries that belong to the current
        // school.
        group_list.clear();
        long schoolId = MyApplication.school_list.get(index).getSchoolId();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSchoolId() == schoolId) {
                group_list.add(list.get(i));
            }
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity. Message 0
     * binds or refreshes the list, and message 1 rebuilds the sections.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter is created once with the list reference. Later rebuilds change
                    // that same list, so notifyDataSetChanged is enough to update it.
                    if (list != null && list.size() != 0) {
                        if (mailAdapter != null) {
                            mailAdapter.notifyDataSetChanged();
                        } else {
                            mailAdapter = new MailAdapter(MailListActivity.this, list);
                            mail_list_lv.setAdapter(mailAdapter);
                        }
                        mail_list_lv.smoothScrollToPosition(0);
                    } else {
                        // When list is empty, the adapter is still notified so that old rows
                        // disappear.
                        if (mailAdapter != null) {
                            mailAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    setData();
                    break;
            }
        }
    };

    @Override
    public void onResult(int position) {
        Log.e("UzFsUtils", "position=" + position);
        switch_garden = true;
        mail_pic.setImageResource(R.drawable.mail_pic_up);
        mail_frame_up.setVisibility(View.GONE);
        index = position;
        loadData();
        setData();
    }
}
