package com.mpush.api;

/**
 * Stand-in for the MPush client API (com.mpush): one push connection. The working client, and why it stands in
 * for the served one, are in com.mpush.client.PushClient.
 */
public interface Client {

	void start();

	void stop();

	void destroy();

	boolean healthCheck();

	void ack(int messageId);
}
