package com.eldanex.base.util;

/**
 * Thrown by IPagedResult when there is no page in the asked direction.
 */
@SuppressWarnings("serial")
public class NoNextPageException extends Exception {
	public NoNextPageException() {
		super("no more pages");
	}
}
