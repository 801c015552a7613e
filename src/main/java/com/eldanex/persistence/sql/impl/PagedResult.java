package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query read a page at a time (OFFSET/FETCH on each call), or a list of rows read before.
 * The total is counted when the result is made. Before the first next() there is no current page.
 */
public class PagedResult implements IPagedResult {

	private final SQLImpl sql;
	private final String query;
	private final Object[] params;
	private final List<Map<String, String>> rows;
	private final int pageSize;
	private final long total;
	private int page = -1;

	/**
	 * @param pageSize rows a page; 0 or less puts every row on one page
	 */
	PagedResult(SQLImpl sql, String query, int pageSize, Object... params) throws SQLException {
		this.sql = sql;
		this.query = query;
		this.params = params;
		this.rows = null;
		this.pageSize = pageSize > 0 ? pageSize : Integer.MAX_VALUE;
		this.total = sql.count("SELECT COUNT(*) FROM (" + query + ") P", params);
	}

	public PagedResult(List<Map<String, String>> rows, int pageSize) {
		this.sql = null;
		this.query = null;
		this.params = null;
		this.rows = rows;
		this.pageSize = pageSize > 0 ? pageSize : Integer.MAX_VALUE;
		this.total = rows.size();
	}

	@Override
	public synchronized List<Map<String, String>> next() throws NoNextPageException {
		if ((page + 1L) * pageSize >= total) throw new NoNextPageException();
		return read(++page);
	}

	@Override
	public synchronized List<Map<String, String>> previous() throws NoNextPageException {
		if (page < 1) throw new NoNextPageException();
		return read(--page);
	}

	@Override
	public long getTotal() {
		return total;
	}

	@Override
	public int getDisplayCount() {
		return pageSize;
	}

	private List<Map<String, String>> read(int p) {
		long offset = (long) p * pageSize;
		if (rows != null) {
			return new ArrayList<Map<String, String>>(rows.subList((int) offset, (int) Math.min(total, offset + pageSize)));
		}
		Object[] all = new Object[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = offset;
		all[params.length + 1] = pageSize;
		return sql.query(query + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", all);
	}
}
