/*
 * Records which user devices belong to which spaces through MembersImpl and, when a device joins,
 * has the files service queue that space's files for it. Adding a member and replacing a user's
 * "default" device both end in FilesService.handleMemberAdded; the delete methods here touch
 * member rows only.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.persistence.IMembersPersistenceService;
import com.eldanex.persistence.sql.impl.MembersImpl;

import java.util.List;
import java.util.Map;

public class MembersService implements IMembersPersistenceService{
	
	/**
	 * Used to reach the files service when a member's files must be queued.
	 */
	private ISQLService sqlService;
	private MembersImpl membersImpl;
	
	public MembersService(ISQLService sqlService, IDatabaseService databaseService) throws Exception {
		this.sqlService = sqlService;
		membersImpl = new MembersImpl(databaseService);
	}
	
	
	@Override
	public void replaceDefaultDeviceWithDeviceID(String userId, String deviceId) {
		
		membersImpl.replaceDefaultDeviceWithDeviceID(userId,deviceId);
		
		// The user's rows are read after the replacement, so the spaces that had the "default"
		// device now show deviceId and get their files queued.
		List<Map<String,String>> allMembers = membersImpl.getMembersOfUser(userId);
		
		for(Map<String,String> member: allMembers) {
			// A row missing its user or device value throws inside this try and is skipped, as is
			// any failure while queuing.
			try {
				// Only rows whose user and device match the given ones, ignoring case,
				// get files queued through handleMemberAdded.
				if (member.get(IUser.USERID).equalsIgnoreCase(userId) && member.get(IUser.DEVICEID).equalsIgnoreCase(deviceId)) {
					try {
						sqlService.getFilesService().handleMemberAdded(member.get(ISpace.SPACEID),userId,deviceId);
					}catch(Exception ew){}
				}
			}catch(Exception e) {}
		}
	}
	
	@Override
	public void addMember(String spaceId, String userId, String deviceId) {
		// The member row is written before queuing, so a failure in handleMemberAdded reaches the
		// caller after the row already exists.
		membersImpl.addMember(spaceId,userId,deviceId);
		sqlService.getFilesService().handleMemberAdded(spaceId,userId,deviceId);
	}

	@Override
	public void deleteMembers(String spaceId) {
		membersImpl.deleteMembers(spaceId);
	}

	@Override
	public void deleteMember(String spaceId,String userId,String deviceId) {
		// Deletes only the member row; no pending rows are touched here.
		membersImpl.deleteMember(spaceId,userId,deviceId);
	}
	
	@Override
	public List<Map<String, String>> getMembers(String spaceId) {
		return membersImpl.getMembers(spaceId);
	}
	
	@Override
	public List<Map<String, String>> getSpaces(String userId) {
		return membersImpl.getSpaces(userId);
	}
	
	@Override
	public List<Map<String, String>> getSpaces(String userId, String deviceId) {
		return membersImpl.getSpaces(userId, deviceId);
	}

	@Override
	public boolean isMember(String spaceId,String userId, String deviceId) {
		return membersImpl.isMember(spaceId, userId,deviceId);
	}
	

}
