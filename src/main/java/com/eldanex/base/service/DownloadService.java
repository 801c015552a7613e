package com.eldanex.base.service;

import java.io.File;

/**
 * The data folder (DOWNLOADPATH), the system folder (SYSTEMPATH) and the thumbnails under it.
 */
public class DownloadService {
	public static File getDataDir() {
		String path = EldanexProperties.getProperty(IPreferences.DOWNLOADPATH);
		return path == null || path.isEmpty() ? null : new File(path);
	}

	public static File getSystemDirectory() {
		String path = EldanexProperties.getProperty(IPreferences.SYSTEMPATH);
		return path == null || path.isEmpty() ? null : new File(path);
	}

	public static File getThumbnailsDir() {
		File dir = new File(getSystemDirectory(), "thumbnails");
		dir.mkdirs();
		return dir;
	}

	/** The thumbnail of a file: its name under the thumbnails folder. */
	public static File getThumbnailFile(File file) {
		return new File(getThumbnailsDir(), file.getName());
	}
}
