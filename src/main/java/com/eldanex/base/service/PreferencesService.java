package com.eldanex.base.service;

/**
 * Window and other local preferences, kept in EldanexProperties.
 */
public class PreferencesService {
	public static String getPref(String key, String defaultValue) {
		return EldanexProperties.getProperty(key, defaultValue);
	}

	public static void setPref(String key, String value) {
		EldanexProperties.setProperty(key, value);
	}

	public static void save() {
		EldanexProperties.save();
	}
}
