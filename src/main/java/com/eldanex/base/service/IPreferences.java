/*
 * Exposes preference key names as String constants, most equal to the name of a PROPS constant
 * inherited from the parent interface, alongside paired _DEFAULT values and a few fixed limits.
 * The interface holds no methods or state. Keys built from name() calls are set when the interface
 * initializes. The literal defaults are compile-time constants copied into calling classes, so
 * those classes must be recompiled when a default changes.
 */
package com.eldanex.base.service;

public interface IPreferences extends com.eldanex.base.impl.IPreferences {
	/**
	 * Enum name() returns the declared identifier, so NAME is "NAME" and DOWNLOADPATH below is
	 * "DOWNLOADPATH"; renaming a PROPS constant changes the key string.
	 */
	public static final String NAME = PROPS.NAME.name();
	public static final String VALUE = PROPS.VALUE.name();
	
	public static final String DOWNLOADPATH = PROPS.DOWNLOADPATH.name();
	public static final String SYSTEMPATH = PROPS.SYSTEMPATH.name();

	public static final String INSTALLDIR = PROPS.INSTALLDIR.name();
	public static final String INSTALLTYPE = PROPS.INSTALLTYPE.name();
	public static final String CLIENTTYPE = PROPS.CLIENTTYPE.name();

	public static final String RECEIVEPOLICY = PROPS.RECEIVEPOLICY.name();
	public static final String AUTOLOGIN = PROPS.AUTOLOGIN.name();
	public static final String REMEMBER = PROPS.REMEMBER.name();
	public static final String LOGNWERROR = PROPS.LOGNWERROR.name();
	public static final String WEBPICKUPCUSTOMURL = PROPS.WEBPICKUPCUSTOMURL.name();
	public static final String WEBDROPCUSTOMURL = PROPS.WEBDROPCUSTOMURL.name();

	public static final String SENDDEVICEOFFLINEEMAIL = PROPS.SENDDEVICEOFFLINEEMAIL.name();
	public static final String SENDDEVICEONLINEEMAIL = PROPS.SENDDEVICEONLINEEMAIL.name();
	public static final String DO_AUTO_UPDATES = PROPS.DO_AUTO_UPDATES.name();
	public static final String DEVICEHIDDEN = PROPS.DEVICEHIDDEN.name();

	public static final String PREFERENCES = PROPS.PREFERENCES.name();
	public static final String OPTION = PROPS.OPTION.name();

	public static final String SENDCHATMESGONCOMPLN = PROPS.SENDCHATMESGONCOMPLN.name();
	public static final String SENDMESSAGEFULLYSENTEMAIL = PROPS.SENDMESSAGEFULLYSENTEMAIL.name();
	public static final String HASTHUMBNAIL = PROPS.HASTHUMBNAIL.name();
	public static final String AUTOCONFIGFW = PROPS.AUTOCONFIGFW.name();
	public static final String DISPLAYNOTFN = PROPS.DISPLAYNOTFN.name();

	public static final String DISPLAYNOFILESWARN = PROPS.DISPLAYNOFILESWARN.name();

	public static final String AUTOSHOWTRANSFERS = PROPS.AUTOSHOWTRANSFERS.name();

	public static final String DISPLAYAUTOTIPS = PROPS.DISPLAYAUTOTIPS.name();

	public static final String STARTSERVER = PROPS.STARTSERVER.name();
	/**
	 * Each _DEFAULT constant pairs with the key sharing its stem, here STARTSERVER.
	 */
	public static final boolean STARTSERVER_DEFAULT = true;
	
	public static final String STARTSERVERBG = PROPS.STARTSERVERBG.name();
	public static final boolean STARTSERVERBG_DEFAULT = false;

	public static final String UPNFCONFIG = PROPS.UPNFCONFIG.name();

	public static final String STARTPUSHPULLWORK = PROPS.STARTPUSHPULLWORK.name();
	public static final boolean STARTPUSHPULLWORK_DEFAULT = true;
	public final static String HTTPKEEPALIVE = PROPS.HTTPKEEPALIVE.name();
	public static final boolean HTTPKEEPALIVE_DEFAULT = false;

	public static final String PINGSCHEDULEMINS  = PROPS.PINGSCHEDULEMINS.name();
	/**
	 * Default of 5 for PINGSCHEDULEMINS; BG_RELOGIN_MIN below is a fixed value with no matching
	 * key.
	 */
	public static final int PINGSCHEDULEMINS_DEFAULT = 5;
	public static final int BG_RELOGIN_MIN = 10;

	public static final String STARTCONVSYNCWORK = PROPS.STARTCONVSYNCWORK.name();
	/**
	 * This default precedes its key CONVSYNCSCHEDULEMINS, and the default for STARTCONVSYNCWORK is
	 * declared much further down.
	 */
	public static final int CONVSYNCSCHEDULEMINS_DEFAULT = 2;
	public static final String CONVSYNCSCHEDULEMINS  = PROPS.CONVSYNCSCHEDULEMINS.name();

	public static final String STARTSYNCWORK = PROPS.STARTSYNCWORK.name();
	public static final boolean STARTSYNCWORK_DEFAULT = true;
	public static final String SYNCSCHEDULEMINS  = PROPS.SYNCSCHEDULEMINS.name();

	public static final String STARTREPORTWORK = PROPS.STARTREPORTWORK.name();
	public static final boolean STARTREPORTWORK_DEFAULT = true;

	public static final String STARTSENDRULESWORK = PROPS.STARTSENDRULESWORK.name();
	public static final boolean STARTSENDRULESWORK_DEFAULT = true;

	public static final String STARTPINGWORK = PROPS.STARTPINGWORK.name();
	public static final boolean STARTPINGWORK_DEFAULT = true;

	public static final String STARTLOGINWORK = PROPS.STARTLOGINWORK.name();
	public static final boolean STARTLOGINWORK_DEFAULT = true;


	public static final String INACTIVESINCEHOURS  = PROPS.INACTIVESINCEHOURS.name();
	public static final int INACTIVESINCEHOURS_DEFAULT = -72;

	public final static String MQALGO = PROPS.MQALGO.name();
			/**
			 * Values for the MQALGO key: 0 for the scheduler, 1 for the poller.
			 */
			public static final int MQALGO_SCHEDULER = 0;
				public static final int MQALGO_POLLER = 1;
				public static final String MQWORKPOLLMILLISEC = PROPS.MQWORKPOLLMILLISEC.name();
				public static final int MQWORKPOLLMILLISEC_DEFAULT = 10000;

	public static final String MAXDBCONNECTIONS = PROPS.MAXDBCONNECTIONS.name();
	public static final int MAXDBCONNECTIONS_DEFAULT = 10;
	
	/**
	 * These two keys reuse IMessage strings instead of PROPS names, so renaming the PROPS enum
	 * leaves them unchanged.
	 */
	public static final String LONGPOLL = IMessage.LONGPOLL;
	public static final String LONGPOLL_WAIT_MS = IMessage.LONGPOLLVAL;
	public static final String LONGPOLL_SLEEP_MS = PROPS.LONGPOLL_SLEEP_MS.name();
	public static final boolean LONGPOLL_DEFAULT = true;
	public static final long LONGPOLL_WAIT_MS_DEFAULT = 10000;
	public static final long LONGPOLL_WAIT_MS_MOBILE_DEFAULT = 10000;
	/**
	 * Long-poll waits by client kind: 10000 for the generic and mobile defaults, and 600000 for PC
	 * clients, sixty times longer.
	 */
	public static final long LONGPOLL_WAIT_MS_PC_CLIENT_DEFAULT = 600000;

	public static final int THUMBNAIL_SIZE_DEFAULT = 100;
	/**
	 * 300 * 1024 is 307200; the int product sits far below the int limit before it widens to long.
	 */
	public static final long THUMBNAIL_MAXBYTES = 300 * 1024;
	
	public static final boolean STARTCONVSYNCWORK_DEFAULT = true;

	public static final String DEVICEPROFILE = PROPS.DEVICEPROFILE.name();
	/**
	 * Byte codes stored under DEVICEPROFILE: 0, 1 and 2 for the mobile and desktop kinds, and 101
	 * and 102 for the server kinds, each distinct.
	 */
	public static final byte DEVICEPROFILE_MOBILE = 0;
	public static final byte DEVICEPROFILE_DESKTOP = 1;
	public static final byte DEVICEPROFILE_DESKTOP_PORTABLE = 2;
	public static final byte DEVICEPROFILE_PCSERVER = 101;
	public static final byte DEVICEPROFILE_MANAGEDSERVER = 102;
	public static final String AUTOACCEPTCONNECTIONREQUESTS = PROPS.AUTOACCEPTCONNECTIONREQUESTS.name();
	public static final boolean AUTOACCEPTCONNECTIONREQUESTS_DEFAULT = true;

	public static final String LOCALE_LANG = PROPS.LOCALE_LANG.name();
	
	public static final String BUFFER = PROPS.BUFFER.name();
	/**
	 * 256 * 1024 is 262144, and the server buffer below uses the same default.
	 */
	public static final int BUFFER_DEFAULT = 256 * 1024;
	public static final String BUFFER_SERVER = PROPS.BUFFER_SERVER.name();
	public static final int BUFFER_SERVER_DEFAULT = 256 * 1024;
	
	public static final String BUFFER_COUNT = PROPS.BUFFER_COUNT.name();
	public static final int BUFFER_COUNT_DEFAULT = -1;
	public static final String THROTTLE_SPEED = PROPS.THROTTLE_SPEED.name();
	public static final String THROTTLE_ENABLED = PROPS.THROTTLE_ENABLED.name();
	
	public static final String DATA_OUT_MAXUSAGE_PERMONTH = PROPS.DATA_OUT_MAXUSAGE_PERMONTH.name();
	public static final String DATA_IN_MAXUSAGE_PERMONTH = PROPS.DATA_IN_MAXUSAGE_PERMONTH.name();
	/**
	 * These two names end with an underscore, matching their PROPS constants exactly.
	 */
	public static final String DATA_USAGE_ = PROPS.DATA_USAGE_.name();	
	public static final String DATA_USAGE_COUNT_ = PROPS.DATA_USAGE_COUNT_.name();	
	
	public static final String WILL_ACK_RECEIVES = PROPS.WILL_ACK_RECEIVES.name();
	public static final boolean WILL_ACK_RECEIVES_DEFAULT = true;

	public static final String ABANDON_RECV_ON_FAILS = PROPS.ABANDON_RECV_ON_FAILS.name();
	public static final boolean ABANDON_RECV_ON_FAILS_DEFAULT = true;
	
	public static final int MAX_MESSAGING_THREADS_PER_CLIENT = 1;
	
	public static final String REPORT_AUTO_LOCATION = PROPS.REPORT_AUTO_LOCATION.name();
	public static final String REPORT_AUTO_MINUTES = PROPS.REPORT_AUTO_MINUTES.name();
	public static final String REPORT_AUTO_ENABLED = PROPS.REPORT_AUTO_ENABLED.name();
	/**
	 * 24 * 60 gives 1440, a day's worth of minutes.
	 */
	public static final int REPORT_AUTO_MINUTES_DEFAULT = 24 * 60;
	
	public static final String SELF_BUILD = PROPS.SELF_BUILD.name();
	
	public static final String RETRY_SEND_MESSAGES = PROPS.RETRY_SEND_MESSAGES.name();
	public static final boolean RETRY_SEND_MESSAGES_DEFAULT = true;
	
	public static final String WEB_CONTEXT = PROPS.WEB_CONTEXT.name();
	
	public static final String PROTOCOLTIMEOUT = PROPS.PROTOCOLTIMEOUT.name();
	
	/**
	 * The l suffix makes 20 * 1000 a long product, 20000.
	 */
	public static final long PROTOCOLTIMEOUT_DEFAULT = 20 * 1000l; 
	
	/**
	 * A literal with no PROPS counterpart, so unlike the keys above it is a compile-time constant
	 * inlined into users.
	 */
	public static final String ISINITED = "ISINITED";
}
