package com.misanix.teacher.bean;

/**
 * Upload reply of the image server: {"ret":true,"info":{"md5":"..."}}.
 */
public class PhotoInfo {
	private boolean ret;
	private Info info;

	public boolean isRet() {
		return ret;
	}
	public Info getInfo() {
		return info;
	}

	public static class Info {
		private String md5;

		public String getMd5() {
			return md5;
		}
	}
}
