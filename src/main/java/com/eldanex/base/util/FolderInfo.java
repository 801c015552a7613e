package com.eldanex.base.util;

/**
 * What a folder directly holds, as a folder-tree walk reports it.
 */
public class FolderInfo {
	/** The number of files in the folder. */
	public int files;
	/** The number of folders in the folder. */
	public int folders;
	/** The bytes of the folder's files together. */
	public long size;
}
