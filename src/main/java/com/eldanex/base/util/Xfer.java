package com.eldanex.base.util;

import java.io.File;

/**
 * One file transfer, as the FILERECEIVED and FILESENT events hand it on.
 */
public class Xfer {
	/** The name of the file transferred. */
	public final String filename;
	/** The user id of the sender. */
	public final String from;
	/** The user id of the recipient. */
	public final String to;
	/** The address of the contact at the other end. */
	public final String contactIP;
	/** The local file sent or received. */
	public final File file;

	public Xfer(final String filename, final String from, final String to, final String contactIP, final File file) {
		this.filename = filename;
		this.from = from;
		this.to = to;
		this.contactIP = contactIP;
		this.file = file;
	}
}
