package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WEB页面：显示startUrl指定的网页（消息中心的评论列表）
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewProviderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// R has no layout of this screen's own, so the WebView is the whole content.
		WebView webView = new WebView(this);
		setContentView(webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持JavaScript脚本
		webSettings.setDomStorageEnabled(true);
		// 页面里的链接在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("startUrl"));
	}
}
