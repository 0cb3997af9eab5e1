/*
 * Shows a web page whose title and address arrive as JSON in the "children" extra. initialize
 * parses that JSON into a Children object with GsonUtils and sets the title. onStart then
 * configures the WebView and loads the page's URL, so it relies on initialize having filled
 * analysis first. A WebViewClient keeps every link inside this WebView, and the back arrow and
 * Back key finish the activity.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.Children;
import com.misanix.teacher.utils.GsonUtils;

/**WEB页面
 */
@SuppressLint("SetJavaScriptEnabled") public class ChildrenActivity extends BaseActivity implements View.OnClickListener{
	/******************** 组件 **********************/
	private WebView children_wb;//网络
	private TextView children_title;//标题
	private ImageView children_back;//回退键
	/******************** 数据 **********************/
	private Children analysis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children);
		initview();
		initialize();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initialize() {
		/******************** 传值 **********************/
		String stringExtra = getIntent().getStringExtra("children");
		if(stringExtra!=null){
			analysis = GsonUtils.getInstance().analysis(stringExtra, Children.class);
			if(analysis.getWebVCTitle()!=null)
				children_title.setText(analysis.getWebVCTitle());
		}
	}
	@Override
    protected void onStart() {
		// onStart runs after onCreate and again each time the activity comes back to the
		// foreground, so the settings are reapplied and the page reloaded on each start.
		setData();
        super.onStart();
    }
	private void setData() {
		WebSettings webSettings = children_wb.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持JavaScript脚本
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
		// responses.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(false);										//不允许访问本地文件  
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
	    webSettings.setUseWideViewPort(true);										//使用宽视口
	    webSettings.setSupportMultipleWindows(true); 
		webSettings.setBlockNetworkImage(false);									//不阻止加载网络图片
		children_wb.setVerticalScrollBarEnabled(true);  
		children_wb.setHorizontalScrollBarEnabled(true); 
		children_wb.loadUrl(analysis.getWebVCUrl());
		// Loading the URL into the same view and returning true keeps every navigation inside this
		// WebView instead of handing it to another app.
		children_wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	@Override
    protected void onResume() {
        Listener();
        super.onResume();
	}
	@Override
    protected void onPause() {
		super.onPause();
		if(children_wb!=null){
			// On every pause the WebView steps back one entry in its history.
			children_wb.goBack();
		}
	}
	
	private void Listener() {
		children_back.setOnClickListener(this);
	}
	
	private void initview() {
		children_wb = (WebView) findViewById(R.id.children_wb);
		children_title = (TextView) findViewById(R.id.children_title);
		children_back = (ImageView) findViewById(R.id.children_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.children_back://回退键
			finish();
			break;
		default:
			break;
		}
	}
}
