/*
 * Declares read access to space records as string maps keyed by ISpace names: listed whole,
 * filtered by status bytes in a chosen order, paged, or looked up by id.
 */
package com.eldanex.core.persistence;

import com.eldanex.base.util.IPagedResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Space records, keyed by ISpace names.
 */
public interface ISpacePersistenceService {
	public List<Map<String,String>> getSpaces();
	public List<Map<String,String>> getSpaces(Collection<Byte> predicate, String sOrderBy, boolean ascending);
	public IPagedResult getSpaces(byte predicate);
	public Map<String,String> getSpaceById(String spaceId);
	public String getSpaceOption(String spaceId, String optionId);
}
