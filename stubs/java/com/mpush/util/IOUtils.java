package com.mpush.util;

import java.io.Closeable;

/**
 * Stand-in for the com.mpush push client's I/O helpers.
 */
public final class IOUtils {

	/**
	 * Closes c when it is not null, ignoring any failure.
	 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
