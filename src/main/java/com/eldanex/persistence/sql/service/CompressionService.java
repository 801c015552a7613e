/*
 * Reports compression savings for a month, space and user by reading byte totals from
 * CompressionImpl and turning them into a percentage, a money amount or a saved byte count. Each
 * derived figure calls the total getters again, so one result issues two or more reads. Cost per
 * MB is kept in EldanexProperties under COMPRESSION_COSTPERMB and defaults to 5.0. Decimal results
 * go through a Locale.ROOT "##.##" format and back through Double.parseDouble, which rounds them
 * to at most two fraction digits.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.service.ICompressionSavingsService;
import com.eldanex.persistence.sql.impl.CompressionImpl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CompressionService implements ICompressionSavingsService {

	private CompressionImpl compressionImpl;
	/**
	 * Fixed page size handed to every paged month query.
	 */
	private int pageSize = 200;
	
	public CompressionService(ISQLService sqlService, IDatabaseService databaseService) throws Exception {
		compressionImpl = new CompressionImpl(databaseService);
	}
	
	@Override
	public void add(String spaceId, String fileId, long compressedSize, long dataSize, int compressRatio, String userId,
			String DeviceId, String indentifacationName, String fileType,Byte type) {
	
		compressionImpl.add(spaceId, fileId, compressedSize, dataSize, compressRatio, userId, DeviceId, indentifacationName, fileType,type);
	}
	
	@Override
	public IPagedResult getByMonth(int year,int month, String spaceId, String userId) {
		
		
		return compressionImpl.getByMonth(year,month, spaceId, userId, pageSize);
	}
	
	@Override
	public double getTotalSize(int year,int month,String spaceId,String userId) {
		
		return compressionImpl.getTotalSize(year,month, spaceId,userId);
	}
	
	@Override
	public double getTotalCompressedSize(int year,int month,String spaceId, String userId) {

		return compressionImpl.getTotalCompressedSize(year,month, spaceId, userId);
	}
	
	@Override
	public double getCompressionPercentage(int year,int month,String spaceId,String userId)
	{
		// Locale.ROOT keeps the dot as decimal separator, so Double.parseDouble can read the
		// formatted text back whatever the default locale is.
		DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		double per = 0;
		try { 
			// Share of the original size removed: with 200 total and 50 compressed, 50/200*100 is
			// 25, giving 75.0.
			per = (100-(this.getTotalCompressedSize(year,month,spaceId,userId)/this.getTotalSize(year,month,spaceId,userId))*100);
		}
		catch(Exception er) {
			// A failure from either total getter surfaces as IllegalStateException with the cause
			// attached.
			throw new IllegalStateException("compression totals not read", er);
		}
		// Formatted to at most two fraction digits with a dot, then parsed back to a double.
		return Double.parseDouble(decimalFormat.format(per));
	}

	@Override
	public void setCostPerMB(double costPerMBSaved) {
			
		EldanexProperties.setProperty("COMPRESSION_COSTPERMB",Double.toString(costPerMBSaved));
	}

	@Override
	public double getCostPerMB() {
		// Stored as text by setCostPerMB through Double.toString, so parsing it back gives the
		// same double.
		return Double.parseDouble(EldanexProperties.getProperty("COMPRESSION_COSTPERMB", "5.0"));
	}
	
	@Override
	public double getAmountSaved(int year,int month,String spaceId,String userId)
	{
		
		DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Saved bytes are scaled to MB by two divisions by 1024: 10485760 total and 2621440
		// compressed leave 7864320, which is 7.5 MB, and times 5.0 gives 37.5.
		double amount = (((this.getTotalSize(year,month,spaceId,userId)-this.getTotalCompressedSize(year,month,spaceId,userId))/1024/1024)*this.getCostPerMB());
		return Double.parseDouble(decimalFormat.format(amount));
	}

	@Override
	public long getDataSaved(int year,int month, String spaceId, String userId) {
		DecimalFormat decimalFormat = new DecimalFormat("##.##");
		double savedData = (this.getTotalSize(year,month, spaceId, userId)-this.getTotalCompressedSize(year,month, spaceId, userId));
		// longValue truncates toward zero, so 1023.9 saved bytes becomes 1023.
		return Double.valueOf(savedData).longValue();
	}


	@Override
	public double getTotalAmountSpend(int yearadd,int month,String spaceId,String userId) {
	
		DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Cost of the uncompressed total: 10485760 bytes is 10 MB, so at 5.0 per MB this returns
		// 50.0.
		return Double.parseDouble(decimalFormat.format((this.getTotalSize(yearadd,month,spaceId, userId)/1024/1024)*this.getCostPerMB()));
	}
}
