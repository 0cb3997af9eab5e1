/*
 * Handles the server's login reply: parses it into UserData, saves the user's fields to shared
 * preferences, registers the push alias, binds the chat service and replaces the chat connection.
 * On a fresh login, close runs first so that stale values are reset and the current chat stream
 * index is saved under the old user's id before the new user's index is restored. uploadInfo,
 * called at the end, reports the device model, OS release and app version with the parsed token on
 * a background thread. The remaining methods stop the bound service's push, interrupt worker
 * threads and total the unread message count.
 */
package com.misanix.teacher.modeldata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.UserData;
import com.misanix.teacher.connector.LoginMessage;
import com.misanix.teacher.connector.MpushData;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.service.MyService;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.version_update.GetVersionCode;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Package: com.misanix.teacher.modeldata
 * Description:登陆数据的返回处理
 */
public class LoginDataPackaging {
    private static final String TAG = "LoginDataPackaging";
    /**
     * Parsed login reply. UserModelData sets it, and uploadInfo and the service callback read it
     * later. If uploadInfo is called before a reply has been parsed, it fails and only prints the
     * exception.
     */
    private UserData data;

    /**
     * 关于登陆数据的返回处理
     *
     * @param activity  上下文
     * @param initData  当前的连接
     * @param mLogin    返回的数据
     * @param loginMessage   登陆推送数据的实体类
     * @param mMpush    推送数据的回调
     * @param mIsLogin  是否清除旧数据并重新建立连接
     * @return 当前的连接
     */
    public Connect UserModelData(final Context activity, Connect initData, String mLogin,
                                LoginMessage loginMessage, MpushData mMpush, boolean mIsLogin) {
        // Any exception, from parsing through the push calls and the picture download, is only
        // printed. The steps after the failure are skipped, and whatever initData holds at that
        // point is returned.
        try {
            if (mIsLogin) {
                close(activity);
            }
            // If parsing fails, nothing below is stored.
            data = GsonUtils.getInstance().analysis(mLogin, UserData.class);
            //学校的信息存储
            if (data.getSchoolList() != null) {
                MyApplication.school_list = data.getSchoolList();
            }
            //极光或小米的key或者是自己的标识
            if (data.getChatUserId() != null) {
                SPUtils.put(activity, "client", data.getChatUserId());
                SPUtils.put(activity, "ChatUserId", data.getChatUserId());
                // Push alias, service binding and the new connection are set up only on a fresh
                // login; a non-login call just refreshes the stored fields.
                if (mIsLogin) {
                    // The chat resumes from this user's own stream index, kept by close().
                    SPUtils.put(activity, "maxStreamIndex", SPUtils.get(activity, data.getChatUserId() + "maxStreamIndex", ""));
                    //chat的链接
                    if (MyApplication.phome_model == CommonConstantUtils.XiMi) {
                        // When DDWXUrl.Flage is 0 the alias gets a "dev_" prefix, so user 1001
                        // registers as "dev_1001"; otherwise the bare id is used.
                        if (DDWXUrl.Flage == 0) {
                            String client = "dev_" + data.getChatUserId();
                            MiPushClient.setAlias(activity, client, null);
                        } else {
                            String client = data.getChatUserId();
                            MiPushClient.setAlias(activity, client, null);
                        }
                    } else if (MyApplication.phome_model == CommonConstantUtils.JiGuang) {
                        if (DDWXUrl.Flage == 0) {
                            String client = "dev_" + data.getChatUserId();
                            // The id is also passed as the JPush sequence number, so a non-numeric
                            // id throws and the rest of the method is skipped.
                            JPushInterface.setAlias(activity, Integer.valueOf(data.getChatUserId()), client);
                        } else {
                            String client = data.getChatUserId();
                            JPushInterface.setAlias(activity, Integer.valueOf(data.getChatUserId()), client);
                        }
                    }
                    // The callback runs after binding completes, not during this method. It keeps
                    // the binder in myConnect and starts the service's connection for the user id
                    // read from data at that time.
                    connection = new ServiceConnection() {
                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            myConnect = (MyService.MyConnect) service;
                            myConnect.connect(activity, data.getChatUserId());
                            myConnect.Mpush(mMpush);
                        }
                    };
                    Intent intent = new Intent(activity, MyService.class);
                    activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    //停止旧的连接
                    if (initData != null) {
                        initData.stop();
                    }
                    // 初始化链接
                    initData = Connect.getInstance(activity).loginData(loginMessage);
                }
            }
            //名字
            if (data.getNick() != null) {
                SPUtils.put(activity, "Nick", data.getNick());
            }
            if (data.getSex() != null) {
                SPUtils.put(activity, "Sex", data.getSex());
            }

            if (data.getTeacherId() != null) {
                SPUtils.put(activity, "TeacherId", data.getTeacherId());
            }
            if (data.getToken() != null) {
                SPUtils.put(activity, "Token", data.getToken());
            }
            if (data.getSchoolId() != null) {
                SPUtils.put(activity, "schoolId", data.getSchoolId());
            }
            if (data.getType() != null) {
                SPUtils.put(activity, "user_type", data.getType());
            }
            if (data.getPhoneNum() != null) {
                CrashReport.setUserId(activity, data.getPhoneNum());
                CrashReport.putUserData(activity, "phone", data.getPhoneNum());
                SPUtils.put(activity, "PhoneNum", data.getPhoneNum());
            }
            if (data.getPicturePath() != null) {
                SPUtils.put(activity, "PicturePath", data.getPicturePath());
                // The icon is saved under the user's chat id plus "icon", and the value the
                // download returns is stored as UserPicture.
                String userPicture = HttpUtils.PictureDownload(data.getPicturePath(), data.getChatUserId() + "icon");
                SPUtils.put(activity, "UserPicture", userPicture);
            }
            // Runs on every call, login or not, after the fields above are saved.
            uploadInfo(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initData;
    }


    public void uploadInfo(Context mContext) {
        try {
            String versionName = GetVersionCode.getVersionName(mContext);
            final String url = DDWXUrl.app_url + DDWXUrl.uploadInfo;
            Get(url, data.getToken(), getSystemModel(), getSystemVersion(), versionName);
        } catch (Exception pointException) {
            pointException.printStackTrace();
        }
    }


    /**
     * Posts the four values as a URL-encoded form on a ThreadHelper worker. The response is not
     * read and errors are only printed, so the caller never learns the outcome.
     */
    public void Get(final String init_url, final String token, final String phoneModel, final String system, final String version) {
        ThreadHelper.getInstance().addThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(init_url);
                    List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
                    nameValues.add(new BasicNameValuePair("token", token));
                    nameValues.add(new BasicNameValuePair("phoneModel", phoneModel));
                    nameValues.add(new BasicNameValuePair("system", system));
                    nameValues.add(new BasicNameValuePair("version", version));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValues);
                    httpPost.setEntity(entity);
                    httpClient.execute(httpPost);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取移动设备版本号
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //获取移动设备型号
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Set by the service callback in UserModelData; null until the service has connected.
     */
    public MyService.MyConnect myConnect;
    public ServiceConnection connection;

    //断开连接
    public void stopMpush() {
        try {
            // Before the service connects there is nothing to stop, and any exception from stop is
            // ignored.
            if (myConnect != null) {
                myConnect.stop();
            }
        } catch (Exception e) {
        }
    }

    // 关闭所用的线程
    public void colseThread(Thread myicon, Thread myVodia) {
        // Null or already finished threads are skipped. An interrupted upload still runs to its
        // end, but reports nothing to the page.
        if (myicon != null && myicon.isAlive()) {
            myicon.interrupt();
        }
        if (myVodia != null && myVodia.isAlive()) {
            myVodia.interrupt();
        }
    }


    // 消息的数量
    public int messageNumber(Context context, RecentlyMsg select) {
        // Counts are stored per user by prefixing keys with the saved client id.
        String phone = (String) SPUtils.get(context, "client", "");
        int number = 0;
        int all_msg_like = (int) SPUtils.get(context, phone + "all_msg_like", 0);
        // Sums each record's number from select(0) and adds the stored like count. For example,
        // records with 2 and 3 plus a like count of 1 give 6, which is also saved as
        // all_msg_number. With no RecentlyMsg, only the like count is counted.
        if (select != null) {
            ArrayList<ShowData> mean = select.select(0);
            for (int i = 0; i < mean.size(); i++) {
                number = number + mean.get(i).getNumber();
            }
        }
        number = number + all_msg_like;
        SPUtils.put(context, phone + "all_msg_number", number);
        return number;
    }

    //关闭掉所有的信息
    public void close(Context context) {
        // Values are reset to "", not removed. Nick, Token and PhoneNum are not cleared here and
        // stay until overwritten. The chat's stream index is kept under the user's id.
        SPUtils.put(context, SPUtils.get(context, "client", "") + "maxStreamIndex", SPUtils.get(context, "maxStreamIndex", ""));
        SPUtils.put(context, "maxStreamIndex", "");
        SPUtils.put(context, "schoolId", "");
        SPUtils.put(context, "user_type", "");
        SPUtils.put(context, "Sex", "");
        SPUtils.put(context, "PicturePath", "");
        SPUtils.put(context, "Sign", "");
        SPUtils.put(context, "TeacherId", "");
        SPUtils.put(context, "UserPicture", "");
        SPUtils.put(context, "RealName", "");
        SPUtils.put(context, "client", "");
        SPUtils.put(context, "ChatUserId", "");
    }
}
