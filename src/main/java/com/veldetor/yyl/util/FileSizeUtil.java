/*
 * Measures a file, or a directory by recursively summing every file beneath it, and converts the
 * byte total into the requested unit rounded to two decimals.
 */
package com.veldetor.yyl.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含子文件夹）的大小，sizeType 为单位：1 B，2 KB，3 MB，4 GB；保留两位小数
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double value = size;
		// Each step above 1 divides by 1024, so 1572864 bytes with type 3 becomes 1.5. A type of 1
		// or less leaves the value in bytes.
		for (int i = SIZETYPE_B; i < sizeType; i++) {
			value /= 1024;
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read, and such a directory then
		// counts as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
