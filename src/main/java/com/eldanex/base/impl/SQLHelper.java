package com.eldanex.base.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.LogService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * SQL helpers: table names, escaping, queries as lists of maps, table print.
 * Table names are upper case, hold only letters, digits and underscores, and start with a letter
 * ("T" is put before a name that would not), so they need no quotes.
 */
public class SQLHelper {

	/**
	 * The tables whose names start with prefix (made a table name as tableNameAndIDToString makes one).
	 */
	public static List<String> getTablesWithPrefix(String prefix, IDatabaseService databaseService) {
		List<String> tables = new ArrayList<String>();
		String start = toTableName(prefix);
		for (Map<String, String> row : sqlQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME", databaseService)) {
			String table = row.get("TABLE_NAME");
			if (table.startsWith(start)) tables.add(table);
		}
		return tables;
	}

	/**
	 * The table name of tableName joined to objectID with an underscore, such as the name of a
	 * space's own table of a kind: tableNameAndIDToString(spaceId, "FILES").
	 */
	public static String tableNameAndIDToString(String tableName, String objectID) {
		return toTableName(tableName + "_" + objectID);
	}

	/**
	 * Escapes a value for a quoted SQL string literal: each single quote is doubled.
	 */
	public static String sqlEscape(String value) {
		if (value == null) return null;
		return value.replace("'", "''");
	}

	/**
	 * Runs a query; each row becomes a map of column label to string value (null for SQL NULL),
	 * in column order. A failing query is logged and gives an empty list.
	 */
	public static List<Map<String, String>> sqlQuery(String sql, IDatabaseService databaseService) {
		try (Connection connection = databaseService.getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rows(rs);
		} catch (SQLException e) {
			LogService.log("query failed: " + sql + ": " + e.getMessage(), Level.WARNING);
			return new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * Prints the rows of a table to standard output: the table name, then one row a line.
	 */
	public static void printTable(String table, IDatabaseService databaseService) {
		String name = toTableName(table);
		System.out.println(name);
		for (Map<String, String> row : sqlQuery("SELECT * FROM " + name, databaseService)) {
			System.out.println(row);
		}
	}

	private static List<Map<String, String>> rows(ResultSet rs) throws SQLException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), rs.getString(i));
			}
			list.add(row);
		}
		return list;
	}

	private static String toTableName(String name) {
		String table = name.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
		if (table.isEmpty() || table.charAt(0) < 'A' || table.charAt(0) > 'Z') table = "T" + table;
		return table;
	}
}
