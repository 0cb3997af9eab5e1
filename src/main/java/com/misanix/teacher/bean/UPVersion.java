package com.misanix.teacher.bean;

/**
 * Reply of the version check; force 1 = the update is required.
 */
public class UPVersion {
	private String versionCode;
	private String content;
	private int force;
	private String phone;
	private String appPath;

	public String getVersionCode() {
		return versionCode;
	}
	public String getContent() {
		return content;
	}
	public int getForce() {
		return force;
	}
	public String getPhone() {
		return phone;
	}
	public String getAppPath() {
		return appPath;
	}
}
