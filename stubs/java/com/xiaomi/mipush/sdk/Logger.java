package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the MiPush SDK's logger hook: keeps the app's logger, which this stand-in's MiPushClient writes to.
 */
public class Logger {
	private static volatile LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}

	static void log(String content) {
		LoggerInterface l = logger;
		if (l != null) {
			l.log(content);
		}
	}
}
