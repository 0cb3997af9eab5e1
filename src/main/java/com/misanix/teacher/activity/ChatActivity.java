/*
 * Runs one conversation screen, either a single chat or a group chat depending on the type read
 * from the "putExtra" intent extra, and shows its rows in a pull-to-refresh list backed by the
 * static select list and adapter. The calls must come in order: onCreate registers with EventBus,
 * each onStart looks up the views, reloads the newest 20-row page from the local database and
 * sends any pictures picked meanwhile, and onResume attaches the listeners to those views. Text,
 * emoji, picture and voice messages are stored locally, added to the recent-message list and sent
 * through the Connect singleton, with pictures and voice uploaded over HTTP first. Incoming
 * messages and send acknowledgements arrive through Chat_backData on a worker thread, and every
 * view change goes through the handler on the main thread.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.ChatAdapter;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.NetEvent;
import com.misanix.teacher.bean.PhotoInfo;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.bean.VideoData;
import com.misanix.teacher.dao.GroupChat;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SingleChat;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.fastdfs.ProtoCommon;
import com.misanix.teacher.fragment.EmojiFragment;
import com.misanix.teacher.fragment.FunctionFragment;
import com.misanix.teacher.modeldata.ChatSendData;
import com.misanix.teacher.net.BackData;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.operation.ChatExampleOperation;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.FirstEvent;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.NetUtils;
import com.misanix.teacher.utils.ParseEmojiMsgUtil;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.ZoomImage;
import com.welmenia.coder.MediaManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsanix.view.AudioButton;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天
 *
 */

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ChatActivity extends FragmentActivity implements View.OnClickListener, BackData, View.OnLayoutChangeListener {
    private ImageView chat_member, chat_back, voice, chat_face, function;
    private AudioButton voice_but;
    private Button chat_send;
    // Static, so other classes reach the list adapter of the open chat. Message 1 creates it when
    // it is null, initialize sets it back to null on each start, and the current instance clears
    // it in onDestroy.
    public static ChatAdapter adapter;
    // Rows on screen, oldest first and newest last, so the last index is the bottom of the list.
    // The adapter is bound to this exact object, and incoming rows are appended to it on the main
    // thread.
    public static ArrayList<ShowData> select;
    // Last page read from the database. setData reverses it before adding it to select, and
    // message 2 prepends it.
    private ArrayList<ShowData> replace_list;
    private ListView chat_lv;
    private PullToRefreshListView plv;
    // Static, so the input box can be reached without an instance of this screen. It is looked up
    // again on every initview.
    public static EditText chat_import;
    private FragmentManager fragmentManager;
    private FrameLayout chat_function;
    // Fragment currently shown in chat_function. It starts as a bare placeholder Fragment that is
    // never added, so the first cutFragment call hides nothing visible.
    private Fragment last;
    private LinearLayout function_layout;
    private TextView chat_net, opposite_side;
    private Fragment function_layoutfragment, Emoji_frament;
    // msgId is a field shared by SendEmotion and SendPhoto, and each new send with count 0
    // overwrites it.
    private String msgId, Locality, cName, cIcon, uid, className;
    // start_index is the offset of a 20-row page of history rows (stop_index, the page size).
    // Pull-to-refresh adds 20 to start_index.
    private int start_index = 0, stop_index = 20, type, ignore;
    // Conversation id. It is stored as "IndexMsg" while the screen is current, keys every database
    // query, and is compared with getThirdId of incoming streams.
    private long iD;
    private Connect connect; // 网络
    private FileInputStream fis;
    // Pictures chosen in the album. onEventMainThread(FirstEvent) replaces this list, onStart
    // reads it before initialize swaps in a new empty list, and setIcon then sends them.
    private List<Photos> list;
    // Database access for single chats (types 0, 3 and 4). groupChat is used for types 1 and 2,
    // and only the one matching type is set.
    private SingleChat chat;
    public static String icon;
    public static ChatActivity chatActivity;
    private GroupChat groupChat;
    private ChatSendData chatSendData;
    private ChatPutExtra putExtra;
    private String name;
    // Incoming row under construction in Chat_backData. A new object is made for each message that
    // is not already shown.
    private ShowData data;
    private RecentlyMsg r_instance;
    private MyApplication application;
    private LinearLayout chat_ll;
    private RelativeLayout chat_activity;
    // Bytes uploaded by SendPhoto. It is reset to null at the start of each call, so a failed read
    // uploads null.
    byte[] bmTobies = null;
    // When true, the next voice, emoji or function click hides the keyboard and opens that panel
    // or the recorder. When false, the click shows the keyboard again.
    private boolean isHideSoft = true;
    private int screenHeight = 0;
    // Height of the list captured when the keyboard rises (message 13). It is used by
    // autoScrollView to work out how far to move the list.
    private int originalHeight = 0;
    // Lets only one of the layout listeners added by autoScrollView act after each rise or fall
    // message, because the first one to run sets it to false.
    private boolean isAlterLayout = true;
    // Running bottom coordinate given to the list. It grows by each keyboard-rise shift and is
    // reset to minus the list height when the keyboard is gone.
    private int scrollToPosition = 0;

    // One third of the screen height, set in onCreate. A change in the bottom of the layout larger
    // than this counts as the keyboard opening or closing.
    private int keyHeight = 0;
    private static final String TAG = "ChatActivity";

    /**
     * 字体大小设置
     *
     */
    @Override
    public Resources getResources() {
        // 获取Resources对象
        Resources res = super.getResources();
        // 获取Configuration对象
        Configuration config = new Configuration();
        // 设置字体大小,config.fontScale(float);参数为小数，比如:f设置正常字体大小为：v1,那么大or小字体为:0.83*v1
        config.setToDefaults(); // 假设你程序中国需要正常的字体比例
        // 让Resources对象根据设置的Configuration对象更新需要变化
        res.updateConfiguration(config, res.getDisplayMetrics());
        // Every call resets the shared Resources to a default Configuration, whose fontScale is 1,
        // so text sizes ignore the system font-size setting.
        return res;
    }

    /**
     * activity监听键盘遮挡输入的组件方法
     *
     * @param root
     * @param scrollToView
     */
    private void autoScrollView(final View root, final View scrollToView) {
        // Each call adds one more global layout listener, and none is removed. Every listener
        // checks isAlterLayout, so per rise or fall message only the first one to run moves the
        // list.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() { // 当布局文件中的控件状态发生改变时触发此方法
                // The flag is cleared before the work, so the later layout passes caused by
                // setBottom below do not run this again.
                if (ChatActivity.this.isAlterLayout) { // 仅执行一次
                    isAlterLayout = false;
                    Rect rect = new Rect();
                    // 获取root在窗体的可视区域
                    root.getWindowVisibleDisplayFrame(rect);
                    // 获取root在窗体的不可视区域高度(被其他View覆盖的区域高度)
                    int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                    // 若不可视区域高度大于150，则键盘显示
                    if (rootInvisibleHeight > 150) {
                        int[] location = new int[2];
                        // 获取scrollToView在窗体的坐标
                        scrollToView.getLocationInWindow(location);
                        // 计算root滚动高度，使scrollToView在可见区域的最底部
                        int srollHeight = (location[1] + originalHeight) - rect.bottom;
                        scrollToPosition += srollHeight;
                    } else {
                        // With no keyboard, the position restarts at minus the list height, so a
                        // later rise accumulates from a fresh base.
                        scrollToPosition = -scrollToView.getHeight();
                    }
                    // setBottom moves the list's bottom edge directly, without a layout request,
                    // and the next full layout pass can put it back.
                    scrollToView.setBottom(scrollToPosition);
                    // Keeps the newest row in view after the move. select is non-null from
                    // initialize until the current instance is destroyed.
                    chat_lv.setSelection(select.size() - 1);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Static pointer to the newest chat screen. onDestroy compares it with this to decide
        // whether the shared static state belongs to it.
        chatActivity = ChatActivity.this;
        // 获取屏幕相关参数 可以用 activity.getWindow().getDecorView().getHeight() 代替
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        // Marks this screen as open under "isSave". onDestroy clears the mark only if it still
        // holds this value.
        SPUtils.put(ChatActivity.this, "isSave", "ChatActivity");
        if (null == application) {
            application = (MyApplication) getApplication();
        }
        application.addActivity(ChatActivity.this);
        //==============不同通知====
        SPUtils.put(ChatActivity.this, "isNotify", false);
        // Registration is needed for the two onEventMainThread methods, FirstEvent and NetEvent,
        // to receive events. Both unregister paths in onDestroy undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initview and initialize run on every start, so returning to this screen reloads history
        // through setData. Pictures picked in the album are sent after that, onto the new list.
        List<Photos> picked = list;
        // Views must be looked up before initialize, because initialize touches chat_net and
        // setData sets the title and, through message 1, the list adapter.
        initview();
        initialize();
        if (picked != null && !picked.isEmpty()) {
            setIcon(picked);
        }
    }

    // 取得选中的图片
    public void onEventMainThread(FirstEvent event) {
        // list is replaced by the event's photos, and the sending PhotoActivity is closed here;
        // onStart sends them once this screen is back. The event context must be a PhotoActivity
        // or the cast throws.
        list.clear();
        // The old list object is emptied and then dropped; only the event's list is kept for
        // onStart.
        list = event.getPhoto();
        PhotoActivity pa = (PhotoActivity) event.getContext();
        pa.finish();
    }

    public void onEventMainThread(NetEvent netEvent) {
        // The banner shows while the network is gone and hides when it comes back.
        if (!netEvent.isConnected()) {
            if (!netEvent.isMobile()) {
                // Both checks reach the same banner, so with no connection it shows when either
                // mobile or Wi-Fi is reported absent.
                chat_net.setVisibility(View.VISIBLE);
            }
            if (!netEvent.isWifi()) {
                chat_net.setVisibility(View.VISIBLE);
            }
        } else {
            chat_net.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener runs after onStart's initview, so it attaches to the views of the current
        // layout lookup. It runs again on every resume.
        Listener();
        // The three labels apply to the pull-from-top loading layout only: the first argument
        // selects the start and the second excludes the end.
        plv.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        plv.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在努力刷新...");
        plv.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
        // Playback in MediaManager is resumed here and paused in onPause, so audio follows the
        // screen's foreground state.
        MediaManager.reSume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Pending handler messages are dropped so none touch the views after
        // finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key does the same as the back button in onClick and finishes without
            // calling super.
            handler.removeCallbacksAndMessages(null);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending handler work is dropped whenever the screen leaves the foreground, so a queued
        // refresh or toast from a worker is lost if it was not yet handled.
        handler.removeCallbacksAndMessages(null);
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        // Dropped first, on both paths, so no queued message runs against the views of a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        if (chatActivity != ChatActivity.this) { // a newer chat screen (opened from a profile) keeps the shared state
            EventBus.getDefault().unregister(this);
            application.removeActivity(ChatActivity.this);
            super.onDestroy();
            return;
        }
        if ("ChatActivity".equals(SPUtils.get(ChatActivity.this, "isSave", ""))) { // the screen below may have marked itself
            SPUtils.put(ChatActivity.this, "isSave", "");
        }
        //==============取消不同通知====
        SPUtils.put(ChatActivity.this, "isNotify", true);
        EventBus.getDefault().unregister(this);
        //同步消息列表
        SPUtils.put(ChatActivity.this, "msg_num_id", "");

        //当前会话的发话id
        SPUtils.put(ChatActivity.this, "IndexMsg", "");

        MediaManager.release();
        // Called only by the current instance, after the media release, so an older screen
        // destroyed later leaves the connection's chat state alone.
        connect.colse_chatData();
        // select and adapter are static, so they are emptied and nulled here. A newer screen
        // builds its own in its initialize and message 1.
        if (select != null) {
            select.clear();
            select = null;
        }
        if (replace_list != null) {
            replace_list.clear();
            replace_list = null;
        }
        if (null != adapter) {
            adapter = null;
        }
        application.removeActivity(ChatActivity.this);
        super.onDestroy();
    }

    /**
     * 全部点击事件
     *
     */
    private void Listener() {
        // The views must have been looked up first. onResume calls this after onStart's initview.
        chat_member.setOnClickListener(this);
        chat_back.setOnClickListener(this);
        voice.setOnClickListener(this);
        function.setOnClickListener(this);
        chat_send.setOnClickListener(this);
        chat_face.setOnClickListener(this);
        // addTextChangedListener and addOnLayoutChangeListener add to the listeners already
        // present, while the set-style calls replace the previous listener.
        chat_import.addTextChangedListener(textWatcher);
        plv.setOnRefreshListener(pullToRefreshBase);
        voice_but.setOnRecorderfinished(finished);
        chat_import.setOnTouchListener(importTouch);
        chat_activity.addOnLayoutChangeListener(this);
        chat_lv.setOnTouchListener(getImportTouch);
    }

    // Example: with a 1920-pixel screen keyHeight is 640. A bottom falling from 1800 to 1000 (a
    // drop of 800) sends message 13, keyboard up, and a rise of more than 640 sends message 14.
    // The zero checks skip the first layout.
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 判断窗口可见区域大小
        // 如果屏幕高度和Window可见区域高度差值大于整个屏幕高度的1/3，则表示软键盘显示中，否则软键盘为隐藏状态。
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            handler.sendEmptyMessage(CommonConstantUtils.CHAT_LV_RISE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            handler.sendEmptyMessage(CommonConstantUtils.CHAT_DECLINE_RISE);
        }
    }

    /**
     * 导入控件
     *
     */
    private void initview() {
        chat_ll = (LinearLayout) this.findViewById(R.id.chat_ll);
        chat_activity = (RelativeLayout) this.findViewById(R.id.chat_activity);
        chat_member = (ImageView) this.findViewById(R.id.chat_member);
        chat_net = (TextView) this.findViewById(R.id.chat_net);
        opposite_side = (TextView) this.findViewById(R.id.opposite_side);
        plv = (PullToRefreshListView) this.findViewById(R.id.chat_lv);
        chat_back = (ImageView) this.findViewById(R.id.chat_back);
        function_layout = (LinearLayout) this.findViewById(R.id.function_layout);
        voice = (ImageView) this.findViewById(R.id.voice);
        chat_face = (ImageView) this.findViewById(R.id.chat_face);
        function = (ImageView) this.findViewById(R.id.function);
        voice_but = (AudioButton) this.findViewById(R.id.voice_but);
        chat_send = (Button) this.findViewById(R.id.chat_send);
        chat_import = (EditText) this.findViewById(R.id.chat_import);
        chat_function = (FrameLayout) this.findViewById(R.id.chat_function);
        // chat_lv is the ListView inside the pull-to-refresh wrapper, so plv and chat_lv drive the
        // same widget: plv for refreshing, chat_lv for adapter and selection.
        chat_lv = plv.getRefreshableView();
    }

    /**
     * 组件的点击监听
     *
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                // Matches the back key: pending messages are dropped before finishing.
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            case R.id.chat_member:
                // Removes any earlier member screen from the application's activity list before a
                // new one is opened with fresh extras.
                MyApplication.getIntance().removeActivity(GroupMemberActivity.memberActivity);
                SPUtils.put(ChatActivity.this, "compile_data", "");
                Intent intent = new Intent(ChatActivity.this, GroupMemberActivity.class);
                // Both branches put the same seven extras, so the member screen receives the same
                // data for every type.
                if (4 == type || 3 == type) {
                    intent.putExtra("groupClassName", className);
                    intent.putExtra("groupName", name);
                    intent.putExtra("cName", cName);
                    intent.putExtra("groupIcon", icon);
                    intent.putExtra("groupId", iD);
                    intent.putExtra("type", type);
                    intent.putExtra("putExtra",putExtra);
                } else {
                    intent.putExtra("groupClassName", className);
                    intent.putExtra("groupName", name);
                    intent.putExtra("cName", cName);
                    intent.putExtra("groupIcon", icon);
                    intent.putExtra("groupId", iD);
                    intent.putExtra("putExtra",putExtra);
                    intent.putExtra("type", type);
                }
                startActivity(intent);
                break;
            case R.id.voice:

                // Clearing the text triggers the text watcher, which shows the function button and
                // hides send. The lines below then set the same state again.
                chat_import.setText("");
                function_layout.setVisibility(View.GONE);
                function.setVisibility(View.VISIBLE);
                chat_send.setVisibility(View.GONE);

                // isHideSoft true switches to voice mode: keyboard hidden, text box and emoji
                // button hidden, recorder shown, and the button icon becomes a keyboard. The else
                // branch switches back to typing.
                if (isHideSoft) {
                    hideKeyboard();
                    chat_face.setVisibility(View.GONE);
                    voice_but.setVisibility(View.VISIBLE);
                    chat_import.setVisibility(View.GONE);
                    voice.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                    isHideSoft = false;
                } else {
                    showKeyboard();
                    chat_face.setVisibility(View.VISIBLE);
                    chat_face.setImageResource(R.drawable.icon_chat_emoji_normal);
                    voice_but.setVisibility(View.GONE);
                    chat_import.setVisibility(View.VISIBLE);
                    voice.setImageResource(R.drawable.icon_chat_voice);
                    isHideSoft = true;
                }
                break;
            case R.id.chat_face:
                // First press hides the keyboard and shows the emoji fragment in the panel, with a
                // keyboard icon in place of the emoji icon. A second press restores the keyboard
                // and hides the panel.
                if (isHideSoft) {
                    hideKeyboard();
                    chat_function.setVisibility(View.VISIBLE);
                    function_layout.setVisibility(View.VISIBLE);
                    chat_face.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                    cutFragment(Emoji_frament);
                    isHideSoft = false;
                } else {
                    showKeyboard();
                    function_layout.setVisibility(View.GONE);
                    chat_face.setImageResource(R.drawable.icon_chat_emoji_normal);
                    isHideSoft = true;
                }
                break;
            case R.id.function:
                // Whatever the mode, this button brings back the text box and resets the emoji and
                // voice icons before opening or closing the function panel.
                voice_but.setVisibility(View.GONE);
                chat_face.setVisibility(View.VISIBLE);
                chat_face.setImageResource(R.drawable.icon_chat_emoji_normal);
                voice.setImageResource(R.drawable.icon_chat_voice);
                if (isHideSoft) {
                    hideKeyboard();
                    chat_function.setVisibility(View.VISIBLE);
                    voice_but.setVisibility(View.GONE);
                    chat_import.setVisibility(View.VISIBLE);
                    function_layout.setVisibility(View.VISIBLE);
                    cutFragment(function_layoutfragment);
                    isHideSoft = false;
                } else {
                    showKeyboard();
                    isHideSoft = true;
                    function_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.chat_send:
                // Setting isHideSoft to false means the next emoji, voice or function press brings
                // the keyboard back instead of hiding it.
                isHideSoft = false;
                chat_face.setVisibility(View.VISIBLE);
                function.setVisibility(View.VISIBLE);
                chat_send.setVisibility(View.GONE);
                // Null word and id with count 0 make PackaGingWord read and send the current
                // contents of the input box as a new message.
                PackaGingWord(null, null, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     *
     */
    private void initialize() {
        // The whole setup runs in one try. If the intent has no "putExtra" extra,
        // putExtra.toString() throws and every later step, including setData, is skipped.
        try {
            chatSendData = new ChatSendData();
            start_index = 0; // each start shows the newest page
            select = new ArrayList<ShowData>();
            // A new list needs a new adapter: message 1 makes one bound to it.
            adapter = null;
            replace_list = new ArrayList<ShowData>();
            // 初始化网络状态
            String NetType = NetUtils.GetNetworkType(ChatActivity.this);
            if ("".equals(NetType)) {
                chat_net.setVisibility(View.VISIBLE);
            }
            list = new ArrayList<Photos>();
            r_instance = SqltUtils.getIntancet().initRecentlyMsg(getApplicationContext());
            // Registering this screen with the shared connection routes incoming messages and
            // acknowledgements to Chat_backData.
            connect = Connect.getInstance(ChatActivity.this); // 初始化网络
            connect.chatData(this); // 将这个对象放到网络类里。方便网络回调数据
            // The user's id, nick and picture path are read from preferences. uid must parse as a
            // long for Chat_backData's author check.
            uid = (String) SPUtils.get(ChatActivity.this, "ChatUserId", "");
            cName = (String) SPUtils.get(ChatActivity.this, "Nick", "");
            cIcon = (String) SPUtils.get(ChatActivity.this, "PicturePath", "");
            // 接受数据
            putExtra = (ChatPutExtra) getIntent().getSerializableExtra("putExtra");
            Log.e(TAG, putExtra.toString());
            type = putExtra.getType();
            iD = putExtra.getId();
            icon = putExtra.getIcon();
            Locality = putExtra.getLocality();
            // 对象值
            SPUtils.put(ChatActivity.this, "IndexMsg", iD);
            name = putExtra.getName();
            className = putExtra.getClassName();
            ignore = putExtra.getIgnore();

            if (last == null) { // the panels are made once: onStart runs again on each return
                last = new Fragment();
                function_layoutfragment = new FunctionFragment();
                Emoji_frament = new EmojiFragment();
            }
            // 初始化数据类
            if (4 == type || 3 == type || 0 == type) {
                chat = SqltUtils.getIntancet().initSingleChat(getApplicationContext());
            } else {
                groupChat = SqltUtils.getIntancet().initGroupChat(getApplicationContext());
            }
            // 设置参数
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The lists are emptied before the query, so a repeated setData never shows rows twice.
        if (select != null) {
            select.clear();
        }
        if (replace_list != null) {
            replace_list.clear();
        }
        if (opposite_side != null && name != null) {
            opposite_side.setText(name);
        }
        if (4 == type || 3 == type || 0 == type) {
            // Reads the page at offset start_index (0 here) with page size stop_index (20) for
            // this conversation.
            replace_list = chat.select(iD, start_index, stop_index);
        } else if (2 == type || 1 == type) {
            replace_list = groupChat.select(iD, start_index, stop_index);
        }
        if (replace_list.size() != 0) {
            // Reversing puts the page in the oldest-first order of select, so the newest row ends
            // last and message 1 scrolls to it.
            Collections.reverse(replace_list);
            select.addAll(replace_list);
            handler.sendEmptyMessage(CommonConstantUtils.CHAT_REFRESH_DATA);
        }
    }

    private void setIcon(final List<Photos> photos) {
        // All pictures are sent one after another on a single worker, since SendPhoto reads files
        // and uploads them. Each is sent as new (count 0) and gets its own message id.
        ThreadHelper.getInstance().addThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    SendPhoto(null, photos.get(i).getData(), null, 0);
                }
            }
        });
    }

    /*
     * 点击切换界面
     */
    private void cutFragment(Fragment fragment) {
        // The target fragment is added only the first time. Later switches just hide and show, so
        // each fragment keeps its state, and picking the fragment already shown makes no
        // transaction.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction(); //此处是使用Activity的方法getSupportFragmentManager()获取的FragmentManager，方法名中一定要注意这里是support，否则所继承的activity中没有这个方法
        if (last != fragment) { //last 表示原Fragment，这里是要替换原来的Fragment为新的mFragment
            if (!fragment.isAdded()) { //如果先前的Fragment没有Activity使用，那么现在将它添加进Activity中
                transaction.add(R.id.chat_function, fragment);
                transaction.hide(last); //隐藏原Fragment
                transaction.show(fragment);
                transaction.commit();//提交事务
            } else { //如果发现，这个Fragment忙，那么隐藏原Fragment，显示成功现在想要的Fragment
                transaction.hide(last);
                transaction.show(fragment);
                transaction.commit();
            }
            last = fragment;//重定义一个Fragment
        }
    }

    /*
     * 显示键盘
     */
    private void showKeyboard() {
        InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden. The text box is made
        // visible because voice mode hides it.
        m.showSoftInput(chat_ll, InputMethodManager.SHOW_FORCED);
        chat_import.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏键盘
     *
     */
    public void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); //获取当前系统的输入管理器
        // With no focused view (nothing tapped yet, or the input box hidden) no keyboard shows.
        if (this.getCurrentFocus() != null)
            m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //关闭输入法键盘
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Extra work happens only on ACTION_DOWN: closing the panel and possibly the keyboard.
        // Then the event is dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (function_layout.getVisibility() != View.GONE) {
                // Example: with a 1920-pixel screen, a touch at y 1400 is 520 pixels above the
                // bottom and closes the panel, while one at y 1600 (320 pixels) is treated as a
                // touch on the panel and leaves it open.
                if (screenHeight - ev.getRawY() > 400) {
                    chat_face.setImageResource(R.drawable.icon_chat_emoji_normal);
                    function_layout.setVisibility(View.GONE);
                }
            }
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while send is hidden, which means the input box is
                // empty. Text being typed keeps it open.
                if (imm != null && chat_send.getVisibility() == View.GONE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // 判断是否应该隐藏的输入法
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null focus view returns false, so the keyboard is not touched. Otherwise the result is
        // true for any touch outside the view's rectangle in window coordinates.
        if (v != null ) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Example: a box at (0, 1700) of size 1080x120 ends at y 1820. A touch at y 1750 is
            // inside and keeps the keyboard; y 1820 fails the strict check and counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText,软键盘不收回
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 监听输入框内容事件
     *
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 监听输入框输入的内容
            String text = chat_import.getText().toString().trim();
            if (0 != text.length()) {
                // Text that starts with '[' and whose second comma-separated part has '[' at index
                // 2 is rejected. Example: "[a],x [b]" gives "x [b]", whose index 2 is '[', so the
                // box is cleared and the toast shows.
                if ('[' == text.charAt(0)) {
                    String[] parts = text.split(",");
                    if (parts.length > 1) {
                        String secondPart = parts[1];
                        if (secondPart.length() > 2 && '[' == secondPart.charAt(2)) {
                            // Clearing the text runs this watcher again with empty text before the
                            // outer call goes on.
                            chat_import.setText("");
                            Toast.makeText(ChatActivity.this, "表情文件已损坏！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
            // Any non-blank text swaps the function button for send. Blank or whitespace-only text
            // brings the function button back.
            if (!text.equals("")) {
                function.setVisibility(View.GONE);
                chat_send.setVisibility(View.VISIBLE);
            } else {
                function.setVisibility(View.VISIBLE);
                chat_send.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 界面数据更新
     *
     */
    Handler handler = new Handler() {
        // The handler was created on the main thread, so all cases below run there. Workers reach
        // the views only by sending messages or posting to it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 creates the adapter bound to select the first time after each start.
                // Later it only refreshes, so the adapter keeps pointing at that list.
                case CommonConstantUtils.CHAT_REFRESH_DATA:
                    // Each refresh also checks the network, which may update the banner through
                    // this same handler.
                    NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ChatAdapter(ChatActivity.this, select, type);
                        chat_lv.setAdapter(adapter);
                    }
                    // Scrolls to the newest row. On an empty list this is -1.
                    chat_lv.setSelection(select.size() - 1);
                    break;
                case CommonConstantUtils.CHAT_PULLTO_REFRESH:
                    // Prepending works by reversing twice. Example: select [c, d] and page [b, a]
                    // give [d, c], then [d, c, b, a], then [a, b, c, d].
                    plv.onRefreshComplete();
                    Collections.reverse(select);
                    select.addAll(replace_list);
                    Collections.reverse(select);
                    adapter.notifyDataSetChanged();
                    // After prepending, the selection lands at start_index. Example: with a full
                    // page, start_index 20 puts row 20 at the top, the row that was at the top
                    // before the pull.
                    chat_lv.setSelection(start_index);
                    break;
                case CommonConstantUtils.CHAT_SEND_UNSUCCESSFUL: // 失败
                    // arg1 is the index of the failed row in select, and success 1 marks it
                    // failed. The code assumes the list has not shrunk since the index was found.
                    select.get(msg.arg1).setSuccess(1);
                    adapter.notifyDataSetChanged();
                    chat_lv.setSelection(select.size() - 1);
                    break;
                case CommonConstantUtils.CHAT_FUNCTION_ISGONE:
                    function_layout.setVisibility(View.GONE);
                    break;
                case CommonConstantUtils.CHAT_RECOVER_PULL:
                    // An empty page only ends the refresh animation. start_index stays advanced,
                    // so further pulls ask for ever larger offsets.
                    NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
                    plv.onRefreshComplete();
                    break;
                case CommonConstantUtils.CHAT_SEND_SUCCEED: // 成功
                    // Success 0 marks the row as sent, the opposite of the failure case.
                    select.get(msg.arg1).setSuccess(0);
                    adapter.notifyDataSetChanged();
                    chat_lv.setSelection(select.size() - 1);
                    break;
                case CommonConstantUtils.CHAT_NO_NETWORK:
                    chat_net.setVisibility(View.VISIBLE);
                    break;
                case CommonConstantUtils.CHAT_YES_NETWORK:
                    chat_net.setVisibility(View.GONE);
                    break;
                case CommonConstantUtils.CHAT_VOICE_TIME_SHORT:
                    Toast.makeText(ChatActivity.this, "录制时间过短", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstantUtils.CHAT_LV_RISE:
                    // Recording the list height before re-arming gives autoScrollView the height
                    // it had when the keyboard rose.
                    isAlterLayout = true;
                    originalHeight = chat_lv.getHeight();
                    autoScrollView(chat_activity, chat_lv);
                    break;
                case CommonConstantUtils.CHAT_DECLINE_RISE:
                    isAlterLayout = true;
                    autoScrollView(chat_activity, chat_lv);
                    break;
            }
        }
    };

    /**
     * 点击listview时，软键盘隐藏的触摸监听
     */
    View.OnTouchListener getImportTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent arg1) {
            // Returning false lets the list still scroll and handle taps after the keyboard is
            // hidden.
            hideKeyboard();
            return false;
        }
    };

    /**
     * 下拉刷新，加载更多
     */
    private PullToRefreshBase.OnRefreshListener<ListView> pullToRefreshBase = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // 查询数据库的信息
            start_index = start_index + 20;
            // The offset moves by 20 and stop_index stays the page size, so pages are rows 1-20,
            // then 21-40, and so on, until the next start goes back to the newest page.
            if (4 == type || 3 == type || 0 == type) {
                // The old page is emptied and then replaced by the query result, not refilled. An
                // empty result sends message 12, which just ends the refresh; rows go on screen
                // only through message 2.
                replace_list.clear();
                replace_list = chat.select(iD, start_index, stop_index);
                if (replace_list.size() != 0) { // 还有数据
                    handler.sendEmptyMessage(CommonConstantUtils.CHAT_PULLTO_REFRESH);
                } else { // 没有数据
                    handler.sendEmptyMessage(CommonConstantUtils.CHAT_RECOVER_PULL);
                }
            } else if (2 == type || 1 == type) {
                replace_list.clear();
                replace_list = groupChat.select(iD, start_index, stop_index);
                if (replace_list.size() != 0) {
                    handler.sendEmptyMessage(CommonConstantUtils.CHAT_PULLTO_REFRESH);
                } else {
                    handler.sendEmptyMessage(CommonConstantUtils.CHAT_RECOVER_PULL);
                }
            }
        }
    };

    /**
     * 录音结束回调
     */
    AudioButton.onRecorderFinished finished = new AudioButton.onRecorderFinished() {
        @Override
        public void finished(final float mTime, final String path) {
            // Work moves to a worker because packaGingVoice leads to sendVoice, which uploads the
            // recording.
            ThreadHelper.getInstance().addThread(new Runnable() {
                @Override
                public void run() {
                    // A duration of exactly 0 is the recorder's too-short signal and only shows
                    // the toast, so nothing is sent or stored.
                    if (mTime == 0) // 录制时间过短
                        handler.sendEmptyMessage(CommonConstantUtils.CHAT_VOICE_TIME_SHORT);
                    else
                        packaGingVoice(null, mTime, path, 0);
                }
            });
        }
    };

    /**
     * 点击键盘函数，隐藏功能条
     */
    View.OnTouchListener importTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            // Returning false lets the input box still take focus and show the keyboard.
            function_layout.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * 发送文字内容
     *
     */
    public void PackaGingWord(String Word, String Mid, int count) {
        try {
            // The state from the network check becomes the row's initial success flag, which stays
            // until the server answers.
            int state = NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
            // count 0 is a new send from the input box. Any other count resends the given Word
            // under the existing Mid, with nothing shown or stored again.
            if (count == 0) {
                // 获取输入框中的内容
                Editable editable = chat_import.getText();
                long time = System.currentTimeMillis();//获取系统的当前日期时间
                // The word is converted before the input is cleared below, since it is read from
                // the live Editable.
                Word = ParseEmojiMsgUtil.convertToMsg(editable, ChatActivity.this);
                String newMsgId = chatSendData.MsgId(ChatActivity.this, uid, type);
                // Hands the row to chatSendData along with select and the handler, before the
                // message is sent, so it can be shown before the acknowledgement arrives.
                chatSendData.ShowDatas(Word, time, 0, newMsgId, 1, state, uid, cIcon, iD, cName, select, handler);
                connect.sendMessage(chatSendData.chat_send_data(newMsgId, Word, iD, uid, type, 0, "文字"));
                chat_import.setText("");
                // The stored row is built separately from the shown one, with the conversation
                // fields, then saved and added to the recent-message list.
                ShowData sendData = chatSendData.sendData(time, newMsgId, type, uid, icon, iD, name, Locality, className, ignore);
                sendData.setWord(Word);
                sendData.setTimestamp(time);
                sendData.setSuccess(state); // stored as shown, until the server's answer
                ChatExampleOperation.getIntance().saveDataBase(sendData, type, chat, groupChat);
                ChatExampleOperation.getIntance().addMessage(sendData, r_instance);
            } else {
                connect.sendMessage(chatSendData.chat_send_data(Mid, Word, iD, uid, type, 0, "文字"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送表情
     *
     */
    public void SendEmotion(String Emotion, String Mid, int count) {
        int state = NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
        if (count == 0) {
            // A new id is written into the shared msgId field, which the local rows and the sent
            // message all use.
            msgId = chatSendData.MsgId(ChatActivity.this, uid, type);
            long time = System.currentTimeMillis();//获取系统的当前日期时间
            // Two rows share id and time: data carries the emotion and goes to the chat table,
            // while Msg_send carries it as the word for the recent-message list.
            ShowData data = chatSendData.sendData(time, msgId, type, uid, icon, iD, name, Locality, className, ignore);
            ShowData Msg_send = chatSendData.sendData(time, msgId, type, uid, icon, iD, name, Locality, className, ignore);
            Msg_send.setWord(Emotion);
            Msg_send.setTimestamp(time);
            data.setEmotion(Emotion);
            data.setTimestamp(time);
            data.setSuccess(state);
            ChatExampleOperation.getIntance().addMessage(Msg_send, r_instance);
            ChatExampleOperation.getIntance().saveDataBase(data, type, chat, groupChat);
            chatSendData.ShowDatas(Emotion, time, 0, msgId, 4, state, uid, cIcon, iD, cName, select, handler);
            // Sent with the "大表情" kind. A resend (count not 0) only sends again under Mid.
            connect.sendMessage(chatSendData.chat_send_data(msgId, Emotion, iD, uid, type, 0, "大表情"));
        } else {
            connect.sendMessage(chatSendData.chat_send_data(Mid, Emotion, iD, uid, type, 0, "大表情"));
        }
    }

    /**
     * 发送图片
     *
     */
    public void SendPhoto(Bitmap bitmap, String path, String Mid, int count) {
        // This can run on a worker (from setIcon) and does file reading and an upload, so
        // visibility changes are made by handler message only.
        int state = NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
        long time = System.currentTimeMillis();//获取系统的当前日期时间
        if (function_layout.getVisibility() != View.GONE) {
            handler.sendEmptyMessage(CommonConstantUtils.CHAT_FUNCTION_ISGONE);
        }
        if (count == 0) {
            // Resends keep the msgId field, so the local rows built below carry the last new id
            // while the sent message uses Mid.
            msgId = chatSendData.MsgId(ChatActivity.this, uid, type);
        }
        ShowData data = chatSendData.sendData(time, msgId, type, uid, icon, iD, name, Locality, className, ignore);
        ShowData Msg_send = chatSendData.sendData(time, msgId, type, uid, icon, iD, name, Locality, className, ignore);
        bmTobies = null;
        if (bitmap != null) {
            // 转为字节
            bmTobies = ZoomImage.getInstance().bmToby(bitmap);
            File file = ZoomImage.getInstance().saveImage(bitmap);
            if (count == 0) {
                chatSendData.ShowDatas(file.getAbsolutePath(), time, 0, msgId, 2, state, uid, cIcon, iD, cName, select, handler);
            }
            data.setPicture(file.getPath());
        } else {
            try {
                data.setPicture(path);
                if (count == 0) {
                    chatSendData.ShowDatas(path, time, 0, msgId, 2, state, uid, cIcon, iD, cName, select, handler);
                }
                // A path is read whole into memory through a 10 MB buffer. A read error is
                // printed, which leaves bmTobies null or partly filled for the upload.
                fis = new FileInputStream(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte b[] = new byte[1024 * 1024 * 10];
                int n;
                while ((n = fis.read(b)) > 0) {
                    bos.write(b, 0, n);
                }
                bmTobies = bos.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Only a new send stores the row; resends reuse the stored one.
        if (count == 0) {
            data.setSuccess(state);
            ChatExampleOperation.getIntance().saveDataBase(data, type, chat, groupChat);
        }
        // The upload runs on the calling thread and waits for the response.
        String response = HttpUtils.URLConnectionPostByte(DDWXUrl.uploading_icon, bmTobies);
        if (response != "" && response != null) {
            PhotoInfo photoInfo = GsonUtils.getInstance().analysis(response, PhotoInfo.class);
            // The "[图片]" entry goes into the recent-message list whenever the response is
            // non-empty, even when the server reports failure.
            Msg_send.setWord("[图片]");
            Msg_send.setTimestamp(time);
            ChatExampleOperation.getIntance().addMessage(Msg_send, r_instance);
            if (photoInfo.isRet()) {
                String md5 = photoInfo.getInfo().getMd5();
                if (count == 0) {
                    // The message content is the upload address followed by the file's md5, under
                    // msgId for new sends or Mid for resends.
                    connect.sendMessage(chatSendData.chat_send_data(msgId, DDWXUrl.uploading_icon + md5, iD, uid, type, 0, "图片"));
                } else {
                    connect.sendMessage(chatSendData.chat_send_data(Mid, DDWXUrl.uploading_icon + md5, iD, uid, type, 0, "图片"));
                }
            } else { // 上传图片失败

                // Failures mark the row failed without a toast. The id follows the same
                // new-or-resend choice as the send.
                sendFailed(count == 0 ? msgId : Mid, false);
            }
        } else { // 上传图片失败
            sendFailed(count == 0 ? msgId : Mid, false);
        }
        if (function_layout.getVisibility() != View.GONE) {
            handler.sendEmptyMessage(CommonConstantUtils.CHAT_FUNCTION_ISGONE);
        }
    }

    /**
     * 放大砸张的图片
     */
    public void BigPic(int postion) {
        // Does nothing when the tapped row has no picture. Otherwise every picture path in select,
        // in list order, goes to ZoomActivity with the tapped path as "index".
        if (select.get(postion).getPicture() != null) {
            ArrayList<String> icon = new ArrayList<String>();
            for (int i = 0; i < select.size(); i++) {
                if (select.get(i).getPicture() != null) {
                    icon.add(select.get(i).getPicture());
                }
            }
            if (icon.size() != 0) {
                Intent intent = new Intent(ChatActivity.this, ZoomActivity.class);
                intent.putStringArrayListExtra("icon", icon);
                intent.putExtra("index", select.get(postion).getPicture());
                startActivity(intent);
            }
        }
    }

    /**
     * 打包语音
     *
     */
    public void packaGingVoice(String Mid, float mTime, final String path, int count) {
        try {
            final int state = NetUtils.getIntance().DiagnoseNetwork(ChatActivity.this, handler);
            final long time = System.currentTimeMillis();//获取系统的当前日期时间
            if (count == 0) {
                // New recordings get a new id and are shown at once as type 3 with the duration
                // cut to whole seconds (3.7 s shows as 3). Resends skip straight to the upload
                // under Mid.
                String newMsgId = chatSendData.MsgId(ChatActivity.this, uid, type);
                chatSendData.ShowDatas(path, time, (int) mTime, newMsgId, 3, state, uid, cIcon, iD, cName, select, handler);
                sendVoice(mTime, path, newMsgId, time, count, state);
            } else {
                sendVoice(mTime, path, Mid, time, count, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送语音
     */
    public void sendVoice(float mTime, String path, String msgId, long time, int count, int state) {
        try {
            String fileName = "/FdfsHttp/fdfs_uploadFile.action";
            // ts is the current time in whole seconds (12,345 ms gives 12). The token is derived
            // from the upload path and ts, and both go into the query string.
            int ts = (int) (System.currentTimeMillis() / 1000);
            String token = ProtoCommon.getToken(fileName, ts);
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", "video");
            map.put("mimeType", "voice/amr");
            String response = HttpUtils.FileParameterPost(DDWXUrl.uploading_vodia + "token=" + token + "&ts=" + ts, path, map);
            // A null response or the text "上传失败" counts as a failed upload. It marks the row
            // failed and shows the "发送失败" toast.
            if (response == null || "上传失败".equals(response)) {
                sendFailed(msgId, true);
            } else {
                VideoData data = GsonUtils.getInstance().analysis(response, VideoData.class);
                // Only code "1" counts as success. Any other code fails the same way as a failed
                // upload.
                if ("1".equals(data.getCode())) {
                    if (count == 0) {
                        ShowData Msg_send = chatSendData.sendData(time, msgId, type, uid, icon, iD, name, Locality, className, ignore);
                        Msg_send.setVoice(path);
                        // The stored row keeps the local path as voice and the parsed response's
                        // toString as the video URL.
                        Msg_send.setVideoUrl(data.toString());
                        Msg_send.setVoiceDurationn((int) mTime);
                        Msg_send.setTimestamp(time);
                        Msg_send.setWord("[语音]");
                        Msg_send.setSuccess(state);
                        ChatExampleOperation.getIntance().saveDataBase(Msg_send, type, chat, groupChat);
                        ChatExampleOperation.getIntance().addMessage(Msg_send, r_instance);
                        // The raw upload response is sent as the content, with the duration in
                        // whole seconds.
                        connect.sendMessage(chatSendData.chat_send_data(msgId, response, iD, uid, type, (int) mTime, "语音"));
                    } else {
                        connect.sendMessage(chatSendData.chat_send_data(msgId, response, iD, uid, type, (int) mTime, "语音"));
                    }
                } else {
                    sendFailed(msgId, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the shown (message 7, arg1 its index) and the stored row of this message failed and,
     * with toast, says "发送失败". It may be called from a worker: all happen on the main thread.
     */
    private void sendFailed(final String id, final boolean toast) {
        // Posting keeps the toast, the list scan and the database update on the main thread, in
        // that order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast) {
                    Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < select.size(); i++) {
                    // Every shown row with this id gets its own failure message. id must not be
                    // null, since equals is called on it.
                    if (id.equals(select.get(i).getmsgId())) {
                        handler.sendMessage(handler.obtainMessage(CommonConstantUtils.CHAT_SEND_UNSUCCESSFUL, i, 0));
                    }
                }
                // The stored row gets success "1" in the table for the chat's type, so it shows as
                // failed after a reload.
                if (4 == type || 3 == type || 0 == type) {
                    chat.upSuccess(id, 1 + "");
                } else if (2 == type || 1 == type) {
                    groupChat.upSuccess(id, 1 + "");
                }
            }
        });
    }

    // 网络数据回调回来的数据
    @Override
    public void Chat_backData(final Object objData, final int types) {
        // Callbacks come from the connection registered in initialize. Work moves to a worker
        // because incoming pictures and voice are downloaded here.
        ThreadHelper.getInstance().addThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (types) {
                        case CommonConstantUtils.CHAT_MSG:
                            SocketAccept socketAccept = GsonUtils.getInstance().analysis(objData.toString(), SocketAccept.class);

                            if (socketAccept.getResult() != null) {
                                // The largest stream index in the batch is stored as
                                // "maxStreamIndex" before the streams are walked.
                                double current = socketAccept.getResult().getMaxStreamIndex();
                                // 当前流水id
                                SPUtils.put(ChatActivity.this, "maxStreamIndex", current);
                                ArrayList<SocketAccept.Result.Streams> streamsList = socketAccept.getResult().getStreams();
                                for (int i = 0; i < streamsList.size(); i++) {
                                    // 此处判断 单条 或者组群的
                                    if (streamsList.get(i).getThirdId() == iD) {
                                        // Entry size-j-1 is processed on step j, so each stream's
                                        // data is walked from its last entry to its first and the
                                        // last entry is appended first.
                                        for (int j = 0; j < streamsList.get(i).getData().size(); j++) {
                                            // 判断本地是否有的，有的话不更新界面
                                            int flag = 0;

                                            // Counts rows in select with the same client id. A
                                            // count of zero means the message is new, which also
                                            // skips echoes of this user's own sends already shown.
                                            for (int k = 0; k < select.size(); k++) {
                                                String msgId = streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getClientId();
                                                if (msgId.equals(select.get(k).getmsgId())) {
                                                    flag++;
                                                }
                                            }
                                            if (flag == 0) { // 循环里面的发送消息实体类
                                                data = new ShowData();
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getPicture() != null && streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getPicture() != "") {
                                                    String wPicture = streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getPicture();
                                                    // The picture is downloaded under a name built from
                                                    // the message id plus "Connect". The row keeps both
                                                    // the local path and the remote address.
                                                    String Picturepath = HttpUtils.PictureDownload(wPicture, streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getId() + "Connect");
                                                    data.setPicture(Picturepath);
                                                    data.setwPicture(wPicture);
                                                }
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getWord() != null && streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getWord() != "") {
                                                    data.setWord(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getWord());
                                                }
                                                //语音
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getVoice() != null && streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getVoice() != "") {
                                                    try {
                                                        // Voice content is JSON parsed into VideoData, from
                                                        // which a token-signed download address is built.
                                                        // Any failure here drops only the voice part of the
                                                        // row.
                                                        VideoData info = GsonUtils.getInstance().analysis(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getVoice(), VideoData.class);
                                                        int ts = (int) (System.currentTimeMillis() / 1000);
                                                        String token = ProtoCommon.getToken(info.getFileName(), ts);
                                                        String url = DDWXUrl.download_voice + info.getGroupName() + "/" + info.getFileName() + "?token=" + token + "&ts=" + ts;
                                                        String fileName = HttpUtils.DownloadVoice(url, streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getId() + "voice");
                                                        data.setVoice(fileName);
                                                        data.setVoiceDurationn(Integer.parseInt(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getVoiceDuration()));
                                                        if (0 == type || 3 == type || 4 == type) {
                                                            // The downloaded file path is also written into the
                                                            // stored row matched by client id.
                                                            chat.Up_voice(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getClientId(), fileName);
                                                        } else {
                                                            groupChat.Up_voice(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getClientId(), fileName);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getEmotion() != null && streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getEmotion() != "") {
                                                    data.setEmotion(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getMessageChat().getEmotion());
                                                }
                                                data.setUid(uid);
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorIcon() != null && streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorIcon() != "") {
                                                    data.setAuthorIcon(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorIcon());
                                                }
                                                data.setAuthorNick(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorNick());
                                                data.setAuthorId((streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorId()) + "");
                                                data.setTime((streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getTime()) + "");
                                                // 此处为导入消息的msgId
                                                data.setmsgId(streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getClientId());
                                                // An author different from this user gives "1", the
                                                // other side, and this user gives "2". If uid does
                                                // not parse as a long, the outer catch ends the
                                                // whole batch.
                                                if (streamsList.get(i).getData().get(streamsList.get(i).getData().size() - j - 1).getAuthorId() != Long.parseLong(uid)) {
                                                    data.setSend("1"); // 1表示对方
                                                } else {
                                                    data.setSend("2"); // 2表示自己
                                                }
                                                // 显示到界面我呢
                                                // The new row is appended at the end of select, the
                                                // newest position, on the main thread that the list
                                                // view reads it on. Message 1 refreshes the list and
                                                // scrolls to the bottom.
                                                final ShowData row = data;
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        select.add(select.size(), row);
                                                        // handleMessage is called directly, so the refresh
                                                        // runs at once inside this posted task.
                                                        handler.handleMessage(handler.obtainMessage(CommonConstantUtils.CHAT_REFRESH_DATA));
                                                    }
                                                });
                                            }
                                            // 表示本地有的存在了
                                        }

                                    }
                                }
                            }
                            break;
                        case CommonConstantUtils.CHAT_MSG_SUCCEED:
                            SocketAccept as = GsonUtils.getInstance().analysis(objData.toString(), SocketAccept.class);
                            // A success answer marks the shown row through message 4 and stores
                            // success "0". A failure goes through sendFailed without a toast.
                            if (as.isSuccess()) { // 成功，显示对号
                                for (int i = 0; i < select.size(); i++) {
                                    // The session id of the answer is matched against the client
                                    // message ids in select, so every row with that id is marked.
                                    if (as.getSessionId().equals(select.get(i).getmsgId())) {
                                        Message msg = Message.obtain();
                                        msg.arg1 = i;
                                        msg.what = CommonConstantUtils.CHAT_SEND_SUCCEED;
                                        handler.sendMessage(msg);
                                    }
                                }
                                if (4 == type || 3 == type || 0 == type) {
                                    chat.upSuccess(as.getSessionId(), 0 + "");
                                } else if (2 == type || 1 == type) {
                                    groupChat.upSuccess(as.getSessionId(), 0 + "");
                                }
                            } else { // 失败
                                sendFailed(as.getSessionId(), false);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
