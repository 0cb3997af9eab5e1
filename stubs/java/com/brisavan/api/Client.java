package com.brisavan.api;

/**
 * Stand-in for the com.brisavan push client API (no registry serves it): one push connection. The working client
 * and its wire protocol are in com.brisavan.client.PushClient.
 */
public interface Client {

	void start();

	void stop();

	void destroy();

	boolean healthCheck();

	void ack(int messageId);
}
