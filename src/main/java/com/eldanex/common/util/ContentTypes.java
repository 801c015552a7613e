package com.eldanex.common.util;

/**
 * File names and their types.
 */
public class ContentTypes {

	/** The text after the last dot of the file name; "" for none or a null name. */
	public static String getFileExtension(String fileName) {
		if (fileName == null) return "";
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || fileName.indexOf('/', dot) >= 0 || fileName.indexOf('\\', dot) >= 0) return "";
		return fileName.substring(dot + 1);
	}
}
