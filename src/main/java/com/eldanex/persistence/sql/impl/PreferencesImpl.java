package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;

import java.util.Map;

/**
 * Preferences: one row a name (IPreferences.NAME) with its string value (IPreferences.VALUE).
 */
public class PreferencesImpl extends SQLImpl {

	public PreferencesImpl(IDatabaseService databaseService) {
		super(databaseService);
	}

	private String preferences() {
		return table(PREFERENCES, PREFERENCES_DDL);
	}

	/** Sets the value of a name, replacing the one before. */
	public void setPref(String key, String value) {
		update("MERGE INTO " + preferences() + " (NAME, \"VALUE\") KEY (NAME) VALUES (?, ?)", key, value);
	}

	/** The value of a name, or defaultValue when it has none. */
	public String getPref(String key, String defaultValue) {
		Map<String, String> row = first("SELECT \"VALUE\" FROM " + preferences() + " WHERE NAME = ?", key);
		return row.isEmpty() ? defaultValue : row.get("VALUE");
	}

	/** Every preference, by name, 200 a page. */
	public IPagedResult getPreferences() {
		return paged("SELECT NAME, \"VALUE\" FROM " + preferences() + " ORDER BY NAME", 200);
	}

	/** Deletes every preference. */
	public void deleteAll() {
		update("DELETE FROM " + preferences());
	}
}
