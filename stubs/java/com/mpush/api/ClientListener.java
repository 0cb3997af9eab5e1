package com.mpush.api;

/**
 * Stand-in for the com.mpush push client's listener: told of each step of the connection by
 * com.mpush.client.PushClient, on its connection thread.
 */
public interface ClientListener {

	void onConnected(Client client);

	void onDisConnected(Client client);

	void onHandshakeOk(Client client, int heartbeat);

	void onReceivePush(Client client, byte[] content, int messageId);

	void onKickUser(String deviceId, String userId);

	void onBind(boolean success, String userId);

	void onUnbind(boolean success, String userId);
}
