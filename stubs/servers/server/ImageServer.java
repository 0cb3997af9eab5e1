package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mpush.util.crypto.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the image server at DDWXUrl.uploading_icon: a POST of raw bytes is stored under their MD5 and
 * answered with {"ret":true,"info":{"md5":…}}; GET /<md5> gives the bytes back.
 */
public class ImageServer {
	private final HttpServer http;
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	public ImageServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The base URL, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Stores the bytes as an upload would and returns their key. */
	public String put(byte[] bytes) {
		String md5 = MD5Utils.encrypt(bytes);
		images.put(md5, bytes);
		return md5;
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] body;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			body = ("{\"ret\":true,\"info\":{\"md5\":\"" + put(ex.getRequestBody().readAllBytes()) + "\"}}")
					.getBytes(StandardCharsets.UTF_8);
		} else {
			body = images.get(ex.getRequestURI().getPath().substring(1));
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
