/*
 * A splash screen that shows an ad image with a skip countdown and then opens LoginActivity.
 * loadData uses the ad JSON cached in MyApplication.welcomeData. Otherwise it requests the JSON
 * with the saved "Token" from onCreate, and with no token or an empty reply only the countdown
 * runs. init parses the JSON and sets the countdown length and whether a remote image is loaded.
 * countDown makes a timer send a message every second to handler, which updates the skip label and
 * opens login when time reaches 0. Tapping the image opens the ad URL in the WebView, and tapping
 * the label or pressing back skips to login.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.Advertisement_Icon;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这是application首次加载的页面，主要用于请求服务器获取初始界面的广告图
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WelcomeActivity";
    private ImageView welcome_icon;
    private WebView welcome_wv;
    private TextView welcome_time;
    // Seconds shown on the skip label. It starts at 3 and is replaced by the ad's transition value
    // when the state is 1.
    private int time = 3;
    private Timer timer;
    private TimerTask task;
    private Advertisement_Icon welcomeData;

    // Created on the UI thread as a field of the activity, so handleMessage can change views; the
    // TimerTask only posts messages from the timer thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current value and then decrements it. With time 3, the ticks at
            // 0.5s, 1.5s and 2.5s show 3, 2 and 1, and the tick at 3.5s opens login.
            if (time == 0) {
                Intents();
            } else {
                welcome_time.setText("跳过" + time + "s");
                time--;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initview();
        loadData();

    }

    /**
     * [方法描述]： 加载广告图片数据
     */
    private void loadData() {
        // A cached non-empty response skips the network request.
        if (MyApplication.welcomeData != null && !MyApplication.welcomeData.isEmpty()) {
            init(MyApplication.welcomeData);
        } else {
            String token = (String) SPUtils.get(this, "Token", "");
            if (!"".equals(token)) {
                // The request URL is DDWXUrl.app_url followed by "ad/ad", sent with the saved
                // token.
                String welcome = HttpUtils.welcomeData(DDWXUrl.app_url + "ad/ad", token);
                if (welcome != null && !welcome.isEmpty()) {
                    init(welcome);
                } else {
                    countDown();
                }
            } else {
                countDown();
            }
        }
    }

    /**
     * [方法描述]：解析数据，展示数据
     */
    private void init(String data) {
        welcomeData = GsonUtils.getInstance().analysis(data, Advertisement_Icon.class);
        // State 1 takes the countdown length from the ad. Only type 0 shows the image; other types
        // keep the bundled image, and both count down.
        if (welcomeData.getState() == 1) {
            time = welcomeData.getAd().getTransition();
            if (welcomeData.getAd().getType() == 0) {
                initdata();
            } else {
                countDown();
            }
        } else {
            // Any state other than 1 uses the bundled welcome image with the default 3-second
            // count.
            welcome_icon.setImageResource(R.drawable.welcome_icon);
            countDown();
        }
    }

    @Override
    protected void onResume() {
        Listener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown whenever the page is covered or finishing. Only the loading paths
        // start the countdown, so it is not restarted on resume.
        cancel_Task();
    }

    /**
     * 关闭计时器
     */
    private void cancel_Task() {
        // Cancels the task and the timer, then nulls both, so a second call does nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * [方法描述]：初始展示数据
     */
    private void initdata() {
        // Loads the ad's resource URL into the image view; the countdown starts right away without
        // waiting for the image.
        ImageLoader.getInstance().displayImage(welcomeData.getAd().getResource(), welcome_icon, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                ImageLoader.getInstance().displayImage("", welcome_icon);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }

        });
        countDown();

    }

    /**
     * Activity定时器方法
     */
    private void countDown() {
        welcome_time.setVisibility(View.VISIBLE);
        // A new Timer per call. The first tick comes after 500 ms, then one every 1000 ms, until
        // cancel_Task runs.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(task, 500, 1000);// 倒计时定时器
    }

    /**
     * [方法描述]：页面跳转
     */
    private void Intents() {
        try {
            // Opens login and closes the splash; an exception is printed and the page stays open.
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * [方法描述]：点击监听
     */
    private void Listener() {
        welcome_time.setOnClickListener(this);
        welcome_icon.setOnClickListener(this);
    }

    /**
     * [方法描述]：控件初始化
     */
    private void initview() {
        welcome_wv = (WebView) findViewById(R.id.welcome_wv);
        welcome_time = (TextView) findViewById(R.id.welcome_time);
        welcome_icon = (ImageView) findViewById(R.id.welcome_icon);

    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back skips to login instead of leaving the app.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intents();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_icon:
                try {
                    // Only an ad with a non-empty URL reacts to a tap. The WebView replaces the
                    // image and label, and the countdown stops, so the page stays on the ad
                    // instead of moving to login.
                    if (welcomeData != null && welcomeData.getAd() != null) {
                        if (welcomeData.getAd().getUrl() != null && !welcomeData.getAd().getUrl().isEmpty()) {
                            welcome_wv.setVisibility(View.VISIBLE);
                            welcome_icon.setVisibility(View.GONE);
                            welcome_time.setVisibility(View.GONE);
                            cancel_Task();
                            WebSettings settings = welcome_wv.getSettings();
                            settings.setJavaScriptEnabled(true);// 设置JS
                            settings.setLoadWithOverviewMode(true);// 设置webview自适应屏幕大小
                            settings.setSupportZoom(true);// 设置出现缩放工具
                            settings.setDomStorageEnabled(true);
                            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
                            settings.setAllowFileAccess(true);
                            settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
                            settings.setSupportMultipleWindows(true);
                            settings.setBlockNetworkImage(false);// 解决图片不显示
                            welcome_wv.setVerticalScrollBarEnabled(true);
                            welcome_wv.setHorizontalScrollBarEnabled(true);
                            welcome_wv.loadUrl(welcomeData.getAd().getUrl());
                            // Set after loadUrl. It loads every followed link in this same WebView
                            // and returns true, so no outside browser opens.
                            welcome_wv.setWebViewClient(new WebViewClient() {

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }

                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.welcome_time:
                Intents();
                break;

            default:
                break;
        }
    }
}
