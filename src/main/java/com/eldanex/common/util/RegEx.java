package com.eldanex.common.util;

import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public class RegEx {

	/** Compiles the expression to match regardless of case. */
	public static Pattern createPattern(String regex) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	/** Whether the pattern matches somewhere in the text. */
	public static boolean containsPattern(String text, Pattern pattern) {
		return pattern.matcher(text).find();
	}
}
