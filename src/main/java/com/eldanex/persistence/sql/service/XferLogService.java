package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IXferLogPersistenceService;
import com.eldanex.persistence.sql.impl.XferLogImpl;

import java.util.Date;

/**
 * Every method forwards to the single XferLogImpl instance built in the constructor and returns its result
 * unchanged.
 */
public class XferLogService implements IXferLogPersistenceService {
	
	/**
	 * This field is assigned only in the constructor and never reassigned afterwards.
	 */
	private XferLogImpl xferLogImpl;
	
	public XferLogService(final ISQLService sqlService, IDatabaseService ds) throws Exception {
		// Any exception thrown while constructing XferLogImpl reaches the caller.
		this.xferLogImpl = new XferLogImpl(sqlService, ds);
	}
	
	
	/**
	 * Stores information about a file transfer
	 * @param fileId id of the file being transferred
	 * @param spaceId id of the space tag/label from where file resource is being uploaded to
	 * @param sendStatus the send status of the uploaded file
	 * @param sender the user who send the file over the network
	 * @param receiver the user who received the file over the network
	 * @param fileName the name of the file being send over the network 
	 * @param virtualPath
	 * @param fileHash
	 * @param fileType the type of file being send over the network
	 * @param dateDownloaded the date the file is downloaded over the network to a remote device
	 * @param sizeDownloaded the size of the file successfully downloaded so far over the network
	 * @param partsDownloaded number of parts of the whole file that have successfully been downloaded so far over the network 
	 * @param serverID name of the server which served the file to requestor
	 * @param serverPort port number of the server which served the file to requestor
	 * @param serverConnection type of server connection used to serve the file 
	 * @param timeElapsed time taken to download the stored file so far over the network 
	 */
	public void addXferLog(String fileId, String spaceId, byte sendStatus, String sender, String receiver, 
			String fileName, String virtualPath, String fileHash,String fileType, Date dateDownloaded, long sizeDownloaded,
			int partsDownloaded, String serverID, String serverPort, String serverConnection, long timeElapsed) {
		
		// The sixteen arguments are passed in declared order. Runs of adjacent Strings mean a
		// swapped argument still compiles.
		this.xferLogImpl.addXferLog(fileId, spaceId, sendStatus, sender, receiver, fileName, virtualPath, fileHash, fileType, dateDownloaded, sizeDownloaded, partsDownloaded, serverID, serverPort, serverConnection, timeElapsed);
	}
	
	/**
	 * Retrieves transfer log records based on a certain filter
	 * @param userId the user which received the file
	 * @param spaceId the tag of the space sent with the uploaded file 
	 * @param fileName the name of the uploaded file
	 * @param dateFrom the date filter for the dateDownloaded column
	 * @param dateTo the date filter for the dateDownloaded column
	 * @param filePosition the status of the uploaded file
	 * @param orderBy a column used for sorting the result return list
	 * @param ascending whether the list should be return in ascending order or descending order 
	 * @param pageSize
	 * @return paged result of the matching records
	 */
	public IPagedResult getXferLogs(final String userId,
										final String spaceId, 
										final String fileName,
										final java.util.Date dateFrom,
										final java.util.Date dateTo,
										final byte filePosition,
										final String orderBy,
										final boolean ascending,
										final int pageSize) throws Exception {
		// This is the only method here that declares throws Exception, so callers must handle it.
		return this.xferLogImpl.getXferLogs(userId, spaceId, fileName, dateFrom, dateTo, filePosition, orderBy, ascending, pageSize);
	}
	
	
	/**
	 * Mainly use to get transfer log records for particular files with particular send statuses
	 * @param xferStatusPredicate the status of the uploaded file
	 * @param isArchived indicates whether or not the queried for records are archived
	 * @return list of records that meet the predicate specified
	 */
	public java.util.List<java.util.Map<String,String>> getXferLogs(final byte xferStatusPredicate,
																		 final String isArchived,
																		 final java.util.Date dateFrom,
																		 final java.util.Date dateTo) {
		// Overloads are told apart only by parameter types. This one takes a byte first, and the
		// next one takes a String first.
		return this.xferLogImpl.getXferLogs(xferStatusPredicate, isArchived, dateFrom, dateTo);
	}
	
	
	public java.util.List<java.util.Map<String,String>> getXferLogs(final String userId,
 																	final byte filePosition,
																	final String sortBy,
																	final java.util.Date dateFrom,
																	final java.util.Date dateTo) {
		return this.xferLogImpl.getXferLogs(userId, filePosition, sortBy, dateFrom, dateTo);
	}
	
	@Override
	public boolean isAlreadyXfered(final String xferStatusPredicate,
																	final String xferParamsPredicate,
																	final String spaceId,
																	final String id,
																	final byte status) {
		// Parameters are passed in declared order, with status kept as a byte.
		return this.xferLogImpl.isAlreadyXfered(xferStatusPredicate, xferParamsPredicate, spaceId, id, status);
	}
	
	
	/**
	 * Delete all logs for a space
	 * @param spaceId of the space whose logs are being removed
	 */
	@Override
	public void deleteXferLogs(final String spaceId) {
		// The three deleteXferLogs overloads map to XferLogImpl.deleteXferLogs with one, two or three Strings. Only the
		// argument count selects which one runs.
		this.xferLogImpl.deleteXferLogs(spaceId);
	}
	
	@Override
	public void deleteXferLogs(final String first, final String second) {
		// first and second are passed positionally, so their order must match what XferLogImpl.deleteXferLogs(String,
		// String) expects.
		this.xferLogImpl.deleteXferLogs(first, second);
	}
	
	/**
	 * Counts the transfer logs of a sender with a given status
	 * @param sender user id
	 * @param status
	 * @return count
	 */
	public int getXfersLogsCount(String sender, byte status) {
		return this.xferLogImpl.getXfersLogsCount(sender, status);
	}
	
	public int getXfersLogsCount(String sender, String xferParamsPredicate, String xferParamsPredicate2, byte status) {
		// Both predicate strings are passed positionally and could be swapped without a compile
		// error.
		return this.xferLogImpl.getXfersLogsCount(sender, xferParamsPredicate, xferParamsPredicate2, status);
	}
	
	/**
	 * A unique delete function that deletes record from [xferlogs]
	 * @param senderId sender id
	 * @param spaceId space id
	 * @param receiverId receiver id
	 */
	public void deleteXferLogs(final String senderId, final String spaceId, final String receiverId) {
		this.xferLogImpl.deleteXferLogs(senderId, spaceId, receiverId);
	}
	/**
	 * Getting datas from [xferlogs] where fileName, filesize and filetype matches
	 * @param userId
	 * @param fileName
	 * @param fileSize
	 * @param fileType
	 * @param status
	 * @return count of the matching records
	 */
	public int getFileXfersLogsCountByKey(String userId, String fileName, String fileSize, String fileType, byte status) {
		// fileSize is passed as a String, not a number.
		return this.xferLogImpl.getFileXfersLogsCountByKey(userId, fileName, fileSize, fileType, status);
	}
}
