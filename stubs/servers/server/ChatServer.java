package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the chat server the app reaches at DDWXUrl.chatIp:chatPort. Frames are a 4-byte big-endian length
 * and UTF-8 JSON both ways. It keeps the users and schools of stubs/seed.json, the "chat" section's groups with
 * their members and a directory version per school, each user's message log with a rising stream index, and the
 * mute flags. Requests: type 1 (login/heartbeat: binds the user and returns what is past lastIndex), 1000 (the
 * school's directory), 1001 (a group's members), 1002 (mute), 2 (a chat message: acked, logged for and pushed to
 * each recipient as type 5, never echoed to its author). Each log entry goes to a connection once: a login reply, a
 * heartbeat's answer or a push carries only entries past lastIndex that this connection has not been sent yet. While
 * the phone's link is off (link(false)) it neither reads nor answers the app's frames and pushes nothing. Icon URLs
 * are iconBase + the seed user's picture.
 */
public class ChatServer {
	private final JsonObject seed;
	private final ServerSocket socket;
	private final Map<String, Conn> sessions = new HashMap<>();
	private final Map<String, List<JsonObject>> logs = new HashMap<>();
	private final Map<String, Double> reported = new HashMap<>();
	private final Map<String, Integer> ignores = new HashMap<>();
	private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
	private final Map<Long, JsonObject> schools = new LinkedHashMap<>();
	private long messageId = 1;
	private final String iconBase;
	private volatile boolean linkUp = true;

	/** iconBase: where the seed's pictures are served (ends in "/"), or null for no icons. */
	public ChatServer(JsonObject seed, String iconBase) throws IOException {
		this.seed = seed;
		this.iconBase = iconBase;
		JsonObject chat = seed.getAsJsonObject("chat");
		for (JsonElement s : chat.getAsJsonArray("schools")) {
			JsonObject school = s.getAsJsonObject();
			schools.put(school.get("schoolId").getAsLong(), school);
			for (JsonElement g : school.getAsJsonArray("groups")) {
				g.getAsJsonObject().addProperty("schoolId", school.get("schoolId").getAsLong());
				groups.put(g.getAsJsonObject().get("id").getAsLong(), g.getAsJsonObject());
			}
		}
		long now = System.currentTimeMillis();
		for (JsonElement m : chat.getAsJsonArray("messages")) {
			JsonObject msg = m.getAsJsonObject();
			JsonObject content = new JsonObject();
			content.addProperty("word", msg.get("word").getAsString());
			deliver(msg.get("from").getAsString(), msg.get("group").getAsBoolean() ? 2 : 1, msg.get("to").getAsLong(),
					"seed" + messageId, content, now - msg.get("minutesAgo").getAsLong() * 60000);
		}
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "chat-server");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
		synchronized (this) {
			for (Conn conn : sessions.values()) {
				conn.close();
			}
		}
	}

	/**
	 * Sends a message as another user (chatType 1 to a user, 2 to a group) with its content as field, value, ...
	 * (e.g. "word", "你好"); false when the server refuses it.
	 */
	public synchronized boolean send(String fromUid, int chatType, long thirdId, String... content) {
		JsonObject chat = new JsonObject();
		for (int i = 0; i + 1 < content.length; i += 2) {
			chat.addProperty(content[i], content[i + 1]);
		}
		return deliver(fromUid, chatType, thirdId, "srv" + messageId, chat, System.currentTimeMillis());
	}

	/** The data items logged for this user so far, oldest first. */
	public synchronized List<JsonObject> log(String uid) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject entry : logs.getOrDefault(uid, List.of())) {
			items.add(entry.getAsJsonObject("data"));
		}
		return items;
	}

	/** The last stream index the user reported (login or heartbeat). */
	public synchronized double lastIndex(String uid) {
		return reported.getOrDefault(uid, -1.0);
	}

	/** Whether a connection is bound to the user. */
	public synchronized boolean online(String uid) {
		return sessions.containsKey(uid);
	}

	/** The server drops the user's connection, as a restart or a lost route does; the app may connect again. */
	public synchronized void drop(String uid) {
		Conn conn = sessions.remove(uid);
		if (conn != null) {
			conn.close();
		}
	}

	/** The phone's link to the server comes back (true) or goes away (false), as its network does. */
	public void link(boolean up) {
		linkUp = up;
	}

	public synchronized int ignore(String uid, long groupId) {
		return ignores.getOrDefault(uid + ":" + groupId, 0);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Conn conn = new Conn(socket.accept());
				Thread reader = new Thread(conn, "chat-conn");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void handle(Conn conn, JsonObject req) {
		if (!linkUp) {
			return;
		}
		JsonObject reply = new JsonObject();
		int type = req.get("type").getAsInt();
		reply.addProperty("type", type);
		reply.addProperty("success", true);
		switch (type) {
		case 1:
			login(conn, req.get("uid").getAsString(), req.get("lastIndex").getAsDouble(), reply);
			break;
		case 2:
			reply.add("sessionId", req.get("sessionId"));
			JsonObject content = new JsonObject();
			for (String field : new String[] {"word", "picture", "voice", "voiceDuration", "emotion"}) {
				if (req.has(field)) {
					content.addProperty(field, req.get(field).getAsString());
				}
			}
			reply.addProperty("success", conn.uid != null && conn.uid.equals(req.get("uid").getAsString())
					&& deliver(conn.uid, req.get("chatType").getAsInt(), req.get("thirdId").getAsLong(),
							req.get("clientId").getAsString(), content, System.currentTimeMillis()));
			break;
		case 1000:
			directory(req.get("uid").getAsString(), req.get("schoolId").getAsLong(), req.get("version").getAsLong(), reply);
			break;
		case 1001:
			JsonObject group = groups.get(req.get("groupId").getAsLong());
			reply.addProperty("sessionId", req.get("groupId").getAsString());
			reply.addProperty("success", group != null);
			if (group != null) {
				JsonArray members = new JsonArray();
				for (JsonElement uid : group.getAsJsonArray("members")) {
					members.add(member(Seed.user(seed, uid.getAsString())));
				}
				reply.add("members", members);
			}
			break;
		case 1002:
			String uid = req.get("uid").getAsString();
			long groupId = req.get("groupId").getAsLong();
			reply.addProperty("success", isMember(uid, groupId));
			if (isMember(uid, groupId)) {
				ignores.put(uid + ":" + groupId, req.get("ignore").getAsInt());
			}
			reply.addProperty("groupId", groupId);
			reply.addProperty("ignore", ignore(uid, groupId));
			break;
		default:
			reply.addProperty("success", false);
		}
		conn.write(reply);
	}

	/** Binds the connection to the user, replacing an older session, and answers with what is past lastIndex. */
	private void login(Conn conn, String uid, double lastIndex, JsonObject reply) {
		Conn old = sessions.put(uid, conn);
		if (old != null && old != conn) {
			old.close();
		}
		conn.uid = uid;
		conn.sent = Math.max(conn.sent, (long) lastIndex);
		reported.put(uid, lastIndex);
		JsonObject result = pending(conn);
		if (result != null) {
			reply.addProperty("type", 5);
			reply.add("result", result);
		}
	}

	/**
	 * The log entries this connection has not been sent, grouped into streams, newest first, and now counted as sent;
	 * null if none.
	 */
	private JsonObject pending(Conn conn) {
		Map<String, JsonObject> streams = new LinkedHashMap<>();
		long max = 0;
		List<JsonObject> log = logs.getOrDefault(conn.uid, List.of());
		for (int i = log.size() - 1; i >= 0; i--) {
			JsonObject entry = log.get(i);
			long index = entry.get("index").getAsLong();
			if (index <= conn.sent) {
				break;
			}
			max = Math.max(max, index);
			JsonObject stream = entry.getAsJsonObject("stream");
			String key = stream.get("type") + ":" + stream.get("thirdId");
			if (!streams.containsKey(key)) {
				JsonObject copy = stream.deepCopy();
				copy.add("data", new JsonArray());
				streams.put(key, copy);
			}
			streams.get(key).getAsJsonArray("data").add(entry.get("data"));
		}
		if (streams.isEmpty()) {
			return null;
		}
		conn.sent = max;
		JsonObject result = new JsonObject();
		result.addProperty("maxStreamIndex", max);
		JsonArray list = new JsonArray();
		streams.values().forEach(list::add);
		result.add("streams", list);
		return result;
	}

	/** Logs the message for each recipient and pushes it to those connected; false when it can't be delivered. */
	private boolean deliver(String fromUid, int chatType, long thirdId, String clientId, JsonObject content, long time) {
		JsonObject author = Seed.user(seed, fromUid);
		if (author == null || content.size() == 0) {
			return false;
		}
		List<String> recipients = new ArrayList<>();
		JsonObject stream = new JsonObject();
		stream.addProperty("type", chatType);
		if (chatType == 1 && Seed.user(seed, String.valueOf(thirdId)) != null) {
			recipients.add(String.valueOf(thirdId));
			stream.addProperty("thirdId", Long.parseLong(fromUid));
			stream.addProperty("thirdNick", author.get("nick").getAsString());
			addIcon(stream, "thirdIcon", author);
		} else if (chatType == 2 && isMember(fromUid, thirdId)) {
			for (JsonElement uid : groups.get(thirdId).getAsJsonArray("members")) {
				if (!uid.getAsString().equals(fromUid)) {
					recipients.add(uid.getAsString());
				}
			}
			stream.addProperty("thirdId", thirdId);
			stream.addProperty("thirdNick", groups.get(thirdId).get("name").getAsString());
		} else {
			return false;
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", messageId++);
		data.addProperty("clientId", clientId);
		data.addProperty("authorId", Long.parseLong(fromUid));
		data.addProperty("authorNick", author.get("nick").getAsString());
		addIcon(data, "authorIcon", author);
		data.addProperty("time", time);
		data.add("messageChat", content);
		for (String uid : recipients) {
			List<JsonObject> log = logs.computeIfAbsent(uid, k -> new ArrayList<>());
			JsonObject entry = new JsonObject();
			entry.addProperty("index", log.size() + 1);
			JsonObject own = stream.deepCopy();
			own.addProperty("uid", Long.parseLong(uid));
			entry.add("stream", own);
			entry.add("data", data);
			log.add(entry);
			Conn conn = sessions.get(uid);
			if (conn != null && linkUp) {
				JsonObject push = new JsonObject();
				push.addProperty("type", 5);
				push.addProperty("success", true);
				push.add("result", pending(conn));
				conn.write(push);
			}
		}
		return true;
	}

	/** Type 1000: state 2 with the whole directory when the version differs, otherwise state 0. */
	private void directory(String uid, long schoolId, long version, JsonObject reply) {
		JsonObject school = schools.get(schoolId);
		reply.addProperty("sessionId", String.valueOf(schoolId));
		reply.addProperty("schoolId", schoolId);
		if (school == null) {
			reply.addProperty("success", false);
			return;
		}
		long current = school.get("version").getAsLong();
		reply.addProperty("version", current);
		if (version == current) {
			reply.addProperty("state", 0);
			return;
		}
		reply.addProperty("state", 2);
		JsonArray adds = new JsonArray();
		for (JsonObject group : groups.values()) {
			if (group.get("schoolId").getAsLong() == schoolId && isMember(uid, group.get("id").getAsLong())) {
				JsonObject add = new JsonObject();
				add.add("id", group.get("id"));
				add.add("type", group.get("type"));
				add.add("name", group.get("name"));
				add.addProperty("gname", group.get("type").getAsInt() == 1 ? group.get("gname").getAsString() : "教师群");
				add.addProperty("gid", group.get("id").getAsString());
				add.addProperty("phone", "");
				add.addProperty("ignore", ignore(uid, group.get("id").getAsLong()));
				add.addProperty("schoolId", schoolId);
				adds.add(add);
			}
		}
		for (JsonElement u : seed.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			int role = user.get("type").getAsInt();
			if (role != 0 && !user.get("chatUserId").getAsString().equals(uid) && inSchool(user, schoolId)) {
				JsonObject add = new JsonObject();
				add.addProperty("id", user.get("chatUserId").getAsLong());
				add.addProperty("type", role == 2 ? 4 : 3);
				add.add("name", user.get("nick"));
				add.addProperty("gname", "同事");
				add.addProperty("gid", "");
				addIcon(add, "photo", user);
				add.add("phone", user.get("phoneNum"));
				add.addProperty("ignore", 0);
				add.addProperty("schoolId", schoolId);
				adds.add(add);
			}
		}
		reply.add("adds", adds);
	}

	private JsonObject member(JsonObject user) {
		JsonObject member = new JsonObject();
		member.add("uid", user.get("chatUserId"));
		member.add("nick", user.get("nick"));
		member.add("mobile", user.get("phoneNum"));
		addIcon(member, "picturePath", user);
		member.addProperty("sign", "");
		member.addProperty("type", user.get("type").getAsInt());
		return member;
	}

	private void addIcon(JsonObject to, String name, JsonObject user) {
		if (iconBase != null && user.has("picture")) {
			to.addProperty(name, iconBase + user.get("picture").getAsString());
		}
	}

	private boolean isMember(String uid, long groupId) {
		JsonObject group = groups.get(groupId);
		if (group == null) {
			return false;
		}
		for (JsonElement member : group.getAsJsonArray("members")) {
			if (member.getAsString().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean inSchool(JsonObject user, long schoolId) {
		for (JsonElement school : user.getAsJsonArray("schoolList")) {
			if (school.getAsJsonObject().get("schoolId").getAsLong() == schoolId) {
				return true;
			}
		}
		return false;
	}

	/** One client connection: reads frames and hands them to the server; writes are serialised. */
	private class Conn implements Runnable {
		private final Socket s;
		private final DataOutputStream out;
		String uid;
		/** The highest log index sent over this connection or reported by the app. */
		long sent;

		Conn(Socket s) throws IOException {
			this.s = s;
			out = new DataOutputStream(s.getOutputStream());
		}

		public void run() {
			try (DataInputStream in = new DataInputStream(s.getInputStream())) {
				while (true) {
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					try {
						handle(this, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
					} catch (RuntimeException e) {
						System.err.println("chat server: bad frame " + new String(body, StandardCharsets.UTF_8) + ": " + e);
					}
				}
			} catch (IOException e) {
				close();
			}
		}

		synchronized void write(JsonObject frame) {
			try {
				byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
				out.writeInt(body.length);
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (ChatServer.this) {
				if (uid != null && sessions.get(uid) == this) {
					sessions.remove(uid);
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
