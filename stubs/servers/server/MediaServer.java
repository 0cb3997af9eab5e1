package server;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in media server of the live-video service (both playback paths connect to it). Frames both ways:
 * int32 little-endian length N, a type byte, N-2 bytes of payload, a 0 byte. The client sends JSON; the server
 * answers with type-0 JSON frames and streams type-1 media frames (28-byte header: timestamp in ms, length,
 * width | height << 12 | key-frame << 24, frame count << 14; then one H.264 Annex-B access unit).
 * Login (msgType 1, params.sxtId) answers result 0 for an unknown or offline camera, -2 outside its open
 * hours, -1 when its viewer limit is reached, else 1 and the stream starts: a picture drawn for the camera (its
 * colour, a moving bar, the clock), encoded with JCodec, each IDR carrying SPS/PPS, a fresh IDR on msgType 1007.
 * Each heartbeat (msgType 0) is answered. No frames are sent while the camera is offline; msgType 7 ends the
 * stream when its open window ends.
 */
public final class MediaServer {
	static final int WIDTH = 320;
	static final int HEIGHT = 240;
	private static final int FRAME_MS = 100;
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final Cameras cameras;
	private final ServerSocket server;

	public MediaServer(Cameras cameras) throws IOException {
		this.cameras = cameras;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public MediaServer start() {
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					daemon(new Session(socket)::run);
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

	static void daemon(Runnable body) {
		Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads one frame and gives its payload as the JSON the clients send (GB2312 text). */
	static JsonObject readJson(DataInputStream in) throws IOException {
		int length = Integer.reverseBytes(in.readInt());
		byte[] frame = new byte[length];
		in.readFully(frame);
		return JsonParser.parseString(new String(frame, 1, length - 2, GB2312)).getAsJsonObject();
	}

	static void write(OutputStream out, int type, byte[] payload) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(4 + payload.length + 2).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(payload.length + 2).put((byte) type).put(payload).put((byte) 0);
		synchronized (out) {
			out.write(frame.array());
			out.flush();
		}
	}

	static void writeJson(OutputStream out, JsonObject json) throws IOException {
		write(out, 0, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private final class Session {
		private final Socket socket;
		private OutputStream out;
		private String cameraId;
		private volatile boolean keyFrame;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
				while (true) {
					JsonObject message = readJson(in);
					int type = message.get("msgType").getAsInt();
					if (type == 0) {
						writeJson(out, reply(0));
					} else if (type == 1 && cameraId == null) {
						login(message.getAsJsonObject("params").get("sxtId").getAsString());
					} else if (type == 1007) {
						keyFrame = true;
					}
				}
			} catch (IOException e) {
				// the viewer left
			} finally {
				if (cameraId != null) {
					cameras.removeViewer(cameraId);
				}
			}
		}

		private void login(String id) throws IOException {
			int result;
			if (!cameras.isOnline(id)) {
				result = 0;
			} else if (!cameras.isOpen(id, LocalDateTime.now())) {
				result = -2;
			} else if (!cameras.addViewer(id)) {
				result = -1;
			} else {
				result = 1;
				cameraId = id;
			}
			JsonObject params = new JsonObject();
			params.addProperty("result", result);
			JsonObject answer = reply(1);
			answer.add("params", params);
			writeJson(out, answer);
			if (result == 1) {
				keyFrame = true;
				daemon(this::stream);
			}
		}

		private void stream() {
			H264Encoder encoder = null;
			Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			long start = System.currentTimeMillis();
			long next = start;
			int count = 0;
			try {
				while (!socket.isClosed()) {
					long now = System.currentTimeMillis();
					if (!cameras.isOpen(cameraId, LocalDateTime.now())) {
						writeJson(out, reply(7));
						socket.close();
						return;
					}
					if (cameras.isOnline(cameraId)) {
						draw(picture, now - start);
						if (keyFrame) {
							// a fresh encoder starts with an IDR
							keyFrame = false;
							encoder = H264Encoder.createH264Encoder();
							encoder.setKeyInterval(10);
						}
						ByteBuffer buffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
						VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, buffer);
						write(out, 1, mediaFrame(frame.getData(), now - start, frame.isKeyFrame(), count++));
					}
					next += FRAME_MS;
					Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
				}
			} catch (IOException | InterruptedException e) {
				// the viewer left
			}
		}

		private JsonObject reply(int type) {
			JsonObject json = new JsonObject();
			json.addProperty("msgType", type);
			return json;
		}

		private void draw(Picture picture, long millis) {
			int colour = colour(cameraId);
			int bar = (int) (millis / 20 % WIDTH);
			LocalTime time = LocalTime.now();
			String clock = String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond());
			byte[] y = picture.getPlaneData(0);
			byte[] u = picture.getPlaneData(1);
			byte[] v = picture.getPlaneData(2);
			for (int row = 0; row < HEIGHT; row++) {
				for (int col = 0; col < WIDTH; col++) {
					int rgb = col >= bar && col < bar + 12 || digit(clock, col - 16, row - 16) ? 0xFFFFFF : colour;
					int r = rgb >> 16 & 0xFF;
					int g = rgb >> 8 & 0xFF;
					int b = rgb & 0xFF;
					y[row * WIDTH + col] = (byte) ((299 * r + 587 * g + 114 * b) / 1000 - 128);
					if (row % 2 == 0 && col % 2 == 0) {
						int chroma = row / 2 * (WIDTH / 2) + col / 2;
						u[chroma] = (byte) ((-169 * r - 331 * g + 500 * b) / 1000);
						v[chroma] = (byte) ((500 * r - 419 * g - 81 * b) / 1000);
					}
				}
			}
		}
	}

	/** The background colour of a camera's picture (0xAARRGGBB), a hue of its own. */
	public static int colour(String cameraId) {
		return Color.HSBtoRGB((cameraId.hashCode() * 0x9E3779B1 >>> 24) / 256f, 0.6f, 0.6f);
	}

	/** 3x5 glyphs of the clock's characters, scaled 4 times. */
	private static final String DIGITS = "0123456789:";
	private static final String[] GLYPHS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111", "000010000010000" };

	private static boolean digit(String text, int x, int y) {
		if (x < 0 || y < 0 || y >= 20 || x >= text.length() * 16 || x % 16 >= 12) {
			return false;
		}
		String glyph = GLYPHS[DIGITS.indexOf(text.charAt(x / 16))];
		return glyph.charAt(y / 4 * 3 + x % 16 / 4) == '1';
	}

	static byte[] mediaFrame(ByteBuffer unit, long millis, boolean key, int count) {
		ByteBuffer frame = ByteBuffer.allocate(28 + unit.remaining()).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(1).putInt((int) millis).putInt(unit.remaining());
		frame.putInt(WIDTH | HEIGHT << 12 | (key ? 1 << 24 : 0)).putInt(count << 14).putInt(0).putInt(0);
		frame.put(unit);
		return frame.array();
	}
}
