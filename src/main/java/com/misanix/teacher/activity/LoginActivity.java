/*
 * Hosts the HTML5 app shell and connects it to native features. bindSomething registers named page
 * events (login, school change, logout, settings, navigation, video shooting), and
 * sendEventToHtml5 pushes native data back to the page: notices, prompts, kick-out and unread
 * counts. Socket chat data arrives through msg_Data on a ThreadHelper worker, is summarised into
 * the RecentlyMsg store and triggers a recount. The version check, APK download and the paired
 * video and thumbnail uploads also run off the main thread and report only through handler, which
 * owns all dialog and WebView work. These paths share the static upload results, the
 * isVideo/isIcon flags and SharedPreferences keys such as "Activity", "isSave" and "video_path".
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.NotificationAlerts;
import com.misanix.teacher.bean.PhotoInfo;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.bean.UPVersion;
import com.misanix.teacher.bean.VideoData;
import com.misanix.teacher.connector.LoginMessage;
import com.misanix.teacher.connector.MpushData;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.fastdfs.ProtoCommon;
import com.misanix.teacher.modeldata.LoginDataPackaging;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.unfinished.BusAndChildrenActivity;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.FileUtils;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.NotificationVoice;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.ZoomImage;
import com.misanix.teacher.version_update.Download;
import com.misanix.teacher.version_update.GetVersionCode;
import com.misanix.teacher.version_update.Httputils;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class LoginActivity extends ExternalActivity implements LoginMessage {

    private static final String TAG = LoginActivity.class.getSimpleName();
    // Read by the push callback: while it is true, every push waits 5 seconds before it is
    // forwarded. Nothing in this class sets it to false.
    public static boolean firstInit = true;
    private LoginDataPackaging dataPackaging;
    // Connection returned by UserModelData. It is replaced on each login or school change and
    // closed on a FORWARD push, a kick, logout and onDestroy.
    private Connect instance;
    // Per-user recent-message store. It stays null until a login, a school change or a chat batch
    // opens it, and logout sets it back to null.
    private RecentlyMsg recentlyMsg;
    // Version info written by the up_Version worker thread and later read on the main thread by
    // showwdialog and showload.
    private UPVersion analysis;
    private MpushData mpushData;

    public LoginActivity() {
    }

    // Resets the configuration to defaults and applies it on every call. A system font scale or
    // locale setting therefore does not change how this screen renders.
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    // Clearing the marker on every stop means uoloadVideo, on the next restart, only acts if
    // another screen wrote "ShotSmallVideoVC" in between.
    @Override
    protected void onStop() {
        // 清空本地保存的当前活动页面
        SPUtils.put(getApplicationContext(), "Activity", "");
        super.onStop();
    }

    private Dialog dialog;
    private View view;

    // Click callbacks for the cache dialog. They only post a message, so the deletion and
    // dismissal run in the handler's CONFIM_DELETE and CANCEL_DELETE cases.
    public void confirm(View v) {
        handler.sendEmptyMessage(CommonConstantUtils.CONFIM_DELETE);
    }

    public void canner(View v) {
        handler.sendEmptyMessage(CommonConstantUtils.CANCEL_DELETE);
    }

    // Order matters here: mpushData must exist before bindSomething, because its listeners pass
    // mpushData into UserModelData.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 是第一次创建，
        boolean IsFirst = (boolean) SPUtils.get(getApplicationContext(), "IsFirst", false);
        // IsFirst defaults to false, so only the first launch after install resets msgId to "0".
        // Every later launch skips the reset.
        if (!IsFirst) {
            SPUtils.put(getApplicationContext(), "msgId", "0");
            SPUtils.put(getApplicationContext(), "IsFirst", true);
        }
        init();
        // Push callback handed to the connection. It runs on whichever thread the push layer calls
        // it from, and the 5-second sleep blocks that thread.
        mpushData = new MpushData() {
            @Override
            public void sendData(String netData, int Type) {
                try {
                    if (firstInit) { // 冷启动
                        Thread.sleep(5000);
                    }
                    switch (Type) {
                        // Both notice types send the same NoticeDataFromNative event with the
                        // payload {"notice": netData}. A type that matches no case is silently
                        // dropped.
                        case CommonConstantUtils.MESSAGE: // 公告
                        case CommonConstantUtils.NOTIFYCATION_AND_MESSAGE: // 通知
                            JSONObject jso = new JSONObject();
                            jso.put("notice", netData);
                            sendEventToHtml5("NoticeDataFromNative", jso);
                            break;
                        case CommonConstantUtils.PROMPT: // 提醒
                            JSONObject json = new JSONObject();
                            json.put("notice", netData);
                            sendEventToHtml5("PromptsDataFromNative", json);
                            break;
                        case CommonConstantUtils.FORWARD: // 应用消息
                            // An app-level message first closes the current connection and its
                            // callback, then forwards the payload.
                            instance.colse();
                            instance.colse_Callback();
                            JSONObject jo = new JSONObject();
                            jo.put("notice", netData);
                            sendEventToHtml5("AppEventDataFromNative", jo);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closes the connection, tells the page with an empty BeKickedFromNative object, then
            // stops push.
            @Override
            public void onKick() {
                try {
                    instance.colse();
                    instance.colse_Callback();
                    JSONObject json = new JSONObject();
                    sendEventToHtml5("BeKickedFromNative", json);
                    dataPackaging.stopMpush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        bindSomething();
    }

    // Setting isOne_upgrade makes the first onResume of this instance run the version check and
    // the cache check once.
    private void init() {
        isOne_upgrade = true;
        dataPackaging = new LoginDataPackaging();
    }

    private boolean isOne_upgrade = false;

    // Clears video_path first, so a path left from an earlier session is not uploaded by
    // uoloadVideo. Then, depending on the stored "client" value, it measures the cache folder on
    // external storage.
    private void detectionFileSize() { // 检测缓存的文件大小
        SPUtils.put(getApplicationContext(), "video_path", "");
        String str = (String) SPUtils.get(getApplicationContext(), "client", "");
        if (str != "") {
            File file = new File(Environment.getExternalStorageDirectory(), "DDWX");
            if (file.exists()) {
                long file_size = FileUtils.getMedioFileSize(file);
                // 600 * 1024 * 1024 = 629,145,600 bytes, which fits in an int. A 700 MB folder
                // shows the dialog; a 500 MB folder does not.
                if (file_size > 600 * 1024 * 1024) {
                    // The dialog is kept in a field so the handler's delete and cancel cases can
                    // dismiss it later.
                    dialog = new Dialog(this);
                    view = LayoutInflater.from(this).inflate(R.layout.dialong_view, null);
                    dialog.setContentView(view);
                    dialog.show();
                }
            }
        }
    }

    // True only between onResume and onPause. The handler dismisses the cache dialog only while
    // this flag is set.
    private boolean cachePopup = true;

    // Records "isSave" as "LoginActivity", which msg_Data checks before counting chat messages. It
    // also clears all notifications, runs the once-only checks and recounts unread messages.
    @Override
    protected void onResume() {
        // 恢复登录页面
        try {
            cachePopup = true;
            SPUtils.put(getApplicationContext(), "isSave", "LoginActivity");
            if (MyApplication.notificationManager != null) {
                MyApplication.notificationManager.cancelAll();
            }
            if (isOne_upgrade) { // 默认全局一次
                // 升级版本检测
                isOne_upgrade = false;
                up_Version();
                // 检测
                detectionFileSize();
            }
            statisticsMessageNumber(); // 消息统计
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        cachePopup = false;
        super.onPause();
    }

    /**
     * 版本检测更新
     */
    private boolean isForce = false;

    // Posts name=ANDROID and type=1 on a worker thread. A "000" reply is ignored. A newer server
    // version is reported to the main thread as HAVE_NEW_VERSIONS, because the dialog cannot be
    // built on the worker.
    public void up_Version() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("name", "ANDROID"));
                pairs.add(new BasicNameValuePair("type", "1"));
                String str = Httputils.http_post(DDWXUrl.detection_versions, pairs);
                if (!"000".equals(str)) {
                    if (str != null && str != "") {
                        analysis = GsonUtils.getInstance().analysis(str, UPVersion.class);
                        if (analysis != null) {
                            // A null phone means no forced update for anyone. Otherwise only the
                            // device whose stored number matches is forced.
                            if (analysis.getPhone() == null) {
                                isForce = false;
                            } else {
                                String phone = (String) SPUtils.get(getApplicationContext(), "PhoneNum", "");
                                if (phone.equals(analysis.getPhone())) {
                                    isForce = true;
                                } else {
                                    isForce = false;
                                }
                            }
                            String versionCode = GetVersionCode.getVersionCode(getApplicationContext());
                            // The comparison is numeric, not textual. For example, local "9"
                            // against server "10" gives 9 < 10 and a prompt, while equal or higher
                            // local codes send nothing.
                            if (Integer.valueOf(versionCode) < Integer.valueOf(analysis.getVersionCode())) {
                                handler.sendEmptyMessage(CommonConstantUtils.HAVE_NEW_VERSIONS);
                            }
                        }
                    }
                }
            }
        };
        ThreadHelper.getInstance().addThread(runnable);
    }

    // dataPackaging counts unread messages from recentlyMsg, and the total goes to the page as
    // SumOfMsgDataFromNative. It is called from onResume, from login and from the msg_Data worker
    // thread.
    public void statisticsMessageNumber() { // 统计消息
        try {
            if (dataPackaging != null || recentlyMsg != null) {
                int number = dataPackaging.messageNumber(LoginActivity.this, recentlyMsg);
                interactiveMessageNumber(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void interactiveMessageNumber(int number) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("number", number);
            sendEventToHtml5("SumOfMsgDataFromNative", jso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Coming back from another screen, such as the video recorder, is what starts the video
    // upload.
    @Override
    protected void onRestart() {
        super.onRestart();
        // 上传视频操作
        uoloadVideo();
    }

    // Static results shared between the two upload threads and the handler's SEND_VOICE_SUCCEED
    // case, which reads all of them.
    private static File mVecordFile;
    // Each upload thread sets its own flag only on success. control reports success only once both
    // flags are true.
    private boolean isVideo = false;
    private boolean isIcon = false;
    private static byte[] bmTobies;
    private static VideoData info;
    private static PhotoInfo photoInfo;
    private static File saveImage;

    // Acts only when the "Activity" marker names the video screen. An empty video_path or the "取消"
    // marker sends CANCEL_SEND_VOICE (success 2). Otherwise the thumbnail and video uploads run in
    // parallel on two threads.
    private void uoloadVideo() {
        String activity = (String) SPUtils.get(getApplicationContext(), "Activity", "");
        if ((activity != "") && ("ShotSmallVideoVC".equals(activity))) {
            try {
                String video_path = (String) SPUtils.get(getApplicationContext(), "video_path", "");
                if (video_path != "") {
                    if ("取消".equals(video_path)) { // 发给H5取消了录制小视频了
                        handler.sendEmptyMessage(CommonConstantUtils.CANCEL_SEND_VOICE);
                    } else {
                        mVecordFile = new File(video_path);
                        // The flags are reset before the threads start, so true values left from a
                        // previous upload cannot report success early.
                        isVideo = false;
                        isIcon = false;
                        myicon = new Myicon();
                        myVodia = new MyVideo();
                        myicon.start();
                        myVodia.start();
                    }
                } else {
                    handler.sendEmptyMessage(CommonConstantUtils.CANCEL_SEND_VOICE);
                }
            } catch (Exception e) {
                uploadingVideoErrer();
            }
        }
    }

    // Parsing runs on a worker thread and only CHAT_MSG is handled. The store is skipped while
    // "isSave" names the chat or message-list screen. For each stream, one ShowData summary is
    // added, except for the user currently open in ChatUserId, and then a recount is sent.
    @Override
    public void msg_Data(final Object objData) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    SocketAccept fromJson = GsonUtils.getInstance().analysis(objData.toString(), SocketAccept.class);
                    if (fromJson.isSuccess()) {
                        switch (fromJson.getType()) {
                            case CommonConstantUtils.CHAT_MSG: // 聊天消息
                                String isSave = (String) SPUtils.get(getApplicationContext(), "isSave", "");
                                if (!"ChatActivity".equals(isSave) && !"MessageActivity".equals(isSave)) { // those screens count it
                                    // the user's own store: the login handler may not have set it yet
                                    recentlyMsg = SqltUtils.getIntancet().initRecentlyMsg(getApplicationContext());
                                    // The server's highest stream index is kept in preferences as
                                    // a double.
                                    double maxStreamIndex = fromJson.getResult().getMaxStreamIndex();
                                    SPUtils.put(getApplicationContext(), "maxStreamIndex", maxStreamIndex);
                                    ArrayList<SocketAccept.Result.Streams> streams = fromJson.getResult().getStreams();
                                    String ChatUserId = (String) SPUtils.get(getApplicationContext(), "ChatUserId", "");
                                    // Each stream is summarised by its first data item, used for
                                    // time, id and preview text. The count is the whole list size,
                                    // so a stream with 3 messages stores number 3. An empty data
                                    // list throws, and the catch drops the rest of the batch.
                                    for (int i = 0; i < streams.size(); i++) {
                                        switch (streams.get(i).getType()) {
                                            case 1: // 单聊
                                                if (!ChatUserId.equals("" + streams.get(i).getThirdId())) { // no stored id ("") never matches
                                                    ShowData data = new ShowData();
                                                    data.setNumber(streams.get(i).getData().size());
                                                    data.setTimestamp(streams.get(i).getData().get(0).getTime());
                                                    data.setAuthorId("" + streams.get(i).getThirdId());
                                                    data.setAuthorNick(streams.get(i).getThirdNick());
                                                    data.setmsgId("" + streams.get(i).getData().get(0).getId());
                                                    data.setAuthorType("1");
                                                    if (streams.get(i).getThirdIcon() != null) {
                                                        data.setAuthorIcon(streams.get(i).getThirdIcon());
                                                        // Downloads the avatar synchronously on this worker
                                                        // thread, keyed by thirdId plus "msg_sign", and
                                                        // stores the returned local path.
                                                        String localPath = HttpUtils.PictureDownload(streams.get(i).getThirdIcon(), streams.get(i).getThirdId() + "msg_sign");
                                                        data.setLocality(localPath);
                                                    }
                                                    // 只存最后一条---把聊天显示内容---word
                                                    if (streams.get(i).getData().get(0).getMessageChat().getWord() != null && streams.get(i).getData().get(0).getMessageChat().getWord() != "") {
                                                        data.setWord(streams.get(i).getData().get(0).getMessageChat().getWord());
                                                    }
                                                    // 若是图片无word内容
                                                    if (streams.get(i).getData().get(0).getMessageChat().getPicture() != null && streams.get(i).getData().get(0).getMessageChat().getPicture() != "") {
                                                        // Later placeholder checks overwrite earlier text. A
                                                        // message with both word and picture is shown as
                                                        // "[图片]".
                                                        data.setWord("[图片]");
                                                    }
                                                    if (streams.get(i).getData().get(0).getMessageChat().getVoice() != null && streams.get(i).getData().get(0).getMessageChat().getVoice() != "") {
                                                        data.setWord("[语音]");
                                                    }
                                                    if (streams.get(i).getData().get(0).getMessageChat().getEmotion() != null && streams.get(i).getData().get(0).getMessageChat().getVoice() != "") {
                                                        data.setWord("[表情]");
                                                    }
                                                    recentlyMsg.add(data);
                                                }
                                                break;
                                            // Same as a single chat, except that authorType is
                                            // "2".
                                            case 2: // 群聊
                                                if (!ChatUserId.equals("" + streams.get(i).getThirdId())) { // no stored id ("") never matches
                                                    ShowData group_data = new ShowData();
                                                    group_data.setNumber(streams.get(i).getData().size());
                                                    group_data.setTimestamp(streams.get(i).getData().get(0).getTime());
                                                    group_data.setAuthorId("" + streams.get(i).getThirdId());
                                                    group_data.setAuthorNick(streams.get(i).getThirdNick());
                                                    group_data.setmsgId("" + streams.get(i).getData().get(0).getId());
                                                    group_data.setAuthorType("2");
                                                    if (streams.get(i).getThirdIcon() != null) {
                                                        group_data.setAuthorIcon(streams.get(i).getThirdIcon());
                                                        String localPath = HttpUtils.PictureDownload(streams.get(i).getThirdIcon(), streams.get(i).getThirdId() + "msg_sign");
                                                        group_data.setLocality(localPath);
                                                    }
                                                    if (streams.get(i).getData().get(0).getMessageChat().getWord() != null && streams.get(i).getData().get(0).getMessageChat().getWord() != "") {
                                                        group_data.setWord(streams.get(i).getData().get(0).getMessageChat().getWord());
                                                    }
                                                    // 若是图片无word内容
                                                    if (streams.get(i).getData().get(0).getMessageChat().getPicture() != null && streams.get(i).getData().get(0).getMessageChat().getPicture() != "") {
                                                        group_data.setWord("[图片]");
                                                    }
                                                    if (streams.get(i).getData().get(0).getMessageChat().getVoice() != null && streams.get(i).getData().get(0).getMessageChat().getVoice() != "") {
                                                        group_data.setWord("[语音]");
                                                    }
                                                    if (streams.get(i).getData().get(0).getMessageChat().getEmotion() != null && streams.get(i).getData().get(0).getMessageChat().getVoice() != "") {
                                                        group_data.setWord("[表情]");
                                                    }
                                                    recentlyMsg.add(group_data);
                                                }
                                                break;
                                        }
                                    }
                                    // Runs once after all streams are stored, so the page gets one
                                    // total per batch.
                                    statisticsMessageNumber();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadHelper.getInstance().addThread(runnable);
    }

    // Called by the connection. It only raises a system notification when no process of this
    // package is in the foreground. The ring plays only when the "Chat_Voice" setting is "Yes".
    @Override
    public void notifi_Data(String netData) {
        // 活动页面在后台---接收消息后
        if (!isForeground()) {
            String chat_voice = (String) SPUtils.get(LoginActivity.this, "Chat_Voice", "");
            if ("Yes".equals(chat_voice)) {
                // 播放一次notifi是否开启
                NotificationVoice.ring(LoginActivity.this);
            }
            NotificationVoice.NotificationManager(LoginActivity.this, netData);
        }
    }

    // Uploads the recorded file with a token computed from the upload route and the current time
    // in seconds. A reply whose code is "1" sets isVideo and calls control; any other outcome
    // reports failure.
    class MyVideo extends Thread {
        @Override
        public void run() {
            try {
                // 路由字符串
                String file_id = "/FdfsHttp/fdfs_uploadFile.action";
                // 格林威治时间,单位秒
                int ts = (int) (System.currentTimeMillis() / 1000);
                // 计算token
                String token = ProtoCommon.getToken(file_id, ts);
                Map<String, String> map = new HashMap<>();// 上传视频地址
                map.put("name", "video");
                map.put("mimeType", "video/mp4");
                map.put("token", token);
                map.put("ts", String.valueOf(ts));
                String Result = HttpUtils.FileParameterPost(DDWXUrl.uploading_vodia, mVecordFile.getAbsolutePath(), map);
                if (Result != null) {
                    info = GsonUtils.getInstance().analysis(Result, VideoData.class);
                    if (info != null) {
                        if ("1".equals(info.getCode())) {
                            isVideo = true;
                            control();
                        } else {
                            uploadingVideoErrer();
                        }
                    } else {
                        uploadingVideoErrer();
                    }
                } else {
                    uploadingVideoErrer();
                }

            } catch (Exception e) {
                uploadingVideoErrer();
                e.printStackTrace();
            }
        }
    }

    private Myicon myicon;
    private MyVideo myVodia;

    // Takes a frame from the video with getFrameAtTime(), keeps a local image copy for the page,
    // and posts the bitmap bytes. A reply with ret true sets isIcon and calls control.
    class Myicon extends Thread {

        @Override
        public void run() {
            try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(mVecordFile.getAbsolutePath());
                Bitmap bitmap = media.getFrameAtTime();
                saveImage = ZoomImage.getInstance().saveImage(bitmap);
                bmTobies = ZoomImage.getInstance().bmToby(bitmap);
                String Result = HttpUtils.URLConnectionPostByte(DDWXUrl.uploading_icon, bmTobies);
                if (Result != null) {
                    photoInfo = GsonUtils.getInstance().analysis(Result, PhotoInfo.class);
                    if (photoInfo != null) {
                        if (photoInfo.isRet()) {
                            isIcon = true;
                            control();
                        } else {
                            uploadingVideoErrer();
                        }
                    } else {
                        uploadingVideoErrer();
                    }
                } else {
                    uploadingVideoErrer();
                }
            } catch (Exception e) {
                uploadingVideoErrer();
            }
        }

    }

    // Runs on the failing upload thread and passes the failure to the handler, which reports it to
    // the page. It says nothing if this thread was already interrupted.
    private void uploadingVideoErrer() {
        if (Thread.currentThread().isInterrupted()) { // an upload closed by colseThread
            return;
        }
        Message msg = Message.obtain();
        msg.what = CommonConstantUtils.SEND_VOICE_NO_SUCCEED;
        msg.obj = "上传视频失败";
        handler.sendMessage(msg);
    }

    // Called by each thread after its own success. Whichever thread finishes second sees both
    // flags set and posts the success message.
    public void control() {
        if (isVideo && isIcon && !Thread.currentThread().isInterrupted()) {
            handler.sendEmptyMessage(CommonConstantUtils.SEND_VOICE_SUCCEED);
        }
    }

    // Teardown order: client disconnect, database, EventBus, the "isSave" marker, push,
    // dataPackaging, upload threads, the connection, then every registered activity. All steps
    // share one try, so an exception skips the remaining steps, while super.onDestroy still runs.
    @Override
    protected void onDestroy() {
        try {
            if (MyApplication.client != null) {
                MyApplication.client.disconnect();
            }
            SqltUtils.getIntancet().close();// 关闭数据库
            EventBus.getDefault().unregister(this);
            SPUtils.put(getApplicationContext(), "isSave", "");
            dataPackaging.stopMpush();
            dataPackaging.close(getApplicationContext());
            dataPackaging.colseThread(myicon, myVodia);
            SPUtils.put(getApplicationContext(), "isSave", "");
            if (instance != null) {
                instance.onDestroy();
            }
            if (MyApplication.getIntance() != null) {
                MyApplication.getIntance().removeALLActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // The provider of the last ShotSmallVideo or Push event. SendH5 writes to it, so it is null
    // until one of those events has arrived.
    private WebViewProvider webView;

    private void bindSomething() {
        // Opens the store if needed before rebuilding the connection. The last argument is false
        // for a school change and true for a login.
        addHtml5EventListener(new Html5EventListener("ChangeSchoolUserModelData") {

            @Override
            public void onReceive(WebViewProvider wvProvider, Object data) {

                if (recentlyMsg == null) {
                    recentlyMsg = SqltUtils.getIntancet().initRecentlyMsg(getApplicationContext());
                }
                instance = dataPackaging.UserModelData(LoginActivity.this, instance, data.toString(), LoginActivity.this, mpushData, false);
            }
        });
        addHtml5EventListener(new Html5EventListener("LoginUserModelData") {

            @Override
            public void onReceive(WebViewProvider wvProvider, Object data) {
                // 登陆数据
                instance = dataPackaging.UserModelData(LoginActivity.this, instance, data.toString(), LoginActivity.this, mpushData, true);
                // For a login, the store is opened after the connection is built, and the unread
                // count is then sent right away.
                if (recentlyMsg == null) {
                    recentlyMsg = SqltUtils.getIntancet().initRecentlyMsg(getApplicationContext());
                }
                statisticsMessageNumber();
            }
        });
        // Closes the database, drops the store, stops push and destroys the connection, so a
        // following login starts fresh.
        addHtml5EventListener(new Html5EventListener("Logout") {

            @Override
            public void onReceive(WebViewProvider wvProvider, Object extra) {
                SqltUtils.getIntancet().close();
                recentlyMsg = null; // the next user's counts go to that user's database
                dataPackaging.stopMpush();
                dataPackaging.close(LoginActivity.this);
                if (instance != null) {
                    instance.onDestroy();
                    instance = null;
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("SystemSettings") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                // Stores the page's three alert switches. "Chat_Voice" is later compared with
                // "Yes" in notifi_Data.
                NotificationAlerts analysis = GsonUtils.getInstance().analysis(extra.toString(), NotificationAlerts.class);
                SPUtils.put(getApplicationContext(), "Chat_Voice", analysis.getIsReceiveMessageAlerts());
                SPUtils.put(getApplicationContext(), "Notification_Voice", analysis.getIsNotificationAlerts());
                SPUtils.put(getApplicationContext(), "ReceiveNotification", analysis.getIsReceiveNotification());
            }
        });
        addHtml5EventListener(new Html5EventListener("PushWebVC") {
            @Override
            public void onReceive(WebViewProvider provider, Object data) {
                // Passes the raw event payload as the "children" extra.
                Intent intent = new Intent(LoginActivity.this, ChildrenActivity.class);
                intent.putExtra("children", data.toString());
                startActivity(intent);
            }
        });
        addHtml5EventListener(new Html5EventListener("ShotSmallVideo") {

            @Override
            public void onReceive(WebViewProvider provider, Object extra) {
                // Remembers the provider so the upload result can reach this page. The recorder's
                // outcome is read in onRestart.
                webView = provider;
                Intent intent = new Intent(LoginActivity.this, ShotSmallVideoVC.class);
                startActivity(intent);
            }
        });
        addHtml5EventListener(new Html5EventListener("Push") {
            @Override
            public void onReceive(WebViewProvider provider, Object data) {
                webView = provider;
                // The payload is compared as a string. Values other than the three handled names
                // do nothing, but webView is still updated.
                if (data.equals("monitorVC")) {
                    // 播放列表
                    Intent intent = new Intent(LoginActivity.this, PlayListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.play_fade, R.anim.play_hold); // 跳转的动画效果
                } else if (data.equals("ChatVC")) {
                    // 消息列表
                    Intent intent = new Intent(LoginActivity.this, MessageActivity.class);
                    startActivity(intent);
                } else if ("SchoolBusAttendanceVC".equals(data)) { // 校车考勤
                    Intent intent = new Intent(LoginActivity.this, BusAndChildrenActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold); // 跳转的动画效果
                }
            }
        });
    }

    // Calls the page function getVideoSrc with the JSON inline. For example, {"success":0} becomes
    // "javascript:getVideoSrc({"success":0})". Android 4.4 and later use evaluateJavascript; older
    // versions load it as a javascript: URL.
    private void SendH5(JSONObject jo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// android 4.4+；
            webView.evaluateJavascript("javascript:getVideoSrc(" + jo.toString() + ")");
        } else {
            webView.loadUrl("javascript:getVideoSrc(" + jo.toString() + ")");
        }
    }

    private TextView schedule;
    private TextView login_but;
    private ProgressBar progressbar1;
    private AlertDialog loadDialog;

    // Starts the APK download on a worker thread that reports to handler. It then shows a dialog
    // that cannot be cancelled, with a bar, a percentage and an install button. The views are kept
    // in fields so the handler's progress case can update them.
    public void showload() {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Download.loadFile(analysis.getAppPath(), handler);
                }
            };
            ThreadHelper.getInstance().addThread(runnable);
            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.loaddialog, null);
            schedule = (TextView) layout.findViewById(R.id.schedule);
            login_but = (TextView) layout.findViewById(R.id.login_but);
            progressbar1 = (ProgressBar) layout.findViewById(R.id.progressbar1);
            AlertDialog.Builder my_builder = new AlertDialog.Builder(LoginActivity.this);
            my_builder.setCancelable(false);
            my_builder.setView(layout);
            login_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(CommonConstantUtils.INFORM_TALL);
                }
            });
            loadDialog = my_builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the server's update text, or a default question when it is empty. Download opens
    // showload. Declining finishes the activity if isForce is set or the server's force value is
    // 1; otherwise the dialog simply closes. It is also shown again after a failed download.
    public void showwdialog() {
        try {
            if (analysis != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setCancelable(false);
                builder.setTitle("检查更新！");
                if (analysis.getContent() == null || analysis.getContent().isEmpty()) {
                    builder.setMessage("是否下载更新");
                } else {
                    builder.setMessage(analysis.getContent());
                }
                builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showload(); // 显示下载
                            }
                        })
                        .setNegativeButton("以后再说",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (isForce) {
                                            // 退出软件
                                            LoginActivity.this.finish();
                                        } else {
                                            if (analysis.getForce() == 1) {// 1退出
                                                LoginActivity.this.finish();
                                            }
                                        }
                                    }
                                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Last reported download percentage.
    private int pregress_cont;

    // Created as a field while the activity is built on the main thread, so every case runs on the
    // UI thread. Worker threads reach dialogs and the WebView only by posting here.
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CommonConstantUtils.HAVE_NEW_VERSIONS: // 显示更新
                    showwdialog();
                    break;
                case CommonConstantUtils.BE_BEING_DOWNLOAD: // 进度条显示
                    // arg1 carries the percentage. A value of 42 sets the bar to 42 and the text
                    // to "42%".
                    pregress_cont = msg.arg1;
                    progressbar1.setProgress(pregress_cont);
                    schedule.setText(pregress_cont + "%");
                    break;
                case CommonConstantUtils.INFORM_TALL: // 安装界面
                    // Makes the install button visible and opens the package installer for
                    // Teacher.apk in the app's external files folder.
                    login_but.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(null), "Teacher.apk")), "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case 21: // 下载失败: the update can be tried again or put off
                    loadDialog.dismiss();
                    showwdialog();
                    break;
                // Dismisses only while the screen is resumed, as tracked by cachePopup.
                case CommonConstantUtils.CANCEL_DELETE: // 关闭对话框
                    try {
                        if (dialog != null && dialog.isShowing() && cachePopup) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CommonConstantUtils.CONFIM_DELETE: // 清除缓存
                    try {
                        // Deletes the whole cache folder on external storage, then closes the
                        // dialog.
                        File file = new File(Environment.getExternalStorageDirectory(), "DDWX");
                        if (file.exists()) {
                            FileUtils.deleteFiles(file);
                        }
                        if (dialog != null && dialog.isShowing() && cachePopup) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CommonConstantUtils.SEND_VOICE_SUCCEED:// 小视频上传成功Send H5
                    try {
                        // Sends {"success":1,"videoInfo":{...}} to the page. thumbnailServerPath
                        // is the icon upload URL followed by the returned md5. Both upload threads
                        // are then stopped.
                        JSONObject jo = new JSONObject();
                        jo.put("success", 1);
                        JSONObject nsubObject = new JSONObject();
                        nsubObject.put("group", info.getGroupName());
                        nsubObject.put("fileName", info.getFileName());
                        nsubObject.put("thumbnailServerPath", DDWXUrl.uploading_icon + photoInfo.getInfo().getMd5());
                        nsubObject.put("thumbnailLocalPath", saveImage.getAbsolutePath());
                        nsubObject.put("videoLocalPath", mVecordFile.getAbsolutePath());
                        jo.put("videoInfo", nsubObject);
                        SendH5(jo);
                        dataPackaging.colseThread(myicon, myVodia);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CommonConstantUtils.SEND_VOICE_NO_SUCCEED:// 小视频上传失败Send H5
                    try {
                        // Sends {"success":0}. colseThread runs only when both thread objects
                        // exist.
                        JSONObject jon = new JSONObject();
                        jon.put("success", 0);
                        SendH5(jon);
                        if (myicon != null && myVodia != null) {
                            dataPackaging.colseThread(myicon, myVodia);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CommonConstantUtils.CANCEL_SEND_VOICE:// 取消录制
                    try {
                        // Sends {"success":2} with a short cancellation text, so the page can tell
                        // a cancellation apart from a failure.
                        JSONObject json2 = new JSONObject();
                        json2.put("success", 2);
                        json2.put("info", "取消录制小视频");
                        SendH5(json2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 本应用进程在前台时返回true
    public boolean isForeground() {
        // Looks for a running process named like this package with foreground importance. A null
        // process list counts as background.
        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String pkg = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(pkg) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                    break;
                }
            }
        }
        return foreground;
    }
}
