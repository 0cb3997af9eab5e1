package com.uzmap.pkg.openapi;

import android.content.Context;

/**
 * Stand-in for the APICloud hybrid host's engine entry (a host program, not rebuilt). The stand-in host needs no
 * set-up: ExternalActivity builds its own page.
 */
public class APICloud {
	private static APICloud instance;

	public static synchronized APICloud initialize(Context context) {
		if (instance == null) {
			instance = new APICloud();
		}
		return instance;
	}
}
