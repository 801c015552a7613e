package com.eldanex.core.persistence;

/**
 * Transfer logs.
 */
public interface IXferLogPersistenceService {
	/** Whether a log records fileId of spaceId as transferred with status to memberId on deviceId. */
	public boolean isAlreadyXfered(String spaceId, String fileId, String memberId, String deviceId, byte status);
	public void deleteXferLogs(String spaceId);
	public void deleteXferLogs(String first, String second);
}
