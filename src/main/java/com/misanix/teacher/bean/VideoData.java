package com.misanix.teacher.bean;

import com.google.gson.Gson;

/**
 * Upload reply of the voice/video file server (code "1" = ok). toString() gives its own JSON, which is
 * stored as a message's VideoUrl and parsed back when the file is fetched.
 */
public class VideoData {
	private String code;
	private String groupName;
	private String fileName;

	public String getCode() {
		return code;
	}
	public String getGroupName() {
		return groupName;
	}
	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
