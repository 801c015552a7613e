package com.eldanex.base.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Collection helpers.
 */
public class Collections {
	/**
	 * Splits "A=1,B=2" (pairSeparator ",", keyValueSeparator "=") into {A=1, B=2}. A value keeps any
	 * further keyValueSeparator ("A=x=y" gives A to "x=y"); a pair without one maps to an empty value;
	 * keys are trimmed and empty pairs skipped. A null params throws NullPointerException.
	 */
	public static Map<String, String> paramsToMap(final String params, final String pairSeparator,
			final String keyValueSeparator) {
		final Map<String, String> map = new HashMap<String, String>();
		for (final String pair : params.split(Pattern.quote(pairSeparator))) {
			if (pair.trim().isEmpty()) {
				continue;
			}
			final String[] kv = pair.split(Pattern.quote(keyValueSeparator), 2);
			map.put(kv[0].trim(), kv.length > 1 ? kv[1] : "");
		}
		return map;
	}
}
