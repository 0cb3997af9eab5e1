package com.misanix.teacher.bean;

/**
 * One entry of a push message; extra holds a time in ms for attendance.
 */
public class NotifycationContent {
	private int type;
	private String name;
	private String extra;
	private String title;
	private String content;

	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getExtra() {
		return extra;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
}
