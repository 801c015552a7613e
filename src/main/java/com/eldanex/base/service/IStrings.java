/*
 * Holds the text of both booleans, as Boolean.toString gives them.
 */
package com.eldanex.base.service;

public interface IStrings {
	public static final String STR_TRUE = Boolean.TRUE.toString();
	public static final String STR_FALSE = Boolean.FALSE.toString();
}
