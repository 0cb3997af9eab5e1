package com.misanix.teacher.bean;

/**
 * A push message; content is a JSON string holding a list of NotifycationContent.
 */
public class NotifycationData {
	private int msgType;
	private String content;

	public int getMsgType() {
		return msgType;
	}
	public String getContent() {
		return content;
	}
}
