/*
 * Process-wide Application object that, in onCreate, starts the APICloud runtime and HTTP client,
 * Bugly crash reporting and the image loader, registers NetReceiver for connectivity broadcasts,
 * then starts one push service chosen by phone model and loads welcomeData when a Token is stored.
 * Other code reads the shared static fields and reaches this object through getIntance, which
 * returns null until onCreate has run. Activities passed to addActivity can later be finished by
 * removeActivity or removeALLActivity. On the Huawei path, connect() in initPush leads to
 * onConnected, which fetches the push token on a worker thread.
 */
package com.misanix.teacher.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.misanix.teacher.bean.UserData;
import com.misanix.teacher.receiver.NetReceiver;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.PhoneModelUtils;
import com.misanix.teacher.utils.SPUtils;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.meizu.cloud.pushsdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.uzmap.pkg.openapi.APICloud;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Application
 */

public class MyApplication extends MultiDexApplication
        implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    public static ArrayList<UserData.SchoolList> school_list;
    // 华为推送
    public static HuaweiApiClient client;
    /**
     * Filled by initPush from PhoneModelUtils.phoneModel(); its value chooses the push branch, and
     * it reads 0 until onCreate runs.
     */
    public static int phome_model = 0;
    public static NotificationManager notificationManager;
    /**
     * Stays null unless initData finds a non-empty stored Token; then it holds what
     * HttpUtils.welcomeData returned.
     */
    public static String welcomeData = null;
    /**
     * Created in onCreate, so addActivity and both remove methods assume onCreate has already run.
     */
    private List<Activity> oList;// UI集合
    private static MyApplication myApplication;
    //魅族推送
    public static String Mz_ID = "YOUR_MEIZU_APP_ID";
    public static String Mz_KEY = "YOUR_MEIZU_APP_KEY";
    //小米推送
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static final String TAG = "MyApplication";

    public static MyApplication getIntance() {  //获取唯一的MyApplication实例
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getIntance already returns this object during the initialization
        // calls that follow.
        myApplication = this;
        APICloud.initialize(getApplicationContext());
        APICloudHttpClient.createInstance(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // ImageLoader must be initialized before any load or display call, so it is done here once
        // with the default configuration.
        ImageLoader.getInstance().init(config);
        oList = new ArrayList<Activity>();
        // 网络变化通知聊天界面(NetEvent)
        registerReceiver(new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        initPush();
        initData();

    }

    /**
     * SPUtils.get returns the given default "" when no Token is saved; then no request is made and
     * welcomeData stays null.
     */
    private void initData() {
        String token = (String) SPUtils.get(MyApplication.this, "Token", "");
        if (!"".equals(token)) {
            welcomeData = HttpUtils.welcomeData(DDWXUrl.app_url + "ad/ad", token);
        }
    }

    /**
     * At most one service starts per model code: JPush, the Huawei API client, Xiaomi push or
     * Meizu push; any other code falls to default and starts none.
     */
    private void initPush() {
        phome_model = PhoneModelUtils.phoneModel();
        switch (phome_model) {
            case CommonConstantUtils.JiGuang:
                //推送碎片开启log，默认是关闭的
                JPushInterface.setDebugMode(true);
                //初始化极光推送
                JPushInterface.init(MyApplication.this);

                break;
            // This object is registered as both connection and failure listener, so the connect()
            // call below ends in onConnected or onConnectionFailed.
            case CommonConstantUtils.HuaWei:
                //华为推送
                client = new HuaweiApiClient.Builder(this)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                client.connect();
                break;
            case CommonConstantUtils.XiMi:

                //小米推送
                if (shouldInit()) {
                    // shouldInit limits registration to the main process, because an Application's
                    // onCreate runs again in every process the app starts.
                    MiPushClient.registerPush(this, APP_ID, APP_KEY);
                }
                // The logger is installed whether or not registration ran, and its three methods
                // ignore all input, so the Xiaomi SDK's log output is dropped.
                LoggerInterface newLogger = new LoggerInterface() {

                    @Override
                    public void setTag(String tag) {
                        // ignore
                    }

                    @Override
                    public void log(String content, Throwable t) {

                    }

                    @Override
                    public void log(String content) {

                    }
                };
                Logger.setLogger(this, newLogger);

                break;
            case CommonConstantUtils.MeiZu:
                //魅族推送
                PushManager.register(this, Mz_ID, Mz_KEY);
                break;
            default:
                break;

        }
    }

    public MyApplication getSelf() {
        return this;
    }

    /**
     * 判断当前是否运行在主进程中
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // True only when an entry has this process's pid and a name equal to the package name; a
        // null or empty process list gives false, and Xiaomi registration is then skipped.
        if (processInfos != null && processInfos.size() != 0) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity oActivity) {

        // The contains check keeps each activity at most once, so one removeActivity call takes it
        // fully out of the list.
        if (!oList.contains(oActivity)) {
            oList.add(oActivity);
        }
    }

    /**
     * 删除ALLActivity
     */
    public void removeALLActivity() {
        // 通过循环，把集合中的所有Activity销毁
        for (Activity oActivity : oList) {
            oActivity.finish();
        }
    }

    /**
     * 删除Activity
     */
    public void removeActivity(Activity oActivity) {
        if (oList.contains(oActivity)) {
            oList.remove(oActivity);
            oActivity.finish();
        }
    }

    @Override
    public void onConnected() {
        // When the client reports it is not connected, it connects again instead of asking for a
        // token.
        if (!client.isConnected()){
            client.connect();
        }
        else{
        // The token request runs on its own thread because await() waits for the result and would
        // otherwise hold up the callback's thread.
        new Thread() {
            @Override
            public void run() {
                PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
                TokenResult result = tokenResult.await();
                if (result.getTokenRes().getRetCode() == 0) {

                }
            }
        }.start();}
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
