/*
 * Shows a contact's profile, read from a ChatPutExtra passed in the intent under "putExtra", and
 * offers chat and phone actions. onCreate binds the views, reads the extra and fills in the
 * avatar, role label and name. onStart builds a popup the first time, and onResume attaches click
 * listeners, including one on the popup's image. The send button removes the existing ChatActivity
 * through the application and opens a new one with the same extra. The phone button starts a
 * direct call to the stored number.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ChatPutExtra;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 
 * 用户信息页面
*/
@SuppressLint("InflateParams")
public class UserDataActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "UserDataActivity";
	private ImageView pop_title_iv;
	private View view_pop;
	private PopupWindow pop;
	private ImageView compile_back;
	private Button user_mobile;
	private Button user_send;
	private TextView user_name;
	private ImageView user_ic;
	private TextView user_label;
	private ChatPutExtra put;
	/**
	 * Guards initpop, so the popup is built on the first onStart only and reused on later starts.
	 */
	boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_data);
		initview();
		initialize();

	}

	/**
	 * [方法描述]：初始化数据
	 */
	private void initialize() {
		put =(ChatPutExtra) getIntent().getSerializableExtra("putExtra");
		Log.e(TAG, put.toString());
		setData();

	}
	/**
	 * [功能说明]：初始化控件
	 */
	private void initview() {
		compile_back = (ImageView) findViewById(R.id.compile_back);
		user_mobile = (Button) findViewById(R.id.user_mobile);
		user_send = (Button) findViewById(R.id.user_send);
		user_name = (TextView) findViewById(R.id.user_name);
		user_ic = (ImageView) findViewById(R.id.user_ic);
		user_label = (TextView) findViewById(R.id.user_label);
		
	}
	
	@Override
	protected void onStart() {
		// initpop runs in onStart, before onResume, so pop_title_iv exists when listener()
		// attaches to it.
		initpop();
		super.onStart();
	}
	
	/**
	 * [功能说明]：初始化弹出框控件
	 */
	private void initpop() {
		if (!isShow) {//只初始化一次
			isShow=true;
			view_pop = LayoutInflater.from(UserDataActivity.this).inflate(R.layout.pop_title, null);
			pop = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setOutsideTouchable(true);//允许在外面触屏
			pop.setBackgroundDrawable(new ColorDrawable(0x50FF00FF));
			pop_title_iv = (ImageView) view_pop.findViewById(R.id.pop_title_iv);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		listener();
	}
	/**
	 * [功能说明]：点击事件监听
	 */
	private void listener() {
		// Filled by initpop during onStart; onStart always runs before onResume, so this view is
		// non-null here.
		pop_title_iv.setOnClickListener(this);
		compile_back.setOnClickListener(this);
		user_mobile.setOnClickListener(this);
		user_send.setOnClickListener(this);
	}
	
	/**
	 * [功能说明]：设置数据显示
	 */
	private void setData() {
		if (put != null) {
			if (put.getLocality()!=null&&!"加载失败".equals(put.getLocality())) {
				ImageLoader.getInstance().displayImage("file:///"+put.getLocality(), user_ic);
			}else if (put.getIcon()!=null) {
				
					ImageLoader.getInstance().displayImage(put.getIcon(), user_ic);
			}
			// Type codes map to labels: 1 or 3 gives teacher, 2 or 4 gives principal, and 0 gives
			// parent. Any other code leaves the label text from the layout.
			if (put.getType()==3||put.getType()==1) {
				user_label.setText("老师");
			}else if (put.getType()==4||put.getType()==2) {
				user_label.setText("园长");
			}else if (put.getType()==0) {
				user_label.setText("家长");
			}
			user_name.setText(put.getName());
		}
		
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.compile_back:
			finish();
			break;
		case R.id.user_send://消息发送
			try {
				// Removes the static ChatActivity.chatActivity from the application's activity
				// tracking and then starts a new chat with this page's extra. Any exception just
				// closes this page.
				MyApplication.getIntance().removeActivity(ChatActivity.chatActivity);
				Intent intent = new Intent(UserDataActivity.this,ChatActivity.class);
				intent.putExtra("putExtra", put);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				finish();
			}
		
			break;
		case R.id.user_mobile://拨打电话
		   try {
			   // ACTION_CALL dials without the dialer's confirmation and needs the call-phone
			   // permission. A failure to start it is caught and shown as the failure toast.
			   if (put.getPhone()!=null) {
				   Intent intents = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + put.getPhone());
					intents.setData(data);
					startActivity(intents);
				}else{
					Toast.makeText(UserDataActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
				}
		   }catch (Exception e) {
			Toast.makeText(UserDataActivity.this, "拨打电话失败", Toast.LENGTH_SHORT).show();
		}
			break;
	
		case R.id.pop_title_iv:
			// Tapping the popup's image closes the popup.
			pop.dismiss();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
        if(KeyEvent.KEYCODE_BACK == keyCode) { 
        	finish();
        	flag = true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
