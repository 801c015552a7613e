/*
 * Declares how one compressed file's sizes are recorded and how a month's figures are read back
 * for a space and a user: the rows, the totals, a percentage, what was saved and what was spent.
 */
package com.eldanex.core.service;

import com.eldanex.base.util.IPagedResult;

/**
 * Sizes of files before and after compression, and the savings they give, by month.
 */
public interface ICompressionSavingsService {
	/**
	 * The sizes are longs while the monthly totals come back as doubles; the ratio is an int and
	 * type is a boxed Byte.
	 */
	public void add(String spaceId, String fileId, long compressedSize, long dataSize, int compressRatio, String userId, String DeviceId, String indentifacationName, String fileType, Byte type);
	public IPagedResult getByMonth(int year, int month, String spaceId, String userId);
	public double getTotalSize(int year, int month, String spaceId, String userId);
	public double getTotalCompressedSize(int year, int month, String spaceId, String userId);
	public double getCompressionPercentage(int year, int month, String spaceId, String userId);
	/**
	 * The cost per MB is held by the implementation between calls rather than passed to each
	 * getter.
	 */
	public void setCostPerMB(double costPerMBSaved);
	public double getCostPerMB();
	public double getAmountSaved(int year, int month, String spaceId, String userId);
	public long getDataSaved(int year, int month, String spaceId, String userId);
	public double getTotalAmountSpend(int year, int month, String spaceId, String userId);
}
