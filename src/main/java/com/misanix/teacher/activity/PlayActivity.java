/*
 * Plays one video node passed in the launching intent, using one of two player views chosen by the
 * node's isLA flag. The VideoLogic view plays straight from the media IP, port and node id stored
 * in the node. The VideoPlayView gets its address through a chain: log in to the master server,
 * connect the TCP server, request the media server, then receive onCameraInfoRet. Orientation
 * changes switch between a portrait layout with a 16:9 player box and a landscape layout where the
 * player fills the screen and taps toggle an overlay. Callbacks post codes to a Handler that shows
 * toasts.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.NodeInfo;
import com.misanix.teacher.connector.VideoTitleGone;
import com.welmenia.Request.LoginRequest;
import com.welmenia.Request.TcpServerRequest;
import com.welmenia.listener.CmdHandleListener;
import com.welmenia.listener.ICmdListener;
import com.welmenia.listener.VideoPlayListener;
import com.welmenia.manager.CameraInfo;
import com.welmenia.manager.DDYSDKManager;
import com.welmenia.manager.VideoPlayView;
import com.welmenia.pojo.ServerInfo;
import com.valvovio.VideoLogic;

import de.greenrobot.event.EventBus;

/**
 * @Description 画面播放页面
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener,
        VideoPlayListener, VideoTitleGone {

    /**
     * 通道视频播放
     */
    private VideoPlayView my_play_vp;
    /**
     * 本地接入视频播放
     */
    private VideoLogic la_play_vl;

    private ProgressBar play_pb;
    /**
     * 播放
     */
    private TextView play_play_video, port_name;
    /**
     * 设备名称
     */
    private TextView play_title;

    private ImageView play_back, play_suspension_back;
    private Button play_fullscreen;
    /**
     * 播放view
     */
    private FrameLayout play_view, ff_suspension;
    /**
     * 标题，操作
     */
    private RelativeLayout rl_playtitle, play_fun;

    /**
     * Last orientation read in onConfigurationChanged; onSueescc compares it against PORT, and
     * until the first configuration change it stays at its portrait start value.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Screen size in pixels. mScreenWidth is read in onCreate, while mScreenHeight is only filled
     * in onConfigurationChanged, so the portrait layout derives its height from the width instead.
     */
    private int mScreenWidth, mScreenHeight;

    private static final String TAG = "PlayActivity";

    /**
     * PORT and LAND equal Configuration.ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2).
     * Because of this, onSueescc's comparison against the orientation
     * field works.
     */
    private static final int PORT = 1;

    private static final int LAND = 2;

    /**
     * Node read from the intent extra "nodeInfo"; its isLA flag decides which player view,
     * listeners and layout sizing are used throughout the activity.
     */
    private NodeInfo serializableExtra;
    private Display dis;

    private DisplayMetrics mDisplayMetrics;

    private String name;
    /**
     * Created in init and reused by GainIpAndPort, which replaces its handle on each call before
     * logging in again.
     */
    private LoginRequest loginControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayMetrics = new DisplayMetrics();
        // Keeps the screen on while this window is visible, so a playing video is not interrupted
        // by the display timing out.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        setContentView(R.layout.activity_play_list);

        dis = getWindowManager().getDefaultDisplay();
        mScreenWidth = dis.getWidth();

        serializableExtra = (NodeInfo) getIntent().getSerializableExtra("nodeInfo");
        Log.e(TAG, serializableExtra.toString());
        if (null != serializableExtra) {
            name = serializableExtra.getNodeName();
        }
        // Registered before any request is sent, so the media-server answer requested in
        // GainIpAndPort reaches cmdHandleListener.onCameraInfoRet.
        DDYSDKManager.getInstance().registHandleListener(cmdHandleListener);
        init();

        // Order matters here: initWidget must find the views before initListener and setState use
        // them, and all of it must run before playback starts below.
        initWidget();

        initListener();

        // Portrait sizing only needs mScreenWidth, the one screen dimension known at this point.
        setState(PORT);// 初始设置布局为竖屏

        // Starts playback by the path matching the node: directly for local access, through the
        // server chain otherwise.
        if (serializableExtra.isLA()) {
            initTask();
        } else {
            GainIpAndPort();
        }


    }

    private void init() {
        loginControl = new LoginRequest();
    }

    /**
     * Restarts playback when the activity comes back, since onPause stopped the player; exceptions
     * are printed rather than thrown so super.onRestart still runs.
     */
    @Override
    protected void onRestart() {
        try {
            if (serializableExtra.isLA()) {
                initTask();

            } else {
                GainIpAndPort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }

    /**
     * 本地接入视频播放
     */
    private void initTask() {
        // Shows only the local-access player. Playback is skipped when the node has no media IP,
        // which leaves an empty view and shows no toast.
        la_play_vl.setVisibility(View.VISIBLE);
        my_play_vp.setVisibility(View.GONE);

        if (null != serializableExtra.getsMediaIP()) {
            la_play_vl.play(serializableExtra.getsMediaIP(),
                    serializableExtra.getnMediaPort(),
                    serializableExtra.getsNodeId());
        }
    }

    /**
     * 信令服务器接入视频播放（通道监控）
     */
    private void GainIpAndPort() {
        // Shows only the channel player; it receives its address later, in onCameraInfoRet.
        la_play_vl.setVisibility(View.GONE);
        my_play_vp.setVisibility(View.VISIBLE);
        // 登入主服务器
        loginControl.setHandle(new ICmdListener() {

            @Override
            public void onRespResult(int nType, int nCMDId, int nRet,
                                     Object object, String TAG) {
                // Only response type 100 is handled; it carries the ServerInfo of the TCP server.
                // Every other type is ignored.
                switch (nType) {
                    case 100:
                        try {
                            ServerInfo msg = (ServerInfo) object;
                            if (null != msg.getStrIP()) {

                                // TCPServer
                                boolean bOK = TcpServerRequest.getInstance()
                                        .connect(msg.getStrIP(),
                                                msg.getnPort());
                                // When connect returns true, the media server for this node is
                                // requested and the answer arrives in cmdHandleListener. A false
                                // result ends the chain without any message.
                                if (bOK) {// 获取地址回调
                                    DDYSDKManager.getInstance().getMediaServer(
                                            serializableExtra.getsNodeId());
                                }
                            } else {
                                // A missing IP shows the network-check toast through handler code
                                // -3.
                                handler.sendEmptyMessage(-3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Sent after setHandle, so the listener is in place before the login response can be
        // delivered.
        loginControl.doLoginMaster();// 登入主服务器
    }

    /**
     * Values other than PORT and LAND are ignored. Exceptions from either layout are printed, so a
     * sizing failure does not end the activity.
     */
    private void setState(int state) {
        switch (state) {
            case PORT:
                try {
                    portState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LAND:
                try {
                    landState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * @Description 横屏的设置
     */
    private void landState() throws Exception {
        // Hides the portrait title bar, control row and fullscreen button, and shows the overlay
        // and the in-player title.
        try {
            play_fun.setVisibility(View.GONE);
            ff_suspension.setVisibility(View.VISIBLE);
            rl_playtitle.setVisibility(View.GONE);
            play_fullscreen.setVisibility(View.GONE);
            play_play_video.setVisibility(View.GONE);
            play_title.setVisibility(View.VISIBLE);
            port_name.setVisibility(View.GONE);
            if (null != name) {
                play_title.setText(name);
                port_name.setText(name);
            }

            // Sizes the active player to mScreenWidth by mScreenHeight, both read from the display
            // in onConfigurationChanged just before this runs.
            if (serializableExtra.isLA()) {
                la_play_vl.initViewsize(mScreenWidth, mScreenHeight);
                ViewGroup.LayoutParams lp = la_play_vl.getLayoutParams();
                lp.height = mScreenHeight;
                lp.width = mScreenWidth;
            } else {
                my_play_vp.setPlayShowSize(mScreenWidth, mScreenHeight);
                ViewGroup.LayoutParams lp = my_play_vp.getLayoutParams();
                lp.height = mScreenHeight;
                lp.width = mScreenWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 设置竖屏的view
     */
    private void portState() throws Exception {
        // Reverse of landState: shows the title bar, control row and fullscreen button, and hides
        // the overlay.
        try {
            play_fun.setVisibility(View.VISIBLE);
            ff_suspension.setVisibility(View.GONE);
            play_play_video.setVisibility(View.GONE);
            rl_playtitle.setVisibility(View.VISIBLE);
            play_fullscreen.setVisibility(View.VISIBLE);
            play_title.setVisibility(View.GONE);
            port_name.setVisibility(View.VISIBLE);
            if (null != name) {
                port_name.setText(name);
                play_title.setText(name);
            }
            if (serializableExtra.isLA()) {
                // Portrait uses a 16:9 box as wide as the screen. For a width of 1080 the height
                // is 1080 * 9 / 16 = 9720 / 16 = 607 after integer division.
                la_play_vl.initViewsize(mScreenWidth, mScreenWidth * 9 / 16);
                ViewGroup.LayoutParams lp = la_play_vl.getLayoutParams();
                lp.height = mScreenWidth * 9 / 16;
                lp.width = mScreenWidth;
            } else {
                my_play_vp.setPlayShowSize(mScreenWidth, mScreenWidth * 9 / 16);
                ViewGroup.LayoutParams lp = my_play_vp.getLayoutParams();
                lp.height = mScreenWidth * 9 / 16;
                lp.width = mScreenWidth;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back key, so the key is consumed here and the system does not also
        // handle it.
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, back only requests portrait and keeps the activity open; in portrait
            // it stops the channel player and finishes.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {

                if (null != my_play_vp) {
                    my_play_vp.stop();
                }

                finish();

            }
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    protected void onPause() {
        // Drops pending toast messages so none are shown after the activity leaves the foreground.
        handler.removeCallbacksAndMessages(null);
        // Stops whichever player matches the isLA choice; onRestart starts it again.
        if (serializableExtra.isLA()) {
            if (null != la_play_vl) {
                la_play_vl.stop();
            }
        } else {
            if (null != my_play_vp) {
                my_play_vp.stop();
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears queued messages so the handler shows nothing once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread and callbacks can post codes here to show toasts. Code 0 shows the text in msg.obj,
     * negative codes show fixed failure texts, and unknown codes do nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = null;
            switch (msg.what) {
                // Code 0 comes from both OnPlayFailed and onSuccess, so the progress bar is hidden
                // on either result.
                case 0:
                    if (play_pb.getVisibility() == View.VISIBLE) {
                        play_pb.setVisibility(View.GONE);
                    }
                    result = (String) msg.obj;
                    Toast.makeText(PlayActivity.this, result, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -1:
                    Toast.makeText(PlayActivity.this, "播放失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -2:
                    Toast.makeText(PlayActivity.this, "连接失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -3:
                    Toast.makeText(PlayActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case -5:
                    Toast.makeText(PlayActivity.this, "前端摄像头不在线", Toast.LENGTH_SHORT).show();
                    break;
                case -200:
                    Toast.makeText(PlayActivity.this, "请求超时，请查看网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initListener() {
        play_back.setOnClickListener(this);
        play_suspension_back.setOnClickListener(this);
        play_fullscreen.setOnClickListener(this);
        play_view.setOnClickListener(this);

        // Only the player matching isLA gets listeners; the other view stays hidden and unused for
        // the life of the activity.
        if (serializableExtra.isLA()) {
            la_play_vl.setListener(this);
            la_play_vl.setOnTitleLinstener(this);
        } else {
            my_play_vp.setOnTitleLinstener(this);
            my_play_vp.setVideoPlayListener(this);
        }
    }

    /**
     * Must run after setContentView, since every lookup reads views from the activity_play_list
     * layout.
     */
    private void initWidget() {
        la_play_vl = (VideoLogic) findViewById(R.id.la_play_vl);
        port_name = (TextView) findViewById(R.id.port_name);
        play_fun = (RelativeLayout) findViewById(R.id.play_fun);
        play_play_video = (TextView) findViewById(R.id.play_play_video);
        play_title = (TextView) findViewById(R.id.play_title);
        rl_playtitle = (RelativeLayout) findViewById(R.id.rl_playtitle);
        my_play_vp = (VideoPlayView) findViewById(R.id.my_play_vp);
        play_pb = (ProgressBar) findViewById(R.id.play_pb);
        play_back = (ImageView) findViewById(R.id.play_back);
        play_suspension_back = (ImageView) findViewById(R.id.play_suspension_back);
        play_fullscreen = (Button) findViewById(R.id.play_fullscreen);
        play_view = (FrameLayout) findViewById(R.id.play_view);
        ff_suspension = (FrameLayout) findViewById(R.id.ff_suspension);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_back:// 返回
                onBackPressed();
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            case R.id.play_view:
                try {
                    // A tap on the player area toggles the landscape overlay; in portrait the tap
                    // does nothing.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        if (ff_suspension.getVisibility() == View.GONE) {
                            ff_suspension.setVisibility(View.VISIBLE);
                        } else {
                            ff_suspension.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both buttons only request an orientation; the layout itself is switched in
            // onConfigurationChanged when the change arrives.
            case R.id.play_suspension_back:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.play_fullscreen:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;
        }
    }

    /**
     * Rereads the screen size from the display after each change, so in landscape width and height
     * are swapped from portrait, then lays out the page for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // dis is normally set in onCreate; this fallback fills it if it is still null.
        if (dis == null) {
            dis = getWindowManager().getDefaultDisplay();
        }
        // Updates the field that onSueescc reads.
        orientation = getResources().getConfiguration().orientation;
        mScreenWidth = dis.getWidth();
        mScreenHeight = dis.getHeight();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setState(LAND);// 切换为横向大小
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setState(PORT);// 切换为竖向大小
        }

    }

    /**
     * 指令返回处理
     */
    private CmdHandleListener cmdHandleListener = new CmdHandleListener() {
        /**
         * 摄像头信息返回结果
         * <p/>
         * 1：成功 -2：连接失败 -200：请求超时 -5：前端摄像头不在线
         */
        @Override
        public void onCameraInfoRet(int nRet, CameraInfo cameraInfo,
                                    String sError) {
            try {
                // Code 1 with a transpond IP starts the channel player on that address with the
                // node's id. Code 1 without an IP starts nothing and shows nothing.
                if (nRet == 1) {
                    if (null != cameraInfo.getTranspondIP()) {
                        la_play_vl.setVisibility(View.GONE);
                        my_play_vp.play(cameraInfo.getTranspondIP(),
                                cameraInfo.getTranspondPort(),
                                serializableExtra.getsNodeId());

                    }
                } else if (nRet == -2) {
                    handler.sendEmptyMessage(-2);
                } else if (nRet == -200) {
                    handler.sendEmptyMessage(-200);
                } else if (nRet == -5) {
                    handler.sendEmptyMessage(-5);
                } else {
                    // Any code not listed above maps to handler code -1, the generic
                    // playback-failure toast.
                    handler.sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void OnPlayFailed(int errorCode, String error) {
        // Posts the error text as code 0, so the handler shows it as a toast and hides the
        // progress bar.
        Message msg = Message.obtain();
        msg.obj = error;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(String text) {
        // Same path as OnPlayFailed: the success text is shown as a toast under code 0.
        Message msg = Message.obtain();
        msg.obj = text;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSueescc() {
        // Toggles the overlay like a tap on play_view does, but it checks the stored orientation
        // field rather than the current configuration.
        if (orientation != PORT) {
            if (ff_suspension.getVisibility() == View.GONE) {
                ff_suspension.setVisibility(View.VISIBLE);
            } else {
                ff_suspension.setVisibility(View.GONE);
            }
        }
    }

}
