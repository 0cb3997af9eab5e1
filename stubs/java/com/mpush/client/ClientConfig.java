package com.mpush.client;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.util.DefaultLogger;

/**
 * Stand-in for the com.mpush push client's settings; create() makes the working client, PushClient.
 */
public final class ClientConfig {
	String publicKey;
	String allotServer;
	String deviceId;
	String deviceToken;
	String osName;
	String osVersion;
	String clientVersion;
	String userId;
	DefaultLogger logger = new DefaultLogger();
	boolean logEnabled;
	ClientListener clientListener;

	public static ClientConfig build() {
		return new ClientConfig();
	}

	/** The server's RSA public key, base64 of its X.509 (SubjectPublicKeyInfo) form. */
	public ClientConfig setPublicKey(String publicKey) {
		this.publicKey = publicKey;
		return this;
	}

	/** The allot URL that answers the push server's "host:port". */
	public ClientConfig setAllotServer(String allotServer) {
		this.allotServer = allotServer;
		return this;
	}

	public ClientConfig setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public ClientConfig setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
		return this;
	}

	public ClientConfig setOsName(String osName) {
		this.osName = osName;
		return this;
	}

	public ClientConfig setOsVersion(String osVersion) {
		this.osVersion = osVersion;
		return this;
	}

	public ClientConfig setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
		return this;
	}

	/** The user bound after the handshake; none is bound when it is null or empty. */
	public ClientConfig setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public ClientConfig setLogger(DefaultLogger logger) {
		this.logger = logger;
		return this;
	}

	public ClientConfig setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
		return this;
	}

	/** Only the direct TCP connection is made; an HTTP proxy through the push connection is not offered. */
	public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) {
		return this;
	}

	public ClientConfig setClientListener(ClientListener clientListener) {
		this.clientListener = clientListener;
		return this;
	}

	public Client create() {
		logger.setEnabled(logEnabled);
		return new PushClient(this);
	}
}
