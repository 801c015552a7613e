package com.eldanex.core.persistence;

import com.eldanex.core.service.ICompressionSavingsService;

/**
 * The storage behind the core service: one service for each kind of record, over one database.
 */
public interface IPersistenceService {
	public ISpacePersistenceService getSpacesService();
	public IMembersPersistenceService getMembersService();
	public IFilesPersistenceService getFilesService();
	public IXferLogPersistenceService getXferLogService();
	public IPreferencesPersistenceService getPreferencesService();
	public IMessagesPersistenceService getMessageService();
	public IErrorsPersistenceService getErrorsService();
	public ICompressionSavingsService getCompressionSavingsService();

	/** Prints the rows of a table to the console. */
	public void printTable(String table, int pageSize);

	/** The number of rows of every table whose name starts with spaceId. */
	public int getRecordsCount(String spaceId);

	/** Opens the database at url or databasePath and creates the services. */
	public void init(String url, String databasePath) throws Exception;

	public void close();

	/** Size of the database, in bytes. */
	public long getSize();

	public String getDatabaseProfilerData();
}
