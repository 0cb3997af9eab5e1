package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the MiPush SDK's logger interface, which the app implements to take the SDK's log output.
 */
public interface LoggerInterface {

	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
