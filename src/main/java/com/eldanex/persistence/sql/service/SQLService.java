/*
 * Owns one database service and, after init, one instance of each persistence service, all built
 * over that same database and given this object so they can reach each other. Every service getter
 * returns null until init succeeds. Beyond the pool it offers table printing, a record count
 * summed over a space's tables, and pass-through calls for close, size and profiler data.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.impl.SQLHelper;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.core.service.ICompressionSavingsService;

import java.util.List;

public class SQLService implements ISQLService {

	private SpacesService spacesService;
	private MembersService membersService;
	private FilesService filesService;
	private XferLogService xferLogService;
	private PreferencesService preferencesService;
	private MessagesService messagesService;
	private ErrorsService errorsService;
	private CompressionService compressionService;
	
	/**
	 * Shared by every service built in init; close shuts it for all of them.
	 */
	private IDatabaseService databaseService;
	
	public SQLService(IDatabaseService databaseService) throws Exception {
		this.databaseService = databaseService;
	}

	/********************************************************************************************************************************
																ServicePool
	*********************************************************************************************************************************/
	
	@Override
	public SpacesService getSpacesService() {
		return spacesService;
	}

	@Override
	public MembersService getMembersService() {
		return membersService;
	}

	@Override
	public FilesService getFilesService() {
		return filesService;
	}

	@Override
	public XferLogService getXferLogService() {
		return xferLogService;
	}

	@Override
	public PreferencesService getPreferencesService() {
		return preferencesService;
	}

	@Override
	public void printTable(String table, int pageSize) {
		// pageSize is not passed to the helper.
		SQLHelper.printTable(table, databaseService);
	}
	
		
	public void printTableWithSpaceId(String spaceId, String table, int pageSize) {
		// The table name is derived from the space id and base name by SQLHelper.
		SQLHelper.printTable(SQLHelper.tableNameAndIDToString(spaceId, table),databaseService);
	}

	@Override
	public void printDBInfo() {
		
	}

	@Override
	public int getRecordsCount(String spaceId) {
		
		int count = 0;
		// Tables whose names start with the space id are counted one query each; a failing query
		// adds nothing and the rest still count.
		List<String> tables = SQLHelper.getTablesWithPrefix(spaceId,databaseService);
		
		for(String table: tables) {
			try {
				StringBuilder query = new StringBuilder();
				query.append(ISQL.select).append(ISQL.count).append(ISQL.from).append(table);
				count += databaseService.sqlRecordCount(query.toString());
			}catch(Exception sqlex) { }
		}
		
		return count;
	}
	
	@Override
	public MessagesService getMessageService() {
		return messagesService;
	}	

	@Override
	public ErrorsService getErrorsService() {
		return errorsService;
	}


	public ICompressionSavingsService getCompressionSavingsService() {
		return compressionService;
	}
	
	@Override
	public void close() {
		databaseService.close();
	}

	@Override
	public void init(String url,String databasePath) throws Exception {
		
		// Database init comes first so each service's store is built over an initialised database.
		databaseService.init(url,databasePath);
		
		try {
			// Preferences come first because the FilesService constructor reads a preference
			// through getPreferencesService; built later, that read would fail and the seeding
			// pass would be skipped.
			preferencesService = new PreferencesService(this,databaseService);
			spacesService = new SpacesService(this,databaseService);
			membersService = new MembersService(this,databaseService);
			// Spaces and members are built before files, since the background seeding thread reads
			// from both.
			filesService = new FilesService(this,databaseService);
			xferLogService = new XferLogService(this,databaseService);
			messagesService = new MessagesService(this,databaseService);
			errorsService = new ErrorsService(this,databaseService);
			compressionService = new CompressionService(this,databaseService);
		}
		catch(Exception createEx) {
			// Services already built stay assigned; the exception reaches the caller unchanged.
			throw createEx;
		}
	}

	@Override
	public long getSize() {
		return databaseService.getSize();
	}

	@Override
	public String getDatabaseProfilerData() {
		return databaseService.getDatabaseProfilerData();
	}
}
