/*
 * Carries the details of one conversation into a chat screen. Because it is Serializable it can be
 * put into an Intent and read back there, so any field added later must also be serializable. It
 * is a plain holder of getters and setters, and toString lists every field for logging.
 */
package com.misanix.teacher.bean;

import java.io.Serializable;

/**
 * The conversation a chat screen opens, passed as the "putExtra" extra: type 0/3/4 single, 1/2 group.
 */
public class ChatPutExtra implements Serializable {
	private long id;
	/**
	 * Holds the conversation kind; the receiving screen picks single or group handling from this
	 * number.
	 */
	private int type;
	private String name;
	private String icon;
	private String locality;
	private String phone;
	private String className;
	private int ignore;
	private long schoolId;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getIgnore() {
		return ignore;
	}
	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}
	/**
	 * Has no matching getter, so outside this class schoolId is only written.
	 */
	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public String toString() {
		// This is the only place in the class that reads schoolId.
		return "ChatPutExtra [id=" + id + ", type=" + type + ", name=" + name + ", icon=" + icon + ", locality="
				+ locality + ", phone=" + phone + ", className=" + className + ", ignore=" + ignore + ", schoolId="
				+ schoolId + "]";
	}
}
