package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the MiPush SDK's command result (register, set-alias, ...), handed to PushMessageReceiver.
 */
public class MiPushCommandMessage {
	private final String command;
	private final long resultCode;

	public MiPushCommandMessage(String command, long resultCode) {
		this.command = command;
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}
}
