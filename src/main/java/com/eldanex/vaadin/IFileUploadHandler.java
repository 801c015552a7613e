/*
 * Declares the callbacks an upload receiver supplies: a stream to write each incoming file to,
 * success and failure notices, and two boolean checks.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;

import java.io.OutputStream;

/**
 * An interface to handle incoming file uploads
 */
public interface IFileUploadHandler {
	public OutputStream getOutputStream(ItemBean fileInfo) throws Exception;

	public void handleUploadSucceeded(ItemBean fileInfo);

	public void handleUploadFailed(ItemBean fileInfo, String error);

	public boolean isReady();

	public boolean hasLicense(long bytes);
}
