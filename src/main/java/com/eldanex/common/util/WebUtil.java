package com.eldanex.common.util;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for URLs: their parameters, domain names and referrers.
 */
public class WebUtil {

	/**
	 * The referring page: the URL decoded (as a utm_referrer value is), without its query and
	 * fragment.
	 */
	public static String extractReferer(String referer) {
		String page = URLDecoder.decode(referer, StandardCharsets.UTF_8);
		int end = page.indexOf('?');
		if (end < 0) end = page.indexOf('#');
		return end < 0 ? page : page.substring(0, end);
	}

	/**
	 * The parameters of the URL's query, decoded, each with its values in order; a name without
	 * "=" has the value "". No query, or a null URL, gives an empty map.
	 */
	public static Map<String, Collection<String>> extractURLParameters(String url) {
		Map<String, Collection<String>> params = new LinkedHashMap<>();
		int start = url == null ? -1 : url.indexOf('?');
		if (start < 0) return params;
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return params;
	}

	/** The host name of the URL, such as www.example.com; a URL without a scheme is read as http. */
	public static String extractDomainName(String url) {
		String host = URI.create(url.contains("://") ? url : "http://" + url).getHost();
		if (host == null) throw new IllegalArgumentException("No domain in " + url);
		return host;
	}
}
