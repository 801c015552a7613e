package com.eldanex.providers.h2;

import com.eldanex.base.impl.SQLHelper;
import com.eldanex.base.service.IDatabaseService;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * The database as an H2 file database. Without a URL it is the file "eldanex" in the folder given
 * to init (jdbc:h2:file:FOLDER/eldanex, stored as FOLDER/eldanex.mv.db).
 */
public class H2Provider implements IDatabaseService {

	/** Name of the database file in the database folder. */
	public static final String DBNAME = "eldanex";

	private JdbcConnectionPool pool;
	private String url;
	private File file;

	@Override
	public synchronized void init(String url, String databasePath) throws Exception {
		close();
		if (url == null || url.trim().isEmpty()) {
			File dir = new File(databasePath);
			dir.mkdirs();
			file = new File(dir, DBNAME);
			url = "jdbc:h2:file:" + file.getAbsolutePath();
		} else if (url.startsWith("jdbc:h2:file:")) {
			file = new File(url.substring("jdbc:h2:file:".length()).split(";")[0]);
		} else {
			file = databasePath == null ? null : new File(databasePath, DBNAME);
		}
		this.url = url;
		pool = JdbcConnectionPool.create(url, "sa", "");
		try (Connection connection = pool.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("SET QUERY_STATISTICS TRUE");
		}
	}

	/** A connection from the pool; the caller closes it, which hands it back. */
	@Override
	public Connection getConnection() throws SQLException {
		if (pool == null) throw new SQLException("database not initialised");
		return pool.getConnection();
	}

	@Override
	public int sqlRecordCount(String sql) throws SQLException {
		try (Connection connection = getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/** The bytes of the database's files (FILE.mv.db and the like). */
	@Override
	public long getSize() {
		long size = 0;
		if (file == null) return size;
		File[] files = file.getAbsoluteFile().getParentFile().listFiles();
		if (files == null) return size;
		for (File f : files) {
			if (f.isFile() && f.getName().startsWith(file.getName() + ".")) size += f.length();
		}
		return size;
	}

	/**
	 * The URL and size, the row count of each table, then the statements that took the most time
	 * (H2's query statistics): count, total and average milliseconds, statement.
	 */
	@Override
	public String getDatabaseProfilerData() {
		StringBuilder sb = new StringBuilder();
		sb.append("url: ").append(url).append("\nsize: ").append(getSize()).append(" bytes\ntables:\n");
		for (Map<String, String> t : SQLHelper.sqlQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME", this)) {
			String table = t.get("TABLE_NAME");
			int count = -1;
			try {
				count = sqlRecordCount("SELECT COUNT(*) FROM " + table);
			} catch (SQLException e) { }
			sb.append("  ").append(table).append(": ").append(count).append('\n');
		}
		sb.append("statements:\n");
		for (Map<String, String> row : SQLHelper.sqlQuery("SELECT EXECUTION_COUNT, CUMULATIVE_EXECUTION_TIME, AVERAGE_EXECUTION_TIME, SQL_STATEMENT FROM INFORMATION_SCHEMA.QUERY_STATISTICS ORDER BY CUMULATIVE_EXECUTION_TIME DESC LIMIT 20", this)) {
			sb.append("  ").append(row.get("EXECUTION_COUNT")).append('\t').append(row.get("CUMULATIVE_EXECUTION_TIME")).append('\t')
				.append(row.get("AVERAGE_EXECUTION_TIME")).append('\t').append(row.get("SQL_STATEMENT")).append('\n');
		}
		return sb.toString();
	}

	@Override
	public synchronized void close() {
		if (pool != null) {
			pool.dispose();
			pool = null;
		}
	}
}
