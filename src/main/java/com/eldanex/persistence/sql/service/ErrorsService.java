/*
 * Persists error records per space by forwarding each call to an ErrorsImpl built over the shared
 * database service. Every read method adds a fixed page size of 200 and returns the paged result
 * as it comes back; add, the deletes and the lookups keep their argument order unchanged.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IErrorsPersistenceService;
import com.eldanex.persistence.sql.impl.ErrorsImpl;

@SuppressWarnings({ "serial", "unchecked" })
public class ErrorsService implements IErrorsPersistenceService{

	private ErrorsImpl errorsImpl;
	// Page size passed to getAll and both get overloads; callers cannot change it.
	private int pageSize = 200;
	
	public ErrorsService(ISQLService sqlService, IDatabaseService databaseService) throws Exception {
		errorsImpl = new ErrorsImpl(databaseService);
	}


	@Override
	public void add(String spaceId,String errorId,String fileId, String folderId, String spaceName, String filePath, String fileName, String error, long discoveredAt) throws Exception {
		// Any exception from the insert reaches the caller, as the signature declares.
		errorsImpl.add(spaceId,errorId, fileId, folderId, spaceName, filePath, fileName, error, discoveredAt);
	}

	@Override
	public IPagedResult getAll(String spaceId, boolean deleteImmediate) throws Exception {
		return errorsImpl.getAll(spaceId, deleteImmediate, pageSize);
	}

	@Override
	public IPagedResult get(String spaceId, String errorId) throws Exception {
		return errorsImpl.get(spaceId, errorId, pageSize);
	}

	@Override
	public IPagedResult get(long from, long to) throws Exception {
		// Reads errors in the from-to range, with both bounds passed through unchanged.
		return errorsImpl.get(from, to, pageSize);
	}
	
	@Override
	public void deleteAll() {
		errorsImpl.deleteAll();
	}

	@Override
	public void deleteByKey(String spaceId, String type) {
		errorsImpl.deleteByKey(spaceId, type);
	}


	@Override
	public void delete(String spaceId, String errorId, String fileName, String errorDetails) {
		errorsImpl.delete(spaceId, errorId, fileName, errorDetails);
	}
}
