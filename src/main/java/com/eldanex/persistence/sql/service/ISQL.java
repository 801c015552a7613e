package com.eldanex.persistence.sql.service;

/**
 * SQL keywords, each with the spaces that let callers append them one after another.
 */
public interface ISQL {
	public static final String select = "SELECT ";
	public static final String count = "COUNT(*) ";
	public static final String from = " FROM ";
}
