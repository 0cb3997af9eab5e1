/*
 * Holds the parsed login data of the current user, with one SchoolList entry per school. Absent
 * keys leave fields null and schoolList null, so check it before iterating.
 */
package com.misanix.teacher.bean;

import java.util.ArrayList;

/**
 * The login data the HTML5 page hands over (Gson).
 */
public class UserData {
	private String chatUserId;
	private String nick;
	private String sex;
	private String teacherId;
	private String token;
	/**
	 * Holds text here, while each SchoolList.schoolId is a long, so parse this value before
	 * comparing the two.
	 */
	private String schoolId;
	/**
	 * Is a String, while SchoolList.type is an int; compare the two in one form.
	 */
	private String type;
	private String phoneNum;
	private String picturePath;
	/**
	 * Each entry has its own type, so a user can hold a different role in each school.
	 */
	private ArrayList<SchoolList> schoolList;

	public String getChatUserId() {
		return chatUserId;
	}
	public String getNick() {
		return nick;
	}
	public String getSex() {
		return sex;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public String getToken() {
		return token;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public String getType() {
		return type;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getPicturePath() {
		return picturePath;
	}
	public ArrayList<SchoolList> getSchoolList() {
		return schoolList;
	}

	/** One school of the user; type 1 = teacher there. */
	public static class SchoolList {
		private long schoolId;
		private String schoolName;
		private int type;

		public long getSchoolId() {
			return schoolId;
		}
		public String getSchoolName() {
			return schoolName;
		}
		public int getType() {
			return type;
		}
	}
}
