/*
 * Declares the store behind the file records of spaces: files with size, hash and status, folders,
 * records of deleted files, and pending entries that tie a file to a member and device it still
 * has to be sent to or received from. FilesService pages pending entries through the
 * getFilesByStatus overload that takes a status and a local device. It reads all the pages and
 * deletes each matching entry with deletePendingFile, giving the member, device and status taken
 * from that entry. Reads come back as string maps, lists of them, or IPagedResult pages.
 */
package com.eldanex.core.persistence;

import com.eldanex.base.util.IPagedResult;

import java.util.List;
import java.util.Map;

/**
 * Files, folders and deleted files of spaces, and the files pending send or receive for each member.
 */
public interface IFilesPersistenceService {
	public boolean addFile(String spaceId, String fileId, String fileName, long fileSize, String fileHash, long mtime, long createdAt, String createdBy, String deviceId, byte status);
	public void deleteFile(String spaceId, String fileId);
	public void deleteFiles(String spaceId);
	/**
	 * type is the pending status of the entry. FilesService passes the byte parsed from the
	 * IFile.STATUS of each pending entry whose IFile.FILEID matches, so the send and the receive
	 * entries of one file are removed by separate calls.
	 */
	public void deletePendingFile(String spaceId, String fileId, String memberId, String memberDeviceId, byte type);
	public boolean isPendingSend(String spaceId, String fileId);
	public int getFilesCount(String spaceId);
	public List<Map<String, String>> getFiles(String spaceId, String parentURIID, boolean onlyFolders);
	public IPagedResult getFiles(String spaceId, long lastAccessedAt, String parentFolderId, boolean onlyBookmarked);
	public Map<String, String> getFileFromComments(String spaceId, String fileId);
	public IPagedResult getFilesFromComments(String spaceId, long lastCommentedAt, boolean onlyBookmarked);
	/**
	 * FilesService calls this with IFile.FILEID as parentURIID and the file id as dir, so the pair
	 * works as a key name and its value. It reads the result without a null check and may put a
	 * rewritten IFile.URI into it.
	 */
	public Map<String, String> getFile(String spaceId, String parentURIID, String dir);
	public void updateFile(String spaceId, String dir, String key, String value);
	public void addDeletedFile(String spaceId, String dir, String deletedItemType, long deletedAt);
	public void deleteDeletedFiles(String spaceId);
	public void deleteDeletedFile(String spaceId, String deletedFileId, String deletedItemType);
	public IPagedResult getDeletedFilesByDeviceId(String spaceId, int pageSize);
	public IPagedResult getDeletedFilesBySpaceId(String spaceId, int pageSize);
	public Map<String, String> getDeletedFile(String spaceId, String string);
	public void addFolder(String spaceId, String folderId, String folderName, long modifiedAt, long createdAt, long lastAccessedAt, byte accessStatus);
	public void deleteFolders(String spaceId);
	public void deleteFolder(String spaceId, String folderId);
	public void updateFolder(String spaceId, String folderId, Map<String, Object> fileMeta);
	public Map<String, String> getFolder(String spaceId, byte status);
	public IPagedResult getFolders(String spaceId, byte status);
	public IPagedResult getFolders(String spaceId);
	public Map<String, String> getFolder(String spaceId, String uriId);
	public List<Map<String, String>> getFoldersByParentURIID(String spaceId, String string);
	public IPagedResult getFilesByParentURIID(String spaceId, String parentUriId, int pageSize);
	public IPagedResult getFilesByStatus(String spaceId, boolean inward, String memberId, byte fileStatus, long startTime) throws Exception;
	public IPagedResult getFilesByStatus(String spaceId, boolean inward, byte fileStatus, long startTime) throws Exception;
	/**
	 * FilesService calls this with a null spaceId to cover all spaces, with null localDeviceId and
	 * excluded, and with a startTime of 0. It reads each row's ISpace.SPACEID, IFile.FILEID,
	 * IUser.USERID, IUser.DEVICEID, IFile.STATUS and IUser.CREATED.
	 */
	public IPagedResult getFilesByStatus(String spaceId, byte fileStatus, String localDeviceId, String excluded, long startTime) throws Exception;
	public List<Map<String, String>> getUnsentFiles(String spaceId, String excludeUserId, String excludeDeviceId, long startTime);
	public List<Map<String, String>> getUnsentFiles(String spaceId, String memberId, long timeStamp);
	public List<Map<String, String>> getNextPendingReceives(int limit, String spaceId, String memberId, long startTime, String excluded, boolean getSpace);
	public IPagedResult getNextPendingReceivesPagedResult(int limit, String spaceId, String memberId, long startTime, String excluded, boolean getSpace);
	public boolean hasNextPendingReceive(String spaceId, String memberId);
	public boolean hasNextPendingReceive(String spaceId, String memberId, String channel);
	public boolean hasNextPendingReceive(int limit, String spaceId, String memberId);
	public void handleMemberAdded(String spaceId, String memberId, String memberDeviceId);
	public void deletePending(String spaceId);
	public void deletePending(String spaceId, String memberId, String memberDeviceId);
	public void handleMemberRemoved(String spaceId, String memberDeviceId);
	public void handleFileStatusChanged(String spaceId, String fileId, String memberId, String deviceId, byte status);
	public boolean isPendingReceive(String spaceId, String fileId);
	public boolean isPendingSend(String spaceId, String fileId, String deviceId);
	public IPagedResult getFilesByKeyword(String spaceId, String keyword, long lastAccessedAt) throws Exception;
	public boolean hasNextPendingSend(String spaceId, String fileId, String localDevice);
	public int getPendingCount(String spaceId, byte pendingType);
}
