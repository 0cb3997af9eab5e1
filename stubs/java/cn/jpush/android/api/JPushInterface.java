package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK (its push service can't be had here): registration and alias calls return
 * normally. A notification-opened broadcast (action cn.jpush.android.intent.NOTIFICATION_OPENED) reaches the
 * app's JGPushReceiver directly.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, int sequence, String alias) {
	}
}
