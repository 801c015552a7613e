package com.eldanex.base.service;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A SQL database that the persistence layer runs its statements on.
 */
public interface IDatabaseService {

	/**
	 * Opens the database.
	 * @param url JDBC URL of the database; when null or empty the provider builds it from databasePath
	 * @param databasePath folder or file path of the database
	 */
	public void init(String url, String databasePath) throws Exception;

	/** The open connection that statements run on. */
	public Connection getConnection() throws SQLException;

	/** Runs a count query and returns the number in its first column. */
	public int sqlRecordCount(String sql) throws SQLException;

	/** Size of the database on disk, in bytes. */
	public long getSize();

	/** Text describing the database and its tables with their row counts. */
	public String getDatabaseProfilerData();

	public void close();
}
