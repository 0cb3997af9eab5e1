package com.misanix.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JGPushReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// Only a notification-opened broadcast brings up the app's launch activity. If that
			// throws, the catch block tries the same launch once more.
			if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
				Intent intents = context.getPackageManager().getLaunchIntentForPackage("com.misanix.teacher");
				context.startActivity(intents);
			}
		} catch (Exception e) {
			Intent intents = context.getPackageManager().getLaunchIntentForPackage("com.misanix.teacher");
			context.startActivity(intents);
		}
	}
}
