/*
 * Declares the store of space members, each a userId and deviceId pair: added, removed, checked
 * and listed per space, while getSpaces lists a user's spaces, or one device's.
 */
package com.eldanex.core.persistence;

import java.util.List;
import java.util.Map;

/**
 * Members (user and device) of spaces.
 */
public interface IMembersPersistenceService {
	public void replaceDefaultDeviceWithDeviceID(String userId, String deviceId);
	public void addMember(String spaceId, String userId, String deviceId);
	public void deleteMembers(String spaceId);
	public void deleteMember(String spaceId, String userId, String deviceId);
	public List<Map<String, String>> getMembers(String spaceId);
	public List<Map<String, String>> getSpaces(String userId);
	public List<Map<String, String>> getSpaces(String userId, String deviceId);
	public boolean isMember(String spaceId, String userId, String deviceId);
}
