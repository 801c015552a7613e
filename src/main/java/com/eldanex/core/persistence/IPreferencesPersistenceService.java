/*
 * Declares string preferences by name; getPreferences pages rows that ContactsService reads by
 * IPreferences.NAME and IPreferences.VALUE.
 */
package com.eldanex.core.persistence;

import com.eldanex.base.util.IPagedResult;

/**
 * Stored preferences: string values by name.
 */
public interface IPreferencesPersistenceService {
	public void setPref(String key, String value);
	public String getPref(String key, String defaultValue);
	public IPagedResult getPreferences();
	public void deleteAll();
}
