/*
 * Holds one group member or contact, and being Serializable it can travel in an Intent extra.
 * SeekAdapter reads its nick and icon to build search rows.
 */
package com.misanix.teacher.bean;

import java.io.Serializable;

/**
 * One member or contact of a group (t_group_member_list); type 0 parent, 1 teacher, else principal.
 */
public class ChatLists implements Serializable {
	private String authorId;
	private String authorNick;
	private String authorIcon;
	private String locality;
	private String mobile;
	private String sign;
	private String groupId;
	/**
	 * The long constructor does not set this field, so it stays null unless setClassName is
	 * called.
	 */
	private String className;
	private int type;
	/**
	 * The long constructor does not set this field, so it stays 0 unless setIgnore is called.
	 */
	private int ignore;

	/**
	 * Leaves every field null or 0, to be filled by the setters.
	 */
	public ChatLists() {
	}

	/**
	 * Fills eight of the ten fields, while className and ignore keep their defaults. The parameter
	 * order differs from the field order: sign and groupId come first, and mobile comes last.
	 */
	public ChatLists(String sign, String groupId, int type, String locality, String authorId, String authorNick,
			String authorIcon, String mobile) {
		this.sign = sign;
		this.groupId = groupId;
		this.type = type;
		this.locality = locality;
		this.authorId = authorId;
		this.authorNick = authorNick;
		this.authorIcon = authorIcon;
		this.mobile = mobile;
	}

	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getAuthorNick() {
		return authorNick;
	}
	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}
	public String getAuthorIcon() {
		return authorIcon;
	}
	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIgnore() {
		return ignore;
	}
	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}
}
