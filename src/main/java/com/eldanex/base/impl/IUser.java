/*
 * Defines shared key names as enum constants: device kinds, user and device properties, transfer
 * record fields, system information entries and usage categories. The interface declares no
 * methods, so it only groups these enums.
 */
package com.eldanex.base.impl;

public interface IUser {
	public enum DEVICETYPE {
		DESKTOP, BROWSER, APPLET, ANDROID, IOS, SERVER, IOT
	}
	
	public enum PROPS {
		USERID, EMAIL, PASSWORD, AUTOLOGIN, REMEMBER,
		DEVICEID, USERIDCONTACT, DEVICEIDCONTACT, IPCONTACT, FNAME, LNAME, PROFILEPIC, CONTAINSPROFILEPIC, CLIENT, ACTIVATED, LOCATION,
		REMQ, REMA, REME, PASSWORDRESETCODE, PASSWORDRESETTIME,
		DEVICEIDFCM, DEVICETYPE,
		FROMUSERID, FROMDEVICEID, TODEVICEID, ACCOUNTID, ACCOUNTNAME, DEVICENAME, MFACODE
		}
	
	public enum XFER {
		FROM, TO, FROMIP, TOIP, DEVICEIDFROM, DEVICEIDTO, OFFSET, BANDWIDTH, CREATED, WP, WD, TIMETAKEN, TOCLIENT, FROMCLIENT, ENCRYPTED, TXNID, TOUSERID
	}
	
	public enum 	SYS_INFO {SYS_OS_NAME, SYS_OS_VER, SYS_JVM, SYS_UNAME, SYS_FREESPACE, SYS_RAMTOTAL, SYS_RAMFREE};

	public enum USAGE {U_CHATMSG, U_PIC, U_NOFILESMSG};
}
