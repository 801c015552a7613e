/*
 * Declares what the core needs from the platform: a file chooser, thumbnails, notifications, hooks
 * around login and logout, and the system and data folders. Each platform supplies its own
 * implementation.
 */
package com.eldanex.base.service;

import java.io.File;
import java.util.List;

/**
 * What the core asks of the platform it runs on.
 */
public interface IPlatformService {
	public List<Object> showFileChooser(Object parent);
	public byte[] getThumbnailBytes(File file, int width, int height) throws Exception;
	public void createThumbnail(File file, Object output, int width, int height);
	public void showNotification(String subject, String description, boolean persistent, String actionLabel, Object data);
	public void postLogin();
	public void preLogout();
	public void postLogout();
	public File getSystemDir();
	public File getDataDir();
}
