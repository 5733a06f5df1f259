package com.milatec.drink5.consumer;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size of a file or of a folder's whole tree, in the unit asked for.
 */
public class FileSizeUtil {
	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * @param path     a file or a folder; a missing path counts as 0
	 * @param sizeType 1 B, 2 KB, 3 MB, 4 GB
	 * @return the size in that unit, rounded to two decimals
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		long bytes = path == null ? 0 : size(new File(path));
		double unit;
		switch (sizeType) {
			case SIZETYPE_KB:
				unit = 1024d;
				break;
			case SIZETYPE_MB:
				unit = 1024d * 1024;
				break;
			case SIZETYPE_GB:
				unit = 1024d * 1024 * 1024;
				break;
			default:
				unit = 1d;
		}
		return new BigDecimal(bytes / unit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}
}
