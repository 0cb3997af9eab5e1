/*
 * Serves each test from a JDK HttpServer on loopback and passes its URL to HttpUtils; the server
 * is stopped after every test. One test captures an upload body and checks that a Chinese field
 * arrives as UTF-8. The other serves a voice file that breaks off on the first request, then
 * checks that the download fails once and succeeds on the next call.
 */
package com.misanix.teacher.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Uploads and voice downloads against a plain local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;

	private String serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, which the returned URL reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		// Each test calls serve, so the field is set whenever this runs.
		server.stop(0);
	}

	@Test
	public void aChineseValueReachesTheServerAsUtf8() throws Exception {
		byte[][] body = new byte[1][];
		String url = serve(e -> {
			body[0] = e.getRequestBody().readAllBytes();
			// A length of -1 sends a response with no body.
			e.sendResponseHeaders(200, -1);
			e.close();
		});
		File video = File.createTempFile("video", ".mp4");
		HttpUtils.FileParameterPost(url, video.getPath(), Collections.singletonMap("name", "小视频"));
		assertTrue(new String(body[0], StandardCharsets.UTF_8).contains("小视频"));
	}

	@Test
	public void aVoiceCutOffMidwayIsFetchedAgain() throws Exception {
		byte[] voice = "#!AMR\n0123456789".getBytes(StandardCharsets.UTF_8);
		int[] calls = {0};
		String url = serve(e -> {
			// A length of 0 means a chunked body of unknown size.
			e.sendResponseHeaders(200, 0);
			// The first call sends only 8 bytes; every later call sends the whole file.
			e.getResponseBody().write(voice, 0, calls[0]++ == 0 ? 8 : voice.length);
			e.getResponseBody().flush();
			if (calls[0] == 1) {
				// Throwing after the partial write breaks the exchange off midway.
				throw new IOException("the connection drops");
			}
			e.close();
		});
		assertEquals("加载失败", HttpUtils.DownloadVoice(url + "v.amr", "cut"));
		// The second call must return a path whose file holds exactly the full bytes.
		assertArrayEquals(voice, Files.readAllBytes(new File(HttpUtils.DownloadVoice(url + "v.amr", "cut")).toPath()));
	}
}
