/*
 * Holds the string keys under which file records, such as FileOperations.getFileInfo's maps, store
 * their fields, along with the byte status codes of files and the pattern of file names that are
 * skipped.
 */
package com.eldanex.base.service;

import java.util.regex.Pattern;

/**
 * Keys of file records and the file status codes.
 */
public interface IFile {
	public static final String FILEID = "FILEID";
	public static final String FILENAME = "FILENAME";
	public static final String SIZE = "SIZE";
	public static final String HASH = "HASH";
	public static final String MODIFIED = "MODIFIED";
	public static final String CREATED = "CREATED";
	public static final String CREATEDBY = "CREATEDBY";
	public static final String STATUS = "STATUS";
	/**
	 * In getFileInfo's maps, URI holds the path relative to the base folder, with "/" separators.
	 */
	public static final String URI = "URI";
	public static final String PARENTURIID = "PARENTURIID";
	public static final String ISFOLDER = "ISFOLDER";
	public static final String COUNT = "COUNT";

	/**
	 * The status codes run from 0 to 3: pending and done for sending, then pending and done for
	 * receiving.
	 */
	public static final byte FILE_STATUS_PENDING_SEND = 0;
	public static final byte FILE_STATUS_SENT = 1;
	public static final byte FILE_STATUS_PENDING_RECEIVE = 2;
	public static final byte FILE_STATUS_RECEIVED = 3;

	/** Names of files that are never sent: system and temporary files. */
	public static final Pattern fileIgnorePattern = Pattern.compile("(^|[/\\\\])(\\.DS_Store|Thumbs\\.db|desktop\\.ini|~\\$[^/\\\\]*|[^/\\\\]*\\.tmp)$", Pattern.CASE_INSENSITIVE);
}
