package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;

/**
 * Stand-in control server of the live-video service (channel path). Same framing as the media server; the client
 * sends plain type-0 JSON (its key exchange never runs, so no Blowfish or RSA is used). msgType 5 with
 * params.cameraId is answered with the media server hosting the camera: status 1, transpondIP, transpondPort and
 * transpondStatus, or status -5 for an unknown or offline camera (the address fields are sent empty then, since
 * the client parses all four on every answer). It holds up to a given number of clients; the master server
 * hands it out only while it has room.
 */
public final class ControlServer {
	private final Cameras cameras;
	private final MediaServer media;
	private final int capacity;
	private final AtomicInteger clients = new AtomicInteger();
	private final ServerSocket server;

	public ControlServer(Cameras cameras, MediaServer media, int capacity) throws IOException {
		this.cameras = cameras;
		this.media = media;
		this.capacity = capacity;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public ControlServer start() {
		MediaServer.daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					MediaServer.daemon(() -> serve(socket));
				} catch (IOException e) {
					// closed
				}
			}
		});
		return this;
	}

	public String host() {
		return server.getInetAddress().getHostAddress();
	}

	public int port() {
		return server.getLocalPort();
	}

	public boolean hasRoom() {
		return clients.get() < capacity;
	}

	private void serve(Socket socket) {
		clients.incrementAndGet();
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				JsonObject message = MediaServer.readJson(in);
				if (message.get("msgType").getAsInt() == 5) {
					String id = message.getAsJsonObject("params").get("cameraId").getAsString();
					boolean online = cameras.isOnline(id);
					JsonObject params = new JsonObject();
					params.addProperty("status", online ? 1 : -5);
					params.addProperty("transpondIP", online ? media.host() : "");
					params.addProperty("transpondPort", online ? media.port() : 0);
					params.addProperty("transpondStatus", online ? "online" : "offline");
					JsonObject answer = new JsonObject();
					answer.addProperty("msgType", 5);
					answer.add("id", message.get("id"));
					answer.add("params", params);
					MediaServer.writeJson(out, answer);
				}
			}
		} catch (IOException e) {
			// the client left
		} finally {
			clients.decrementAndGet();
		}
	}
}
