/*
 * Sends a blocking form POST and returns the reply body as UTF-8 text, or null for any non-200
 * status or any exception. The class keeps no shared state, so each call opens, uses and
 * disconnects its own connection.
 */
package com.welmenia.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpService {

	/**
	 * POSTs params as a form (no body when null) on the caller's thread. Returns the body of a 200
	 * answer, else null.
	 */
	public static String httpPostRequest(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Both timeouts are 10 s, so a silent server ends in an exception, caught below, and a
			// null result instead of a call that blocks without end.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Puts '&' only between pairs. For example, {a=1, b=x y} becomes a=1&b=x+y,
					// because URLEncoder turns a space into '+'. Pair order follows the map's
					// iteration order.
					if (body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any other status, such as 201 or 204, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the body in 4 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, the early null return included, so the connection is always
			// released.
			if (conn != null) conn.disconnect();
		}
	}
}
