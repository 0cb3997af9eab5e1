package com.misanix.teacher.bean;

/**
 * One playback slot of a weekday, "HH:mm" to "HH:mm".
 */
public class Time {
	private String start_time;
	private String end_time;

	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
}
