package com.mpush.util;

import android.util.Log;

/**
 * Stand-in for the com.mpush push client's logger: writes to the Android log under the tag "PushClient" while
 * enabled (ClientConfig.setLogEnabled).
 */
public class DefaultLogger {
	private static final String TAG = "PushClient";
	private volatile boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void d(String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}

	public void e(Throwable t, String message) {
		if (enabled) {
			Log.e(TAG, message, t);
		}
	}
}
