package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the MiPush client SDK (its push service can't be had here): registration and alias calls return
 * normally and are written to the app's logger. Command results reach the app's receiver as broadcasts (see
 * PushMessageReceiver).
 */
public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
		Logger.log("registerPush " + appId);
	}

	public static void setAlias(Context context, String alias, String category) {
		Logger.log("setAlias " + alias);
	}
}
