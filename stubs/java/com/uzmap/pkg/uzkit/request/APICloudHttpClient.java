package com.uzmap.pkg.uzkit.request;

import android.content.Context;

/**
 * Stand-in for the APICloud host's HTTP client (a host program, not rebuilt). The app only creates it; its
 * requests go through its own HTTP code.
 */
public class APICloudHttpClient {
	private static APICloudHttpClient instance;

	public static synchronized APICloudHttpClient createInstance(Context context) {
		if (instance == null) {
			instance = new APICloudHttpClient();
		}
		return instance;
	}
}
