package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in master server of the live-video service (channel path), at HttpServerRequest.HTTP_PATH[0]. A request
 * to /MasterController/LogicalServices is answered {"status":"IDEL","ip":…,"port":…} with the first control
 * server that has room, "MAX_CONNECT" when all are full, "NO_SERVER" when there is none.
 */
public final class MasterServer {
	public static final String PATH = "/MasterController/LogicalServices";

	private final HttpServer server;

	public MasterServer(List<ControlServer> controls) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, exchange -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", controls.isEmpty() ? "NO_SERVER" : "MAX_CONNECT");
			for (ControlServer control : controls) {
				if (control.hasRoom()) {
					answer.addProperty("status", "IDEL");
					answer.addProperty("ip", control.host());
					answer.addProperty("port", String.valueOf(control.port()));
					break;
				}
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	public MasterServer start() {
		server.start();
		return this;
	}

	/** The URL that HttpServerRequest.HTTP_PATH[0] takes. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
	}
}
