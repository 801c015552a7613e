package com.eldanex.base.service;

/**
 * Re-exposes the names of the parent interface's enums as string keys of user and transfer
 * records. Each key equals its enum constant's name.
 */
public interface IUser extends com.eldanex.base.impl.IUser {
	public static final String USERID = PROPS.USERID.name();
	public static final String PASSWORD = PROPS.PASSWORD.name();
	public static final String DEVICEID = PROPS.DEVICEID.name();
	public static final String FNAME = PROPS.FNAME.name();
	public static final String LNAME = PROPS.LNAME.name();
	public static final String FROMUSERID = PROPS.FROMUSERID.name();
	public static final String FROMDEVICEID = PROPS.FROMDEVICEID.name();
	public static final String TODEVICEID = PROPS.TODEVICEID.name();
	public static final String ACCOUNTID = PROPS.ACCOUNTID.name();
	public static final String DEVICENAME = PROPS.DEVICENAME.name();
	public static final String DEVICETYPE = PROPS.DEVICETYPE.name();
	public static final String MFACODE = PROPS.MFACODE.name();

	public static final String FROMIP = XFER.FROMIP.name();
	public static final String TOIP = XFER.TOIP.name();
	public static final String TOUSERID = XFER.TOUSERID.name();
	public static final String CREATED = XFER.CREATED.name();
	/** Transfer speed, in bytes a second. */
	public static final String BW = XFER.BANDWIDTH.name();
	public static final String TIMETAKEN = XFER.TIMETAKEN.name();

	public static final String SYS_UNAME = SYS_INFO.SYS_UNAME.name();
}
