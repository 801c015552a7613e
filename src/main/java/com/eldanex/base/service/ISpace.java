/*
 * Names the string keys of a space record's fields, each value its own name. DESCRIPTION has the
 * same text as IMessage.DESCRIPTION.
 */
package com.eldanex.base.service;

/**
 * Keys of space records.
 */
public interface ISpace {
	public static final String SPACEID = "SPACEID";
	public static final String SUBJECT = "SUBJECT";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String USERNAME = "USERNAME";
	public static final String PARENTID = "PARENTID";
	public static final String SENDSTATUS = "SENDSTATUS";
	public static final String CREATED = "CREATED";
	public static final String UPDATED = "UPDATED";
	public static final String SPACE_OPTION_CHANNEL = "SPACE_OPTION_CHANNEL";
}
