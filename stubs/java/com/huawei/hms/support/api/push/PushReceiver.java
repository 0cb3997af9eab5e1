package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the HMS 2.x push receiver base class: turns a broadcast into the callbacks the app's receiver
 * overrides, each given the broadcast's extras as the Bundle. The broadcasts (actions as in the manifest):
 * <ul>
 * <li>com.huawei.android.push.intent.REGISTRATION, String extra "device_token": onToken;</li>
 * <li>com.huawei.android.push.intent.RECEIVE, byte[] extra "msg_data": onPushMsg;</li>
 * <li>com.huawei.android.push.intent.CLICK, String extra "event" (an Event name, default NOTIFICATION_OPENED):
 * onEvent (the app's receiver reads the int extra "pushNotifyId" and the String extra "pushMsg");</li>
 * <li>com.huawei.intent.action.PUSH_STATE, boolean extra "push_state": onPushState.</li>
 * </ul>
 */
public abstract class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
	public static final String EXTRA_TOKEN = "device_token";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String token = intent.getStringExtra(EXTRA_TOKEN);
			onToken(context, token != null ? token : "", extras);
		} else if (ACTION_RECEIVE.equals(action)) {
			byte[] msg = intent.getByteArrayExtra("msg_data");
			onPushMsg(context, msg != null ? msg : new byte[0], extras);
		} else if (ACTION_CLICK.equals(action)) {
			String event = intent.getStringExtra("event");
			onEvent(context, event != null ? Event.valueOf(event) : Event.NOTIFICATION_OPENED, extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, intent.getBooleanExtra("push_state", false));
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onPushState(Context context, boolean pushState) {
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
