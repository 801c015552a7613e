package com.eldanex.base.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the licences that the vendor cloud sends with an authentication. A feature that no
 * licence names is not allowed (0).
 */
public class LicenseService {

	public LicenseService() {
	}

	/**
	 * The ALLOWED count of the licence whose FEATURE (or NAME) is the feature; 0 when no licence
	 * names it or its count is not a number. Never throws.
	 */
	public int getFeatureAllowedInteger(final List<Map> licenses, final String feature) {
		if (licenses == null || feature == null) return 0;
		try {
			synchronized (licenses) {
				for (final Map m : licenses) {
					if (m == null) continue;
					final Object f = m.get(ILicense.PROPS.FEATURE.name()) != null ? m.get(ILicense.PROPS.FEATURE.name()) : m.get(ILicense.PROPS.NAME.name());
					if (f != null && feature.equalsIgnoreCase(f.toString().trim())) {
						try {
							return Integer.parseInt(String.valueOf(m.get(ILicense.PROPS.ALLOWED.name())).trim());
						} catch (Exception e) {
							return 0;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public String getLicenseOverMessage() {
		return "No more device licenses available. Contact support: https://support.example/";
	}

	/**
	 * True when the last successful cloud authentication of the account holds a licence named app.
	 */
	public boolean hasLicense(final long accountId, final String app) {
		final AuthenticationInfo ai = NetworkService.getLastAuthentication(accountId);
		if (ai == null || app == null) return false;
		for (final Map m : licensesOf(ai)) {
			final Object name = m.get(ILicense.PROPS.NAME.name());
			if (name != null && app.equalsIgnoreCase(name.toString().trim())) return true;
		}
		return false;
	}

	/**
	 * True when the last successful cloud authentication of the account holds an APPS licence named app.
	 */
	public boolean hasAppLicense(final long accountId, final String app) {
		final AuthenticationInfo ai = NetworkService.getLastAuthentication(accountId);
		if (ai == null || app == null) return false;
		for (final Map m : licensesOf(ai)) {
			final Object catg = m.get(ILicense.PROPS.CATEGORY.name());
			final Object name = m.get(ILicense.PROPS.NAME.name());
			if (catg != null && name != null && "APPS".equalsIgnoreCase(catg.toString().trim())
					&& app.equalsIgnoreCase(name.toString().trim())) return true;
		}
		return false;
	}

	private static List<Map> licensesOf(final AuthenticationInfo ai) {
		final List<Map> l = ai.getLicenses();
		if (l == null) return Collections.emptyList();
		synchronized (l) {
			return new ArrayList<Map>(l);
		}
	}
}
