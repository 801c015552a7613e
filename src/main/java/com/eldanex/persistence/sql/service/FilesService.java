/*
 * Keeps two stores in step: FilesImpl holds file, folder and deleted-item rows, while
 * PendingFilesImpl holds pending rows per file and member device still to be sent or received.
 * Most methods forward to one of them; adding or deleting files touches both, and member events
 * add or remove pending rows. The constructor also starts, once, guarded by a stored preference, a
 * background pass that seeds pending rows from files whose status is pending. Queue readers join
 * pending rows back to file rows and copy the recipient's user and device ids, plus space subject
 * and channel for receives, into the returned maps.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.core.persistence.IFilesPersistenceService;
import com.eldanex.persistence.sql.impl.FilesImpl;
import com.eldanex.persistence.sql.impl.PendingFilesImpl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

@SuppressWarnings({ "unchecked", "serial" })
public class FilesService implements IFilesPersistenceService{

	// Store for file, folder and deleted-item rows; package-visible and read by the seeding
	// thread.
	FilesImpl filesImpl;
	// Gives access to the sibling services for spaces, members, preferences and the transfer log.
	ISQLService sqlService;
	
	// Store of pending rows per member and device, added and removed by space and file id.
	PendingFilesImpl pendingImpl;
	
	public FilesService(ISQLService sqlService,IDatabaseService databaseService) throws Exception {
		this.sqlService = sqlService;
		filesImpl = new FilesImpl(sqlService,databaseService);
		pendingImpl = new PendingFilesImpl(sqlService,databaseService);
		
	    // The seeding pass runs only while the fstmign preference reads false; a missing
	    // preference counts as false.
	    try
	    {
	    	// one-time migration of pending files into the pending table, guarded by a preference flag
	    	if (!Boolean.parseBoolean(sqlService.getPreferencesService().getPref("fstmign", Boolean.FALSE.toString()))) {
	    		
	    		// The flag is written before the thread starts, so a pass that fails or is cut
	    		// short is not retried by a later construction.
	    		sqlService.getPreferencesService().setPref("fstmign", Boolean.TRUE.toString());
	    		
	    		// Runs on its own thread, so construction returns while every space's files are
	    		// still being scanned.
	    		Thread t = new Thread(){
	    			public void run() {
	    				try {
	    					
	    			    	List<Map<String, String>> spaces = sqlService.getSpacesService().getSpaces();
	    			    		    			    	
	    			    	for(Map<String,String> space: spaces) {
	    			    		    			    		
	    			    		String spaceId = space.get(ISpace.SPACEID);
	    			    		// Members are read once per space, and each pending file is queued
	    			    		// for every one of them.
	    			    		List<Map<String, String>> members = sqlService.getMembersService().getMembers(spaceId);

	    			    		// Same paged file query that handleMemberAdded uses; pages come
	    			    		// from pr.next() until it throws NoNextPageException.
	    			    		IPagedResult pr = filesImpl.getFiles(spaceId,100l,null,false);
	    			    		
	    				    	while (true) {
	    				        
	    				    		try {
	    					    		List<Map<String, String>> spaceFiles = pr.next();
	    					    		
	    					    		for(Map<String,String> spaceFile: spaceFiles) {
	    					    			
	    					    			try {
	    							    		// A missing or non-numeric status throws here, and
	    							    		// only that file is skipped.
	    							    		byte fileStatus = Byte.parseByte(spaceFile.get(IFile.STATUS));
	    							    		
	    							    		if ((fileStatus == IFile.FILE_STATUS_PENDING_SEND) || (fileStatus == IFile.FILE_STATUS_PENDING_RECEIVE)) {
	    							    		
	    							    			for(Map<String,String> member: members) {
	    							    				
	    							    				String userId = member.get(IUser.USERID);
	    							    				String deviceId = member.get(IUser.DEVICEID);
	    							    			
	    							    				// Each pending file gets one row per member,
	    							    				// carrying the file's own status and creation time.
	    							    				pendingImpl.add(spaceId,spaceFile.get(IFile.FILEID),userId,deviceId,fileStatus,Long.parseLong(spaceFile.get(IFile.CREATED)));
	    							    			}
	    							    		}
	    				    				
	    					    			}catch(Exception er) {}
	    					    			
	    					    		}
	    				    		}catch (NoNextPageException eof) {
    				    			// The end of the paged result ends the scan of this space; the
    				    			// outer loop moves on to the next one.
    				    			break;
	    				    		}

	    			    		}
	    			    	}
	    				}catch(Exception fatal) {}
	    			}
	    		};
	    		
	    		t.setPriority(Thread.MIN_PRIORITY);
	    		t.start();
	    	}
	    	
	    }catch(Exception ex) {
	    	// A failure reading or writing the flag is only printed, so the service is still built
	    	// without the seeding pass.
	    	ex.printStackTrace();
	    }
	}
	
	@Override
	public boolean addFile(String spaceId, String fileId, String fileName, long fileSize, String fileHash,long mtime, long createdAt,String createdBy, String deviceId, byte status) {
		
		try {
			// A null id, name or owner, or a null or empty hash, rejects the file; deviceId may be
			// null here.
			if (spaceId == null || fileId == null || fileName == null || createdBy == null || fileHash == null || fileHash.isEmpty())
				throw new Exception("Invalid data." +
						"spaceid:" +spaceId+
						", fileid:"+fileId+
						", name:"+fileName+
						", owner:"+createdBy);
			
			// UUID.fromString throws IllegalArgumentException on a malformed id, which lands in
			// the catch below and returns false.
			UUID.fromString(spaceId);
			UUID.fromString(fileId);
			
		}catch(Exception e) {
			LogService.log("invalid file. cannot add to database:" + fileName + ", path:"+fileHash+", err:"+e.getMessage(),Level.SEVERE);
			return false;
		}
		
		// The pending row is written before the file row, and whatever filesImpl.addFile returns
		// becomes the result.
		pendingImpl.add(spaceId, fileId, createdBy, deviceId, status,createdAt);
		return filesImpl.addFile(spaceId, fileId, fileName, fileSize, fileHash, mtime,createdAt,createdBy,status);
	}

	@Override
	public void deleteFile(String spaceId, String fileId) {
		// Both stores are cleared so no pending row outlives its file.
		filesImpl.deleteFile(spaceId,fileId);
		pendingImpl.deleteFile(spaceId,fileId);
	}
	
	@Override
	public void deleteFiles(String spaceId) {
		filesImpl.deleteFiles(spaceId);
		pendingImpl.deletePending(spaceId);
	}
	
	@Override
	public void deletePendingFile(String spaceId,String fileId, String memberId, String memberDeviceId,byte type) {
		pendingImpl.deletePendingFile(spaceId,fileId,memberId,memberDeviceId,type);
	}
	
	@Override
	public boolean isPendingSend(String spaceId, String fileId) {
		return pendingImpl.isPendingSend(spaceId,fileId);
	}
	
	@Override
	public int getFilesCount(String spaceId) {
		return filesImpl.getFilesCount(spaceId);
	}
	
	@Override
	public List<Map<String, String>> getFiles(String spaceId, String parentURIID, boolean onlyFolders) {
		return filesImpl.getFiles(spaceId,parentURIID,onlyFolders);
	}
	
	@Override
	public IPagedResult getFiles(String spaceId,long lastAccessedAt,String parentFolderId,boolean onlyBookmarked) {
		return filesImpl.getFiles(spaceId,lastAccessedAt,parentFolderId,onlyBookmarked);
	}
	
	
	@Override
	public Map<String, String> getFileFromComments(String spaceId, String fileId) {
		return filesImpl.getFileFromComments(spaceId,fileId);
	}
	
	@Override
	public IPagedResult getFilesFromComments(String spaceId,long lastCommentedAt,boolean onlyBookmarked) {
		return filesImpl.getFilesFromComments(spaceId,lastCommentedAt,onlyBookmarked);
	}

	@Override
	public Map<String, String> getFile(String spaceId, String parentURIID, String dir) {
		return filesImpl.getFile(spaceId,parentURIID,dir);
	}
	
	@Override
	public void updateFile(String spaceId, String dir, String key, String value) {
		filesImpl.updateFile(spaceId,dir,key,value);
	}
	
	@Override
	public void addDeletedFile(String spaceId, String dir, String deletedItemType, long deletedAt) {
		filesImpl.addDeletedFile(spaceId,dir,deletedItemType,deletedAt);
	}
	
	@Override
	public void deleteDeletedFiles(String spaceId) {
		filesImpl.deleteDeletedFiles(spaceId);
	}
	
	@Override
	public void deleteDeletedFile(String spaceId, String deletedFileId, String deletedItemType) {
		filesImpl.deleteDeletedFile(spaceId,deletedFileId,deletedItemType);
	}
	
	@Override
	public IPagedResult getDeletedFilesByDeviceId(String spaceId, int pageSize) {
		return filesImpl.getDeletedFilesByDeviceId(spaceId,pageSize);
	}
	
	@Override
	public IPagedResult getDeletedFilesBySpaceId(String spaceId, int pageSize) {
		return filesImpl.getDeletedFilesBySpaceId(spaceId,pageSize);
	}

	@Override
	public Map<String, String> getDeletedFile(String spaceId, String string) {		
    	return filesImpl.getDeletedFile(spaceId, string);
	}
	
	@Override
	public void addFolder(String spaceId, String folderId, String folderName,long modifiedAt, long createdAt, long lastAccessedAt,byte accessStatus) {
		
		filesImpl.addFolder(spaceId, folderId, folderName,modifiedAt,createdAt,lastAccessedAt, accessStatus);
	}
	
	@Override
	public void deleteFolders(String spaceId) {
		filesImpl.deleteFolders(spaceId);
	}

	@Override
	public void deleteFolder(String spaceId, String folderId) {
		filesImpl.deleteFolder(spaceId,folderId);
	}
	
	@Override
	public void updateFolder(String spaceId, String folderId, Map<String, Object> fileMeta) {
		filesImpl.updateFolder(spaceId,folderId,fileMeta);
	}

	@Override
	public Map<String, String> getFolder(String spaceId,byte status) {
		return filesImpl.getFolder(spaceId,status);
	}
	
	@Override
	public IPagedResult getFolders(String spaceId, byte status) {
		return filesImpl.getFolders(spaceId, status);
	}

	@Override
	public IPagedResult getFolders(String spaceId) {
		return filesImpl.getFolders(spaceId);
	}

	@Override
	public Map<String, String> getFolder(String spaceId, String uriId) {
		return filesImpl.getFolder(spaceId, uriId);
	}
	
	@Override
	public List<Map<String, String>> getFoldersByParentURIID(String spaceId, String string) {
		return filesImpl.getFoldersByParentURIID(spaceId, string);
	}

	@Override
	public IPagedResult getFilesByParentURIID(String spaceId, String parentUriId, int pageSize) {
		return filesImpl.getFilesByParentURIID(spaceId,parentUriId,pageSize);
	}

	@Override
	public IPagedResult getFilesByStatus(String spaceId, boolean inward, String memberId, byte fileStatus,long startTime) throws Exception {
		// The status queries are answered from the pending store, not from the file rows.
		return pendingImpl.getFilesByStatus(spaceId, inward, memberId, fileStatus,startTime);
	}

	@Override
	public IPagedResult getFilesByStatus(String spaceId, boolean inward, byte fileStatus,long startTime) throws Exception {
		return pendingImpl.getFilesByStatus(spaceId, inward, fileStatus,startTime);
	}

	@Override
	public IPagedResult getFilesByStatus(String spaceId, byte fileStatus, String localDeviceId, String excluded, long startTime) throws Exception {
		return pendingImpl.getFilesByStatus(spaceId,fileStatus,localDeviceId,excluded,startTime);
	}
	
	@Override
	public List<Map<String, String>> getUnsentFiles(String spaceId,String excludeUserId,String excludeDeviceId,long startTime) {
		
		List<Map<String,String>> list = new LinkedList<Map<String, String>>();

		// Each returned pending row carries a space id, file id, user id and device id, which are
		// read below.
		List<Map<String, String>> unsentFileIds = pendingImpl.getUnsentFiles(spaceId,excludeUserId,excludeDeviceId,startTime);
		
		for(Map<String,String> unsentFile: unsentFileIds) {
			
			try {
				
				// The file row is looked up by passing the IFile.FILEID key and the id; a missing
				// or empty row, or any exception, drops that entry silently.
				Map<String,String> file = filesImpl.getFile(unsentFile.get(ISpace.SPACEID),IFile.FILEID,unsentFile.get(IFile.FILEID));
				
				if (file != null && !file.isEmpty()) {
					// Recipient ids are copied onto the file map, so the same file can appear once
					// per recipient.
					file.put(IUser.USERID,unsentFile.get(IUser.USERID));
					file.put(IUser.DEVICEID,unsentFile.get(IUser.DEVICEID));
	    			list.add(file);
				}

			} catch(Exception err) { }
		}
		
		return list;
	}
	
	@Override
	public List<Map<String, String>> getUnsentFiles(String spaceId, String memberId, long timeStamp) {
		return pendingImpl.getUnsentFiles(spaceId, memberId, timeStamp);
	}
	
	
	@Override
	public List<Map<String, String>> getNextPendingReceives(int limit,String spaceId,String memberId,long startTime,String excluded, boolean getSpace) {

		Map<String,String> space = null;
		
		List<Map<String,String>> list = new LinkedList<Map<String, String>>();
		
	    // Pending receives are fetched first, then joined one by one to their file rows.
	    List<Map<String, String>> pending = pendingImpl.getNextPendingReceives(limit,spaceId,memberId,startTime,excluded,getSpace);
	    
	    // spaces already looked up, keyed by space id
	    Map<Object,Map<String,String>> spacesList = new HashMap<Object,Map<String,String>>();

	    for(Map<String,String> p: pending) {
			
	    	// Any exception for one pending row, including a failed space lookup, skips just that
	    	// row.
	    	try {
	    		
	    		space = spacesList.get(p.get(ISpace.SPACEID));
	    		
	    		if (space == null || space.isEmpty()) {
	    			
	    			space = sqlService.getSpacesService().getSpaceById(p.get(ISpace.SPACEID));
	    			
	    			// An empty space record triggers deleteFiles for that id, clearing its file
	    			// and pending rows, and the entry is skipped.
	    			if (space.isEmpty()) {
	    				deleteFiles(p.get(ISpace.SPACEID));
	    				continue;
	    			}
	    			else {
	    				// Cached only when found, so later rows for an empty space repeat both the
	    				// lookup and the delete.
	    				spacesList.put(p.get(ISpace.SPACEID),space);
	    			}
	    		}
	    		
	    		Map<String,String> file = filesImpl.getFile(p.get(ISpace.SPACEID),IFile.FILEID,p.get(IFile.FILEID));
	    		
				if (file != null && !file.isEmpty()) {
					
					// Adds the space subject and the pending row's recipient and channel to the
					// file map handed back.
					file.put(ISpace.SUBJECT,space.get(ISpace.SUBJECT));
					file.put(IUser.USERID,p.get(IUser.USERID));
					file.put(IUser.DEVICEID,p.get(IUser.DEVICEID));
					file.put(ISpace.SPACE_OPTION_CHANNEL, p.get(ISpace.SPACE_OPTION_CHANNEL));
	    			list.add(file);	
				}
			
	    	}catch(Exception er) {}
	    	
	    }
	    
		return list;
	}
	
	@Override
	public IPagedResult getNextPendingReceivesPagedResult(int limit,String spaceId,String memberId,long startTime,String excluded, boolean getSpace) {
		return pendingImpl.getNextPendingReceivesPagedResult(limit,spaceId,memberId,startTime,excluded,getSpace);
	}

	@Override
	public boolean hasNextPendingReceive(String spaceId,String memberId) {
		// Passes a limit of 0 to the three-argument check.
		return pendingImpl.hasNextPendingReceive(0,spaceId,memberId);
	}

	@Override
	public boolean hasNextPendingReceive(String spaceId, String memberId, String channel) {
		return pendingImpl.hasNextPendingReceive(spaceId, memberId, channel);
	}
	
	
	@Override
	public boolean hasNextPendingReceive(int limit, String spaceId, String memberId) {
		return pendingImpl.hasNextPendingReceive(limit, spaceId, memberId);
	}

	@Override
	public void handleMemberAdded(String spaceId, String memberId,String memberDeviceId) {
		
		// A device id of "default", in any letter case, queues nothing.
		if (memberDeviceId.equalsIgnoreCase("default")) return;
		
		IPagedResult pr = filesImpl.getFiles(spaceId,100l,null,false);
		
    	while (true) {
    		
    		try {
	    		// Pages are processed until pr.next() throws NoNextPageException, which breaks the
	    		// loop.
	    		List<Map<String, String>> spaceFiles = pr.next();
	    		
	    		for(Map<String,String> spaceFile: spaceFiles) {
	    			
	    			try {
	    				
			    		byte fileStatus = Byte.parseByte(spaceFile.get(IFile.STATUS));
			    		
			    		// Only files pending send or already sent are queued, and only when the
			    		// transfer log has no sent record for this file, member and device.
			    		if (((fileStatus == IFile.FILE_STATUS_PENDING_SEND) || (fileStatus == IFile.FILE_STATUS_SENT)) && !sqlService.getXferLogService().isAlreadyXfered(spaceId,spaceFile.get(IFile.FILEID),memberId,memberDeviceId,IFile.FILE_STATUS_SENT)) {
		    				// The queued row takes the file's current status and its creation
		    				// time.
		    				pendingImpl.add(spaceId,spaceFile.get(IFile.FILEID),memberId,memberDeviceId,Byte.parseByte(spaceFile.get(IFile.STATUS)),Long.parseLong(spaceFile.get(IFile.CREATED)));
		    			}
		    				
	    			} catch(Exception ex) {}
	    		}
	    		
    		}catch(NoNextPageException nn) {
    			break;
    		}
    		
		}
	}

	@Override
	public void deletePending(String spaceId) {
		pendingImpl.deletePending(spaceId);
	}

	@Override
	public void deletePending(String spaceId, String memberId, String memberDeviceId) {
		// Same "default" guard as handleMemberAdded: that device id, in any letter case, deletes
		// nothing.
		if (!memberDeviceId.equalsIgnoreCase("default"))
			pendingImpl.deletePending(spaceId,memberId,memberDeviceId);
	}

	@Override
	public void handleMemberRemoved(String spaceId, String memberDeviceId) {
		// Only the space and device id are passed, so no member id narrows the removal.
		if (!memberDeviceId.equalsIgnoreCase("default"))
			pendingImpl.deleteDevicePending(spaceId, memberDeviceId);
	}

	@Override
	public void handleFileStatusChanged(String spaceId, String fileId, String memberId, String deviceId, byte status) {
		// A status change removes the matching pending row rather than updating it.
		pendingImpl.deletePendingFile(spaceId,fileId,memberId,deviceId,status);
	}

	@Override
	public boolean isPendingReceive(String spaceId, String fileId) {
		return pendingImpl.isPendingReceive(spaceId, fileId);
	}

	@Override
	public boolean isPendingSend(String spaceId, String fileId, String deviceId) {
		return pendingImpl.isPendingSend(spaceId, fileId, deviceId);
	}

	@Override
	public IPagedResult getFilesByKeyword(String spaceId,String keyword,long lastAccessedAt) throws Exception {
	return filesImpl.getFilesByKeyword(spaceId, keyword, lastAccessedAt);
	}

	@Override
	public boolean hasNextPendingSend(String spaceId, String fileId, String localDevice) {
		
		// A null fourth argument is passed; any returned row means a send is still pending.
		List<Map<String, String>> next = pendingImpl.getPendingSends(spaceId, fileId, localDevice, null);
		
		if (next.isEmpty()) return false;
		return true;
	}

	@Override
	public int getPendingCount(String spaceId, byte pendingType) {
		return pendingImpl.getPendingCount(spaceId, pendingType);
	}
}
