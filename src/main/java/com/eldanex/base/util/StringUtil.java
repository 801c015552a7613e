package com.eldanex.base.util;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtil {
	/** Characters that may not stand in names, addresses and file names: control characters and <>"'`/\|?*;&%$. */
	private static final Pattern invalidChars = Pattern.compile("[\\p{Cntrl}<>\"'`/\\\\|?*;&%$]");
	private static final Pattern htmlTags = Pattern.compile("<[^>]*>");

	/** s without invalid characters, trimmed; null gives null. */
	public static String removeInvalidChars(final String s) {
		if (s == null) {
			return null;
		}
		return invalidChars.matcher(s).replaceAll("").trim();
	}

	/**
	 * s cut to at most max characters, the last three of them "..." when it is cut: shorten("abcdef", 5)
	 * gives "ab...". Null gives null.
	 */
	public String shorten(final String s, final int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		if (max <= 3) {
			return s.substring(0, Math.max(max, 0));
		}
		return s.substring(0, max - 3) + "...";
	}

	/** s without its HTML tags, the common entities decoded and the whitespace collapsed. Null gives null. */
	public String stripHTML(final String s) {
		if (s == null) {
			return null;
		}
		return htmlTags.matcher(s).replaceAll(" ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}
}
