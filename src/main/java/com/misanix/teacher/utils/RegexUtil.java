/*
 * Validates date strings against one precompiled pattern that all calls share.
 */
package com.misanix.teacher.utils;

import java.util.regex.Pattern;

public class RegexUtil {
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

	/**
	 * 日期格式 yyyy-MM-dd（月、日可为一位）
	 */
	public static boolean regexDate(String date) {
		// matches() needs the whole string to fit the pattern, not only a part of it, and null
		// yields false rather than an exception.
		return date != null && DATE.matcher(date).matches();
	}
}
