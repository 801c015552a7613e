/*
 * Declares the storage of errors met while handling the files of spaces: add records one error
 * with its space, file, folder, path, text and discovery time, and each read returns its matches
 * as IPagedResult pages.
 */
package com.eldanex.core.persistence;

import com.eldanex.base.util.IPagedResult;

/**
 * Errors found while handling the files of spaces.
 */
public interface IErrorsPersistenceService {
	public void add(String spaceId, String errorId, String fileId, String folderId, String spaceName, String filePath, String fileName, String error, long discoveredAt) throws Exception;
	public IPagedResult getAll(String spaceId, boolean deleteImmediate) throws Exception;
	public IPagedResult get(String spaceId, String errorId) throws Exception;
	public IPagedResult get(long from, long to) throws Exception;
	public void deleteAll();
	public void deleteByKey(String spaceId, String type);
	public void delete(String spaceId, String errorId, String fileName, String errorDetails);
}
