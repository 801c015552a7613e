package com.eldanex.base.util;

import java.util.List;
import java.util.Map;

/**
 * A query result read a page at a time.
 */
public interface IPagedResult {
	/** The page after the current one; NoNextPageException past the last. */
	public List<Map<String, String>> next() throws NoNextPageException;

	/** The page before the current one; NoNextPageException before the first. */
	public List<Map<String, String>> previous() throws NoNextPageException;

	/** The number of rows of the whole result. */
	public long getTotal();

	/** The number of rows a page. */
	public int getDisplayCount();
}
