package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in push server (the app's DDWXUrl.allocServer and the push server it allots): the server side of the
 * push client's own protocol, described in com.mpush.client.PushClient. The allot URL answers this server's
 * "host:port"; the TCP server has its own RSA key pair (publicKey() is what DDWXUrl.publicKey must hold), binds
 * seed users (the latest bind of a user wins, the older connection gets a KICK and is closed), pushes published
 * notices {msgType, content} and keeps each until it is acked, sending it again on the next bind, and answers
 * heartbeats. A connection silent for two heartbeats is closed.
 */
public final class PushServer {
	static final byte HANDSHAKE = 1, HANDSHAKE_OK = 2, BIND = 3, BIND_RESULT = 4, PUSH = 5, ACK = 6, KICK = 7,
			HEARTBEAT = 8;
	static final int HEARTBEAT_MILLIS = 30000, MAX_FRAME = 1 << 20;

	private final JsonObject seed;
	private final KeyPair keys;
	private final ServerSocket tcp;
	private final HttpServer allot;
	private final Map<String, Link> bound = new LinkedHashMap<>();
	/** userId → messageId → the PUSH body's content, until acked. */
	private final Map<String, Map<Integer, String>> unacked = new LinkedHashMap<>();
	private int lastMessageId;
	private int binds;

	public PushServer(JsonObject seed) throws IOException {
		this.seed = seed;
		KeyPairGenerator generator;
		try {
			generator = KeyPairGenerator.getInstance("RSA");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		InetAddress host = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(0, 50, host);
		allot = HttpServer.create(new InetSocketAddress(host, 0), 0);
		allot.createContext("/", exchange -> {
			byte[] body = (host.getHostAddress() + ":" + tcp.getLocalPort()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		allot.start();
		Thread acceptor = new Thread(this::accept, "push-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** For DDWXUrl.allocServer. */
	public String allotUrl() {
		return "http://" + allot.getAddress().getAddress().getHostAddress() + ":" + allot.getAddress().getPort() + "/";
	}

	/** For DDWXUrl.publicKey: base64 of the X.509 form. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/**
	 * Keeps a notice for the user and pushes it now if the user is bound. contentArrayJson is the JSON array
	 * [{type, name, extra, title, content}], sent as a JSON text in the notice's content. Gives the message id.
	 */
	public synchronized int publish(String userId, int msgType, String contentArrayJson) {
		JsonParser.parseString(contentArrayJson).getAsJsonArray();
		JsonObject notice = new JsonObject();
		notice.addProperty("msgType", msgType);
		notice.addProperty("content", contentArrayJson);
		int messageId = ++lastMessageId;
		unacked.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(messageId, notice.toString());
		Link link = bound.get(userId);
		if (link != null) {
			link.push(messageId, notice.toString());
		}
		return messageId;
	}

	/** Kicks the user's bound connection off, as another login would; false when none is bound. */
	public synchronized boolean kick(String userId) {
		Link link = bound.remove(userId);
		if (link == null) {
			return false;
		}
		link.kick(userId, "");
		return true;
	}

	/** How many of the user's notices wait for an ack. */
	public synchronized int unacked(String userId) {
		Map<Integer, String> messages = unacked.get(userId);
		return messages == null ? 0 : messages.size();
	}

	/** Whether the user is bound now. */
	public synchronized boolean isBound(String userId) {
		return bound.containsKey(userId);
	}

	/** How many binds the server has had (each new client of the app binds once). */
	public synchronized int binds() {
		return binds;
	}

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				Socket socket = tcp.accept();
				Thread thread = new Thread(new Link(socket), "push-link");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private synchronized void bind(Link link, String userId) {
		boolean known = Seed.user(seed, userId) != null;
		binds++;
		if (known) {
			link.userId = userId;
			Link older = bound.put(userId, link);
			if (older != null && older != link) {
				older.kick(userId, link.deviceId);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("userId", userId);
		result.addProperty("success", known);
		link.send(BIND_RESULT, result);
		Map<Integer, String> messages = unacked.get(userId);
		if (known && messages != null) {
			for (Map.Entry<Integer, String> message : messages.entrySet()) {
				link.push(message.getKey(), message.getValue());
			}
		}
	}

	private synchronized void ack(Link link, int messageId) {
		Map<Integer, String> messages = unacked.get(link.userId);
		if (messages != null) {
			messages.remove(messageId);
		}
	}

	private synchronized void unbind(Link link) {
		bound.values().remove(link);
	}

	/** One client connection. */
	private final class Link implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		private SecretKeySpec key;
		private IvParameterSpec iv;
		String deviceId = "";
		String userId;

		Link(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				socket.setSoTimeout(2 * HEARTBEAT_MILLIS);
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(socket.getOutputStream());
				handshake(read(in, HANDSHAKE));
				while (true) {
					byte[] frame = read(in, (byte) 0);
					JsonObject message = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, frame, 1),
							StandardCharsets.UTF_8)).getAsJsonObject();
					switch (frame[0]) {
						case BIND:
							bind(this, message.get("userId").getAsString());
							break;
						case ACK:
							ack(this, message.get("messageId").getAsInt());
							break;
						case HEARTBEAT:
							send(HEARTBEAT, new JsonObject());
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
				// a closed or bad connection ends here
			} finally {
				unbind(this);
				close();
			}
		}

		/** A frame's command byte followed by its body; the first frame must carry the given command. */
		private byte[] read(DataInputStream in, byte command) throws IOException {
			int length = in.readInt();
			if (length < 1 || length > MAX_FRAME) {
				throw new IOException("bad frame length " + length);
			}
			byte[] frame = new byte[length];
			in.readFully(frame);
			if (command != 0 && frame[0] != command) {
				throw new IOException("expected command " + command);
			}
			return frame;
		}

		private void handshake(byte[] frame) throws Exception {
			DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
			byte[] wrapped = new byte[body.readUnsignedShort()];
			body.readFully(wrapped);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			byte[] keyAndIv = rsa.doFinal(wrapped);
			key = new SecretKeySpec(keyAndIv, 0, 16, "AES");
			iv = new IvParameterSpec(keyAndIv, 16, 16);
			JsonObject info = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, frame,
					3 + wrapped.length), StandardCharsets.UTF_8)).getAsJsonObject();
			if (info.has("deviceId")) {
				deviceId = info.get("deviceId").getAsString();
			}
			JsonObject ok = new JsonObject();
			ok.addProperty("heartbeat", HEARTBEAT_MILLIS);
			send(HANDSHAKE_OK, ok);
		}

		private byte[] aes(int mode, byte[] data, int offset) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, key, iv);
			return cipher.doFinal(data, offset, data.length - offset);
		}

		void push(int messageId, String content) {
			JsonObject push = new JsonObject();
			push.addProperty("messageId", messageId);
			push.addProperty("content", content);
			send(PUSH, push);
		}

		void kick(String userId, String byDevice) {
			JsonObject kick = new JsonObject();
			kick.addProperty("deviceId", byDevice);
			kick.addProperty("userId", userId);
			send(KICK, kick);
			close();
		}

		synchronized void send(byte command, JsonObject message) {
			try {
				byte[] body = aes(Cipher.ENCRYPT_MODE, message.toString().getBytes(StandardCharsets.UTF_8), 0);
				out.writeInt(body.length + 1);
				out.writeByte(command);
				out.write(body);
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
