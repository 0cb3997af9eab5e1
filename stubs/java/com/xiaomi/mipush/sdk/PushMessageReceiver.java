package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MiPush SDK's receiver base class: turns a broadcast into the callbacks the app's receiver
 * overrides. The broadcasts (actions as in the manifest):
 * <ul>
 * <li>any of them with a String extra "command" (e.g. "register", "set-alias") and a long extra "resultCode"
 * (0 = success): onCommandResult, preceded by onReceiveRegisterResult for "register";</li>
 * <li>com.xiaomi.mipush.MESSAGE_ARRIVED: onNotificationMessageArrived;</li>
 * <li>com.xiaomi.mipush.RECEIVE_MESSAGE with the boolean extra "clicked" true: onNotificationMessageClicked,
 * otherwise onReceivePassThroughMessage.</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		if (command != null) {
			MiPushCommandMessage message = new MiPushCommandMessage(command, intent.getLongExtra("resultCode", 0));
			if ("register".equals(command)) {
				onReceiveRegisterResult(context, message);
			}
			onCommandResult(context, message);
		} else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, new MiPushMessage());
		} else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			if (intent.getBooleanExtra("clicked", false)) {
				onNotificationMessageClicked(context, new MiPushMessage());
			} else {
				onReceivePassThroughMessage(context, new MiPushMessage());
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
