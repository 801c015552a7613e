/*
 * Turns one transfer-log row, a map of string columns, into the display values of one report table
 * row. The constructor picks the counterpart side from the row's status and looks up that side's
 * user and device name through the contacts service. It also formats the creation timestamp. Each
 * setter replaces null with an empty string, so the getters read by the table columns never return
 * null. The properties have no property accessors, so PropertyValueFactory falls back to these
 * getters; "IP" resolves to getIP.
 */
package com.eldanex.desktop.shared.ui.report;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.core.service.IService;

import java.util.Date;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;

public class ReportModel
{
	private SimpleStringProperty subject = new SimpleStringProperty();
	private SimpleStringProperty device = new SimpleStringProperty();
	private SimpleStringProperty file = new SimpleStringProperty();
	private SimpleStringProperty date = new SimpleStringProperty();
	private SimpleStringProperty ip = new SimpleStringProperty();
	private SimpleStringProperty speed = new SimpleStringProperty();
	/**
	 * Raw row the model was built from, kept as given.
	 */
	Map<String, String> item;

	public ReportModel(Map<String, String> item,
			IService service)
	{
		this.item = item;

		this.setSubject(item.get(ISpace.SUBJECT));

		// The status column is compared with the decimal string of FILE_STATUS_SENT. For a sent
		// row, device and IP come from the TO columns; any other status uses the FROM columns. A
		// missing status column throws here.
		if (item.get(IFile.STATUS).equalsIgnoreCase(Byte
				.toString(IFile.FILE_STATUS_SENT)))
		{
			this.setDevice(service.getContactsService()
					.getUserNameDeviceName(item.get(IUser.TOUSERID),
							item.get(IUser.TODEVICEID)));
			this.setIP(item.get(IUser.TOIP));
		}
		else
		{
			this.setDevice(service.getContactsService()
					.getUserNameDeviceName(item.get(IUser.FROMUSERID),
							item.get(IUser.FROMDEVICEID)));
			this.setIP(item.get(IUser.FROMIP));
		}

		this.setFile(item.get(IFile.FILENAME));
		// CREATED must hold epoch milliseconds as a decimal long, or parseLong throws and the row
		// is not built.
		this.setDate(TimeUtil.getDayMonthYearTime(
				new Date(Long.parseLong(item.get(IUser.CREATED)))));
		this.setSpeed(item.get(IUser.BW));
	}

	public String getSubject()
	{
		return subject.get();
	}

	public void setSubject(String subject)
	{
		if (subject == null)
		{
			subject="";
		}
		this.subject.set(subject);
	}

	public String getDevice()
	{
		return device.get();
	}

	public void setDevice(String name)
	{
		if (name == null)
		{
			name="";
		}
		this.device.set(name);
	}

	public String getFile()
	{
		return file.get();
	}

	public void setFile(String file)
	{
		if (file == null)
		{
			file="";
		}
		this.file.set(file);
	}

	public String getDate()
	{
		return date.get();
	}

	public void setDate(String date)
	{
		if (date == null)
		{
			date="";
		}
		this.date.set(date);
	}

	public String getIP()
	{
		return ip.get();
	}

	public void setIP(String ip)
	{
		if (ip == null)
		{
			ip="";
		}
		this.ip.set(ip);
	}
	
	public void setSpeed(String speed)
	{
		if (speed == null)
		{
			speed="";
		}
		this.speed.set(speed);
	}
	
	public String getSpeed()
	{
		return this.speed.get();
	}
}
