package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP plumbing shared by the stand-in servers: a server on 127.0.0.1 (a free port) with one handler per path.
 * A handler gets the request's params (query, urlencoded form or multipart), its raw body and the seed user of its
 * token; it answers with an object sent as JSON, or byte[] sent as they are (with a Content-Length), an Integer
 * for that status with no body, or null for 404.
 */
public class HttpStandIn {
	/** Seed files (images, pages, the apk) served under files/. */
	public static final Path FILES = Path.of("stubs", "files");
	private static final Gson GSON = new Gson();
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	public interface Handler {
		Object answer(Request request) throws Exception;
	}

	public final JsonObject seed;
	private final HttpServer http;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	public HttpStandIn(JsonObject seed) throws IOException {
		this.seed = seed;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, getClass().getSimpleName());
			thread.setDaemon(true);
			return thread;
		}));
		http.start();
		handle("files/", r -> {
			Path file = FILES.resolve(r.path.substring("files/".length()));
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		});
	}

	/** "http://127.0.0.1:port/" */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The URL of a file of stubs/files. */
	public String fileUrl(String name) {
		return url() + "files/" + name;
	}

	/** Answers url() + path (no leading "/"; a path ending in "/" takes every path below it). */
	public void handle(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Handler handler = handlers.get(path);
			for (Map.Entry<String, Handler> e : handlers.entrySet()) {
				if (handler == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					handler = e.getValue();
				}
			}
			Object answer = handler == null ? null : handler.answer(new Request(this, exchange, path));
			byte[] body = answer instanceof byte[] ? (byte[]) answer
					: answer == null || answer instanceof Integer ? new byte[0]
					: GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			if (!(answer instanceof byte[])) {
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			}
			int status = answer == null ? 404 : answer instanceof Integer ? (Integer) answer : 200;
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** One request: params from the query, an urlencoded form or a multipart form (its file parts apart). */
	public static class Request {
		public final String method;
		public final String path;
		public final byte[] body;
		private final HttpStandIn server;
		private final Map<String, String> params = new HashMap<String, String>();
		private final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private final Map<String, String> fileNames = new HashMap<String, String>();

		Request(HttpStandIn server, HttpExchange exchange, String path) throws IOException {
			this.server = server;
			this.method = exchange.getRequestMethod();
			this.path = path;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			form(exchange.getRequestURI().getRawQuery());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.ISO_8859_1));
			} else if (type.startsWith("multipart/form-data")) {
				multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The bytes of a multipart file part. */
		public byte[] file(String name) {
			return files.get(name);
		}

		/** The file name a multipart file part gives, or null. */
		public String fileName(String name) {
			return fileNames.get(name);
		}

		/** The seed user whose token the request carries, or null. */
		public JsonObject user() {
			String token = param("token");
			return token == null ? null : Seed.userByToken(server.seed, token);
		}

		private void form(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		/** Latin-1 keeps one char per byte, so parts are cut out of the text and turned back into bytes. */
		private void multipart(String boundary) {
			String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "\r\n--" + boundary;
			int at = text.indexOf(delimiter);
			while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
				int start = at + delimiter.length();
				int next = text.indexOf(delimiter, start);
				int split = text.indexOf("\r\n\r\n", start);
				if (next < 0 || split < 0 || split > next) {
					return;
				}
				String headers = text.substring(start, split);
				byte[] content = text.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = NAME.matcher(headers);
				if (name.find()) {
					Matcher fileName = FILE_NAME.matcher(headers);
					if (fileName.find()) {
						files.put(name.group(1), content);
						fileNames.put(name.group(1), fileName.group(1));
					} else {
						params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}
	}
}
