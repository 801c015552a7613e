package com.eldanex.base.util;

/**
 * Thrown when a file that must be read is missing, a folder, or cannot be opened.
 */
@SuppressWarnings("serial")
public class FileNotReadableException extends Exception {
	public FileNotReadableException(final String message) {
		super(message);
	}
}
