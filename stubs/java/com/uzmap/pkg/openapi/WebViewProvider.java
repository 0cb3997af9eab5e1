package com.uzmap.pkg.openapi;

/**
 * Stand-in for the APICloud host's handle on the page that sent an event: each script or URL is kept in
 * ExternalActivity.scripts and run in the page on the main thread.
 */
public class WebViewProvider {
	private final ExternalActivity activity;

	WebViewProvider(ExternalActivity activity) {
		this.activity = activity;
	}

	public void evaluateJavascript(String script) {
		activity.scripts.add(script);
		activity.runInPage(script, false);
	}

	public void loadUrl(String url) {
		activity.scripts.add(url);
		activity.runInPage(url, true);
	}
}
