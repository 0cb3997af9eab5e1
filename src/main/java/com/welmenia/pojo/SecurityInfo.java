/*
 * Holds an int status, two byte values (symmSecure and secure) and two strings (keyword and
 * blowFishKeyword), each reached only through its own getter and setter. Nothing is checked,
 * derived or defaulted beyond Java's zero and null values.
 */
package com.welmenia.pojo;

public class SecurityInfo {
	private int status;
	private byte symmSecure;
	private byte secure;
	private String keyword;
	private String blowFishKeyword;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public byte getSymmSecure() {
		return symmSecure;
	}

	public void setSymmSecure(byte symmSecure) {
		this.symmSecure = symmSecure;
	}

	public byte getSecure() {
		return secure;
	}

	public void setSecure(byte secure) {
		this.secure = secure;
	}

	public String getBlowFishKeyword() {
		return blowFishKeyword;
	}

	public void setBlowFishKeyword(String blowFishKeyword) {
		this.blowFishKeyword = blowFishKeyword;
	}

}
