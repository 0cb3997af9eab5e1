package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for the Meizu push SDK (its push service can't be had here): registration returns normally.
 */
public class PushManager {

	public static void register(Context context, String appId, String appKey) {
	}
}
