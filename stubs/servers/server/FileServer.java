package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.misanix.teacher.fastdfs.ProtoCommon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the FastDFS file server over HTTP (DDWXUrl.uploading_vodia, download_voice). A multipart POST to
 * /FdfsHttp/fdfs_uploadFile.action stores its file part under "group1" and answers
 * {"code":"1","groupName":…,"fileName":…}; GET /<group>/<fileName> gives the file back. Both need token and ts
 * (query or form parts) with token = ProtoCommon.getToken(the request path, or the file name for a GET, ts).
 */
public class FileServer {
	public static final String UPLOAD = "/FdfsHttp/fdfs_uploadFile.action";
	private static final String GROUP = "group1";
	private final HttpServer http;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public FileServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The base URL, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void close() {
		http.stop(0);
	}

	/** Stores a file as an upload would and returns its name within group1. */
	public String put(byte[] bytes, String ext) {
		String fileName = "M00/00/00/" + ImageServer.md5(bytes) + ext;
		files.put(GROUP + "/" + fileName, bytes);
		return fileName;
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> params = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		byte[] body = new byte[0];
		int status = 403;
		if ("POST".equals(ex.getRequestMethod()) && UPLOAD.equals(path)) {
			Map<String, byte[]> parts = multipart(ex);
			for (Map.Entry<String, byte[]> part : parts.entrySet()) {
				params.putIfAbsent(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
			}
			byte[] file = parts.get("video");
			if (file != null && tokenOk(path, params)) {
				String name = params.getOrDefault("video.filename", "");
				String fileName = put(file, name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				body = ("{\"code\":\"1\",\"groupName\":\"" + GROUP + "\",\"fileName\":\"" + fileName + "\"}")
						.getBytes(StandardCharsets.UTF_8);
				status = 200;
			}
		} else if ("GET".equals(ex.getRequestMethod()) && path.indexOf('/', 1) > 0) {
			String fileName = path.substring(path.indexOf('/', 1) + 1);
			if (tokenOk(fileName, params)) {
				body = files.get(path.substring(1));
				status = body == null ? 404 : 200;
				body = body == null ? new byte[0] : body;
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static boolean tokenOk(String name, Map<String, String> params) {
		try {
			return params.get("token") != null
					&& params.get("token").equals(ProtoCommon.getToken(name, Integer.parseInt(params.get("ts"))));
		} catch (Exception e) {
			return false;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/** The parts of a multipart/form-data body by name; a file part's name also gives "<name>.filename". */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				parts.put(name.group(1) + ".filename", file.group(1).getBytes(StandardCharsets.UTF_8));
			}
		}
		return parts;
	}
}
