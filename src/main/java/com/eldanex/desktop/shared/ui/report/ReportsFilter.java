/*
 * Holds the settings a caller passes to ReportsController.refresh to shape the reports toolbar
 * before the first query. The controller reads whether the direction and device combos stay on the
 * toolbar and which direction is preselected. It also reads whether the device combo starts with
 * "Any". A new filter shows every control, preselects "Received" and selects the "Any" device.
 * Each field has a plain getter and setter with no checks.
 */
package com.eldanex.desktop.shared.ui.report;

public class ReportsFilter
{
	private boolean showDirection;
	private String selectedDirection;
	private boolean showAnyDevice;
	private boolean showDevices;
	private String selectedDevice;
	private boolean showAfterDate;
	private boolean showBeforeDate;	
	
	public ReportsFilter()
	{
		this.showDirection = true;
		// Must match a direction combo entry, "Received" or "Sent"; other text falls back to the
		// received status when queried.
		this.selectedDirection = "Received";
		this.showAnyDevice = true;
		this.showDevices = true;
		this.selectedDevice = "Any";
		this.showAfterDate = true;
		this.showBeforeDate = true;		
	}
	
	public boolean isShowDirection()
	{
		return this.showDirection;
	}
	
	public void setShowDirection(boolean showDirection)
	{
		this.showDirection = showDirection;
	}
	
	public String getSelectedDirection()
	{
		return this.selectedDirection;
	}
	
	public void setSelectedDirection(String selectedDirection)
	{
		this.selectedDirection = selectedDirection;
	}
	
	public boolean isShowDevices()
	{
		return this.showDevices;
	}

	public void setShowDevices(boolean showDevices)
	{
		this.showDevices = showDevices;
	}

	public String getSelectedDevice()
	{
		return this.selectedDevice;
	}

	public void setSelectedDevice(String selectedDevice)
	{
		this.selectedDevice = selectedDevice;
	}

	public boolean isShowAfterDate()
	{
		return this.showAfterDate;
	}

	public void setShowAfterDate(boolean showAfterDate)
	{
		this.showAfterDate = showAfterDate;
	}

	public boolean isShowBeforeDate()
	{
		return this.showBeforeDate;
	}

	public void setShowBeforeDate(boolean showBeforeDate)
	{
		this.showBeforeDate = showBeforeDate;
	}

	public boolean isShowAnyDevice()
	{
		return this.showAnyDevice;
	}
	
	public void setShowAnyDevice(boolean showAnyDevice)
	{
		this.showAnyDevice = showAnyDevice;
	}
}
