package com.misanix.teacher.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.misanix.teacher.utils.SPUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaoMiReceiver extends PushMessageReceiver {

	/**
	 * Every callback stores its Context here so that noSuccess can use it later.
	 */
	private Context context;
	
	/**
	 * Counts alias retries. noSuccess stops sending them once this reaches 3.
	 */
	private static int sendAccount=0;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		this.context=context;
	}

	@SuppressLint("NewApi")
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		this.context=context;
		try {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.misanix.teacher");
		context.startActivity(intent);
		}catch(Exception e) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.misanix.teacher");
			context.startActivity(intent);
			Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		this.context=context;
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		this.context=context;
		String command = message.getCommand();
		if ("register".equals(command)) {
		} else if ("set-alias".equals(command)) {
			// Any non-zero result code for set-alias triggers another attempt.
			if (message.getResultCode() != 0) {
				noSuccess(sendAccount);
			} 
		} else if ("unset-alias".equals(command)) {
		} else if ("set-account".equals(command)) {
		} else if ("unset-account".equals(command)) {
		} else if ("subscribe-topic".equals(command)) {
		} else if ("unsubscibe-topic".equals(command)) {
		} else if ("accept-time".equals(command)) {
		} 
	}
	
	public void noSuccess(int number) {
		// With sendAccount at 0, 1 and 2 a retry is sent; at 3 nothing is sent, so there are at
		// most three retries.
		if(number<3) {
			// The alias is the ChatUserId stored in SPUtils, or an empty string if none was saved.
			String ChatUserId=(String) SPUtils.get(context, "ChatUserId", "");
			MiPushClient.setAlias(context, ChatUserId, null);
			sendAccount++;
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		this.context=context;
		
	}
	
	}
