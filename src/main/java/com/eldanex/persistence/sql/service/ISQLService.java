/*
 * Persistence contract that adds printDBInfo to IPersistenceService; SQLService implements it.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.core.persistence.IPersistenceService;

public interface ISQLService extends IPersistenceService {
	public void printDBInfo();
}
