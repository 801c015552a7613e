package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.ISpacePersistenceService;
import com.eldanex.persistence.sql.impl.SpacesImpl;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

/**
 * Every method forwards to the single SpacesImpl instance built in the constructor and returns its result
 * unchanged. This class keeps no state of its own.
 */
public class SpacesService implements ISpacePersistenceService {
	
	/**
	 * This field is assigned only in the constructor and never reassigned afterwards.
	 */
	private SpacesImpl spaceImpl;
	
	/**
	 * Any exception thrown while constructing SpacesImpl reaches the caller, and no SpacesService is
	 * created.
	 */
	public SpacesService(final ISQLService sqlService, final IDatabaseService ds) throws Exception {
		this.spaceImpl = new SpacesImpl(sqlService, ds);
	}
	
	/**
	 * Add a new space record in the [space] table 
	 * @param sId
	 * @param sName
	 * @param sDescription
	 * @param sUserName
	 * @param pId
	 * @param sendStatus
	 * @param dateCreated
	 * @return true if the record was successfully added, otherwise it returns false
	 */
	public boolean addSpace(String sId, String sName, String sDescription, String sUserName, String pId, byte sendStatus, long dateCreated) {
		// The result of SpacesImpl comes back unchanged. The arguments keep their declared order; the five
		// String ones could be swapped without a compile error.
		return this.spaceImpl.addSpace(sId, sName, sDescription, sUserName, pId, sendStatus, dateCreated);
	}
	
	
	/**
	 * Get all space records available in the [space] table
	 * @return list of records mapped as rows in the [space] table.  
	 */
	@Override
	public java.util.List<java.util.Map<String,String>> getSpaces() {
		return this.spaceImpl.getSpaces();
	}
	
	/**
	 * Returns space records matching the passed parameters and which are paged in the associate 
	 * grid view.
	 * @param sql
	 * @param criteria
	 * @param keywords
	 * @param statusUpdateMap
	 * @param sortColumn
	 * @param ascending
	 * @param rowsPerPage
	 * @param isForCount
	 * @return IPagedResult matching the query parameters
	 */
	public IPagedResult getSpacesPagedResult(String sql, Collection<Byte> criteria, Collection<String> keywords, 
			Map<String,String> statusUpdateMap, String sortColumn, boolean ascending, final int rowsPerPage, final boolean isForCount) {
		// rowsPerPage and isForCount are passed through as given. No range or null checks happen
		// here.
		return this.spaceImpl.getSpacesPagedResult(sql, criteria, keywords, statusUpdateMap, sortColumn, ascending, rowsPerPage, isForCount);
	}
	
	
	/**
	 * 
	 * @param statusUpdateMap
	 * @param sortColumn
	 * @param ascending
	 * @param isForCount
	 */
	public java.util.List<java.util.Map<String,String>> getSpaces(Map<String,String> statusUpdateMap, String sortColumn, boolean ascending, boolean isForCount) {
		return this.spaceImpl.getSpaces(statusUpdateMap, sortColumn, ascending, isForCount);
	}
	
	/**
	 * Get all space records available in the [space] table
	 * @param predicate filter for the records queried for
	 * @return list of records mapped as rows in the [space] table.  
	 */
	@Override
	public java.util.List<java.util.Map<String,String>> getSpaces(final java.util.Collection<Byte> predicate,
																	 final String sOrderBy,
																	 final boolean ascending) {
		return this.spaceImpl.getSpaces(predicate, sOrderBy, ascending);
	}
	
	
	/**
	 * 
	 * @param predicate
	 */
	@Override
	public IPagedResult getSpaces(final byte predicate) {
		return this.spaceImpl.getSpaces(predicate);
	}
	
	/**
	 * Gets spaces from [spaces] table where date created is between certain values.
	 * @param predicate
	 * @param dateCreatedFrom
	 * @param dateCreatedTo
	 */
	public java.util.List<java.util.Map<String,String>> getSpacesBetweenDates(final java.util.Collection<Byte> predicate,
																		 	  final Calendar dateCreatedFrom,
																		 	  final Calendar dateCreatedTo) {
		return this.spaceImpl.getSpacesBetweenDates(predicate, dateCreatedFrom, dateCreatedTo);
	}
	
	/**
	 * Get space (or message) with a particular id from [space] table 
	 * @param spaceId id of the space (or message) being retrieved 
	 * @return map of key value pairs
	 */
	@Override
	public java.util.Map<String,String> getSpaceById(final String spaceId) {
		return this.spaceImpl.getSpaceById(spaceId);
	}
	
	
	/**
	 * Get total number of unread spaces, filtered by the passed status bytes
	 * @return total number of unread spaces
	 */
	public int getUnreadSpaces(final java.util.Collection<Byte> predicate) {
		// This calls the one-argument getUnreadSpaces(Collection), not the three-argument getSpaces(Collection, String,
		// boolean) used by getSpaces.
		return this.spaceImpl.getUnreadSpaces(predicate);
	}
	
	
	/**
	 * Delete a space (or message) with the passed id
	 * @param spaceId id of the space (or message) being deleted
	 */
	public void deleteSpace(String spaceId) {
		this.spaceImpl.deleteSpace(spaceId);
	}
	
	
	/**
	 * Update the [space] table with new values for name and description
	 * @param spaceId id of the space being updated
	 * @param name new name of the space
	 * @param description new description of the space
	 */
	public void updateSpace(String spaceId, String name, String description) {
		this.spaceImpl.updateSpace(spaceId, name, description);
	}
	
	
	/**
	 * Update a space (or message) key pair value. Useful for storing any other property of a space, in addition to what is already 
	 * in the space table
	 * @param spaceId id of the space (or message) being updated
	 * @param key
	 * @param value
	 */
	public void updateSpaceOption(String spaceId, String key, String value) {
		this.spaceImpl.updateSpaceOption(spaceId, key, value);
	}
	
	
	/**
	 * delete all space record options (details) for a space
	 * @param spaceId id of a space
	 */
	public void deleteSpaceOptions(String spaceId) {
		this.spaceImpl.deleteSpaceOptions(spaceId);
	}
	
	
	/**
	 * Get space detail/options for a particular space id
	 * @param spaceId id of the space whose detail we are getting
	 * @return all space details as key pair/values
	 */
	public java.util.Map<String,String> getSpaceOptions(String spaceId) {
		return this.spaceImpl.getSpaceOptions(spaceId);
	}
	
	
	/**
	 * Get a particular space option/detail
	 * @param spaceId id of the space whose detail is be retrieved 
	 * @param optionId option (detail) being retrieved
	 * @return a space detail/option
	 */
	@Override
	public String getSpaceOption(String spaceId, String optionId) {
		return this.spaceImpl.getSpaceOption(spaceId, optionId);
	}
	
	
	/**
	 * Update space time stamp - i.e., the last time a space record was updated 
	 * @param spaceId id of the space whose time stamp is being updated
	 */
	public void  updateSpaceTimeStamp(String spaceId) {
		this.spaceImpl.updateSpaceTimeStamp(spaceId);
	}
	
	
	/**
	 * Get all spaces that have not been completed sent to a user
	 * @param senderId
	 * @param receiverId
	 * @param predicate
	 */
	public java.util.List<java.util.Map<String,String>> getUnSentSpacesForUser(final String senderId,
																					   final String receiverId,
																					   final java.util.Collection<Byte> predicate) {
		return this.spaceImpl.getUnSentSpacesForUser(senderId, receiverId, predicate);
	}
	
	/**
	 * getCommentsCount
	 * @param spaceID
	 */
	public int getCommentsCount(final String spaceID) {
		return this.spaceImpl.getCommentsCount(spaceID);
	}
	
	/**
	 * 
	 * @param userID
	 * @param spaceID
	 * @param send
	 */
	public void addSendCompleted(String userID, String spaceID, String send) {
		// The userID, spaceID and send order must match isSendCompleted and deleteSendCompleted.
		// All three are Strings, so a swap would still compile.
		this.spaceImpl.addSendCompleted(userID, spaceID, send);
	}
	
	/**
	 * 
	 * @param userID
	 * @param spaceID
	 * @param send
	 */
	
	public boolean isSendCompleted(String userID, String spaceID, String send) {
		return this.spaceImpl.isSendCompleted(userID, spaceID, send);
	}
	
	
	/**
	 * 
	 * @param userID
	 * @param spaceID
	 * @param send
	 */
	public void deleteSendCompleted(String userID, String spaceID, String send) {
		this.spaceImpl.deleteSendCompleted(userID, spaceID, send);
	}
}
