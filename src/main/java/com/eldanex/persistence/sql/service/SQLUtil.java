/*
 * Static helpers for table names and SQL queries that keep no state; every method except the
 * long-ID tableNameAndIDToString passes its arguments to SQLHelper and returns its result
 * unchanged.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.impl.SQLHelper;
import com.eldanex.base.service.IDatabaseService;

public class SQLUtil {
	
	public static java.util.List<String> getTablesWithPrefix(String prefix, IDatabaseService databaseService) {
		return SQLHelper.getTablesWithPrefix(prefix, databaseService);
	}
	/**
	 * Builds the name here rather than through SQLHelper: tableName "space" with objectID -5 gives
	 * "space__5", while 7 gives "space_7".
	 */
	public static String tableNameAndIDToString(String tableName, long objectID) {
		// negative ids get their minus sign replaced so the result stays a valid table name
		if(objectID < 0) {
			return tableName+"_"	+Long.toString(objectID).replace("-", "_");
		} else {			
			return tableName+"_"	+objectID;
		}
	}
	public static String tableNameAndIDToString(String tableName, String objectID) {
		return SQLHelper.tableNameAndIDToString(tableName, objectID);
	}
	public static String sqlEscape(String value) {
		return SQLHelper.sqlEscape(value);
	}
	public static java.util.List<java.util.Map<String,String>> sqlQuery(String sql, IDatabaseService databaseService) {
		return SQLHelper.sqlQuery(sql, databaseService);
	}
	public static void printTable(String tableName, IDatabaseService databaseService) {
		SQLHelper.printTable(tableName, databaseService);
	}
}
