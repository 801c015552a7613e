/*
 * Stores string preferences by key through PreferencesImpl; FilesService keeps its one-time
 * seeding flag here.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IPreferencesPersistenceService;
import com.eldanex.persistence.sql.impl.PreferencesImpl;

public class PreferencesService implements IPreferencesPersistenceService{

	private PreferencesImpl preferencesImpl;
	
	public PreferencesService(ISQLService sqlService,IDatabaseService databaseService) throws Exception {
		preferencesImpl = new PreferencesImpl(databaseService);
	}
	
	@Override
	public void setPref(String key, String value) {
		// Values are plain strings; callers such as FilesService parse booleans from them
		// themselves.
		preferencesImpl.setPref(key,value);
	}


	@Override
	public String getPref(String key, String defaultValue) {
		// The caller's default is handed to the store along with the key.
		return preferencesImpl.getPref(key,defaultValue);
	}
	
	@Override
	public IPagedResult getPreferences() {
		return preferencesImpl.getPreferences();
	}
	
	@Override
	public void deleteAll() {
		preferencesImpl.deleteAll();
	}
	
}
