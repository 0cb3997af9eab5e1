package com.misanix.teacher.utils;

import java.io.File;

public class FileUtils {

	/**
	 * 文件或文件夹的总大小（字节），递归统计
	 */
	public static long getMedioFileSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getMedioFileSize(f);
		}
		return size;
	}
}
