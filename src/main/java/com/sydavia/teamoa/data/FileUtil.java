/*
 * Static file-name helpers that pass each name straight to UploadImage's matching method and
 * return its answer unchanged, so data classes need not reach into the util package.
 */
package com.sydavia.teamoa.data;

import com.sydavia.teamoa.util.UploadImage;

/**
 * File name helpers for data classes. The upload code already holds the pair, so these hand on
 * to UploadImage.
 */
public class FileUtil {
	/** "photo.jpg" gives "jpg"; a name with no extension is returned as it is. */
	public static String getExtensionName(String filename) {
		return UploadImage.getExtensionName(filename);
	}

	/** "photos/a.jpg" gives "photos/a"; a name with no dot is returned as it is. */
	public static String getFileNameNoEx(String filename) {
		return UploadImage.getFileNameNoEx(filename);
	}
}
