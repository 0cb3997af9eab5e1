package com.mpush.util;

/**
 * Stand-in for the com.mpush push client's string helpers.
 */
public final class Strings {

	/**
	 * The number in s, or def when s is null or not a number.
	 */
	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
