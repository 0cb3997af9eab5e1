/*
 * Provides recursive helpers over a directory tree: one sums sizes and one empties a folder.
 */
package com.misanix.teacher.utils;

import java.io.File;

public class FileUtils {

	/**
	 * 文件或文件夹的总大小（字节），递归统计
	 */
	public static long getMedioFileSize(File file) {
		File[] files = file.listFiles();
		// A plain file, or a path that cannot be listed, returns its own length; a missing path
		// returns 0.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getMedioFileSize(f);
		}
		return size;
	}

	/**
	 * 清空文件夹：删除其中所有文件和子文件夹，文件夹本身保留
	 */
	public static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because File.delete fails on a directory that still has
				// contents.
				deleteFiles(f);
				f.delete();
			}
		}
	}
}
