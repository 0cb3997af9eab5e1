package com.misanix.teacher.bean;

/**
 * A video on the device: its path.
 */
public class Videos {
	private String data;

	public Videos(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
