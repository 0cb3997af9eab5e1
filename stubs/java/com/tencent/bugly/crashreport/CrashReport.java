package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash reporter (its reporting servers can't be had here): the calls the app makes
 * return normally and report nothing.
 */
public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}

	public static void setUserId(Context context, String userId) {
	}

	public static void putUserData(Context context, String key, String value) {
	}
}
