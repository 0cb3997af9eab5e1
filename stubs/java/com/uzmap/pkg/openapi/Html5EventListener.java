package com.uzmap.pkg.openapi;

/**
 * Stand-in for the APICloud host's listener of one named event sent by the HTML5 page (see ExternalActivity).
 */
public abstract class Html5EventListener {
	final String eventName;

	public Html5EventListener(String eventName) {
		this.eventName = eventName;
	}

	public abstract void onReceive(WebViewProvider provider, Object extra);
}
