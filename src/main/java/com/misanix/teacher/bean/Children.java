/*
 * Holds a WebVCTitle and WebVCUrl string pair with plain getters and setters and no checks.
 */
package com.misanix.teacher.bean;

public class Children {
	private String WebVCTitle;
	private String WebVCUrl;
	public String getWebVCTitle() {
		return WebVCTitle;
	}
	public void setWebVCTitle(String webVCTitle) {
		WebVCTitle = webVCTitle;
	}
	public String getWebVCUrl() {
		return WebVCUrl;
	}
	public void setWebVCUrl(String webVCUrl) {
		WebVCUrl = webVCUrl;
	}
	
}
