package com.mpush.client;

import android.util.Base64;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.api.Constants;
import com.mpush.api.connection.Cipher;
import com.mpush.security.AesCipher;
import com.mpush.util.DefaultLogger;
import com.mpush.util.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MPush client (com.mpush). It is served as com.github.mpusher:mpush-client-java 0.0.2 and 0.0.5,
 * but those lack ClientConfig.setDeviceToken and the listener's onBind/onUnbind that MyService calls, so this
 * small working client, written from that caller, stands in. Its wire protocol, whose server side the push server
 * stand-in implements:
 * <ol>
 * <li>Allot: HTTP GET on the allot URL; a 200 answer's body lists push servers as "host:port", separated by
 * commas or white space. The client tries them in order.</li>
 * <li>Frames over TCP, both ways: a 4-byte big-endian length of what follows, one command byte, then the body.
 * Frames over 1 MB close the connection.</li>
 * <li>HANDSHAKE (1, client to server), the first frame. Body: a 2-byte big-endian length n, then n bytes of
 * RSA/ECB/PKCS1Padding under the configured public key of the session key (16 random bytes) followed by the
 * session iv (16 random bytes), then the rest: AES of the JSON {"deviceId", "osName", "osVersion",
 * "clientVersion", "deviceToken"} (a field that is not set is left out). From here on every body, both ways, is
 * AES/CBC/PKCS5Padding under that key and iv (AesCipher) of UTF-8 JSON. A server that refuses closes the
 * connection.</li>
 * <li>HANDSHAKE_OK (2, server to client): {"heartbeat": ms}, the longest the server lets a connection stay
 * silent; the client calls onHandshakeOk(heartbeat).</li>
 * <li>BIND (3, client to server): {"userId"}, sent after HANDSHAKE_OK when a userId is set. BIND_RESULT (4,
 * server to client): {"userId", "success": true|false}; the client calls onBind.</li>
 * <li>PUSH (5, server to client): {"messageId": int, "content": text}; the client calls onReceivePush with the
 * content's UTF-8 bytes. ACK (6, client to server): {"messageId"}, sent by ack(messageId).</li>
 * <li>KICK (7, server to client): {"deviceId", "userId"}; the client calls onKickUser (the server then
 * closes).</li>
 * <li>HEARTBEAT (8, client to server): {}, sent by healthCheck(); the server answers HEARTBEAT (8) {}. When
 * nothing has come for two heartbeats, healthCheck closes the connection instead.</li>
 * </ol>
 * onConnected and onDisConnected mark the TCP connection; a lost connection is made again (allot included) every
 * 3 s until stop() or destroy(). Nothing unbinds, so onUnbind is not called.
 */
public final class PushClient implements Client, Runnable {
	static final byte HANDSHAKE = 1, HANDSHAKE_OK = 2, BIND = 3, BIND_RESULT = 4, PUSH = 5, ACK = 6, KICK = 7,
			HEARTBEAT = 8;
	private static final int RETRY_MILLIS = 3000, TIMEOUT_MILLIS = 10000, MAX_FRAME = 1 << 20;

	private final ClientConfig config;
	private final ClientListener listener;
	private final DefaultLogger logger;
	private final Object writeLock = new Object();
	private volatile boolean stopped;
	private Thread thread;
	private volatile Socket socket;
	private volatile DataOutputStream out;
	private volatile Cipher cipher;
	private volatile int heartbeat;
	private volatile long lastRead;

	PushClient(ClientConfig config) {
		this.config = config;
		this.listener = config.clientListener;
		this.logger = config.logger;
	}

	@Override
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, "push-client");
			thread.start();
		}
	}

	@Override
	public void stop() {
		stopped = true;
		synchronized (this) {
			if (thread != null) {
				thread.interrupt();
			}
		}
		IOUtils.close(socket);
	}

	@Override
	public void destroy() {
		stop();
	}

	@Override
	public boolean healthCheck() {
		if (heartbeat > 0 && System.currentTimeMillis() - lastRead > 2L * heartbeat) {
			logger.d("nothing received for two heartbeats, reconnecting");
			IOUtils.close(socket);
			return false;
		}
		return send(HEARTBEAT, json());
	}

	@Override
	public void ack(int messageId) {
		send(ACK, json("messageId", messageId));
	}

	@Override
	public void run() {
		while (!stopped) {
			for (String address : allot()) {
				if (stopped) {
					break;
				}
				connect(address);
			}
			try {
				Thread.sleep(RETRY_MILLIS);
			} catch (InterruptedException e) {
				// stop() wakes the thread
			}
		}
		logger.d("stopped");
	}

	private List<String> allot() {
		List<String> addresses = new ArrayList<String>();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(config.allotServer).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() == 200) {
				String body = new String(readAll(connection.getInputStream()), Constants.UTF_8);
				for (String address : body.trim().split("[,\\s]+")) {
					if (address.lastIndexOf(':') > 0) {
						addresses.add(address);
					}
				}
			}
		} catch (Exception e) {
			logger.e(e, "allot failed: " + config.allotServer);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return addresses;
	}

	private void connect(String address) {
		int colon = address.lastIndexOf(':');
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1))), TIMEOUT_MILLIS);
		} catch (Exception e) {
			logger.e(e, "connect failed: " + address);
			IOUtils.close(s);
			return;
		}
		socket = s;
		if (stopped) {
			IOUtils.close(s);
			return;
		}
		logger.d("connected to " + address);
		listener.onConnected(this);
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			handshake();
			while (!stopped) {
				read(in);
			}
		} catch (Exception e) {
			if (!stopped) {
				logger.e(e, "connection lost: " + address);
			}
		} finally {
			IOUtils.close(s);
			out = null;
			cipher = null;
			heartbeat = 0;
			listener.onDisConnected(this);
		}
	}

	private void handshake() throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] keyAndIv = new byte[32];
		random.nextBytes(keyAndIv);
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(keyAndIv, 0, key, 0, 16);
		System.arraycopy(keyAndIv, 16, iv, 0, 16);
		javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(config.publicKey, Base64.DEFAULT))));
		byte[] wrapped = rsa.doFinal(keyAndIv);
		Cipher session = new AesCipher(key, iv);
		JSONObject info = json("deviceId", config.deviceId, "osName", config.osName, "osVersion", config.osVersion,
				"clientVersion", config.clientVersion, "deviceToken", config.deviceToken);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(body);
		data.writeShort(wrapped.length);
		data.write(wrapped);
		data.write(session.encrypt(info.toString().getBytes(Constants.UTF_8)));
		write(HANDSHAKE, body.toByteArray());
		cipher = session;
		lastRead = System.currentTimeMillis();
	}

	private void read(DataInputStream in) throws Exception {
		int length = in.readInt();
		if (length < 1 || length > MAX_FRAME) {
			throw new IOException("bad frame length " + length);
		}
		byte command = in.readByte();
		byte[] body = new byte[length - 1];
		in.readFully(body);
		lastRead = System.currentTimeMillis();
		JSONObject message = new JSONObject(new String(cipher.decrypt(body), Constants.UTF_8));
		switch (command) {
			case HANDSHAKE_OK:
				heartbeat = message.optInt("heartbeat");
				listener.onHandshakeOk(this, heartbeat);
				if (config.userId != null && !config.userId.isEmpty()) {
					send(BIND, json("userId", config.userId));
				}
				break;
			case BIND_RESULT:
				listener.onBind(message.optBoolean("success"), message.optString("userId"));
				break;
			case PUSH:
				listener.onReceivePush(this, message.optString("content").getBytes(Constants.UTF_8),
						message.optInt("messageId"));
				break;
			case KICK:
				listener.onKickUser(message.optString("deviceId"), message.optString("userId"));
				break;
			case HEARTBEAT:
				break;
			default:
				logger.d("unknown command " + command);
				break;
		}
	}

	private boolean send(byte command, JSONObject message) {
		Cipher session = cipher;
		if (session == null || out == null) {
			return false;
		}
		try {
			write(command, session.encrypt(message.toString().getBytes(Constants.UTF_8)));
			return true;
		} catch (Exception e) {
			logger.e(e, "send failed");
			IOUtils.close(socket);
			return false;
		}
	}

	private void write(byte command, byte[] body) throws IOException {
		synchronized (writeLock) {
			DataOutputStream o = out;
			if (o == null) {
				throw new IOException("not connected");
			}
			o.writeInt(body.length + 1);
			o.writeByte(command);
			o.write(body);
			o.flush();
		}
	}

	private static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			IOUtils.close(in);
		}
	}

	@Override
	public String toString() {
		return "PushClient{userId=" + config.userId + ", connected=" + (cipher != null) + "}";
	}
}
