/*
 * Collects build identity, fixed limits, default settings and shared key strings as interface
 * constants, with no methods. Fields written without modifiers are still public static final, as
 * every interface field is.
 */
package com.eldanex.base.service;

import java.util.UUID;
import java.util.logging.Level;

public interface IEldanex {
	public enum CLIENT_TYPE {CLIENT_MANAGED, CLIENT_SERVER, CLIENT_CHAT_PERSONAL, CLIENT_SYNC_PERSONAL}
		
	public enum INSTALL_TYPE {
		SERVER, 
		CLIENT, 
		ENDPOINT, SERVER_MANAGED, CLIENT_LITE, PORTABLE, DESKTOP
		}
	
	public final static boolean debug = false;
	public final static String build = "052824.1100";
	public final static double version = 6.0;
	public final static double rev = 9.91;
	/**
	 * The leading "" forces string concatenation, giving "6.0.9.91.052824.1100"; without it,
	 * version + '.' would be summed as numbers.
	 */
	public final static String release = "" + version + '.' + rev + "." + build;
	public final static boolean sqlDebug = false; 
	public final static boolean sqlDebugPerf = false;
	
	public final static java.util.logging.Level defaultLevel = java.util.logging.Level.WARNING;
	
	public final static String domaindefault = "www.vendor.example";
	public final static String BIN_VER  = "BIN_VER";
	public final static String BIN_REV  = "BIN_REV";
	public final static String BIN_BUILD  = "BIN_BUILD";
	public final static String MODIFIED = "MODIFIED";
	public final static String TIMETAKEN = "TIMETAKEN";
	public final static String eldanexSystemUser = "Eldanex";
	/**
	 * A name-based UUID from the bytes of the system user name, so each start with the same
	 * default charset yields the same id. Being a method result, it is computed at interface
	 * initialization rather than inlined into callers.
	 */
	public final static String eldanexSystemDeviceId = UUID.nameUUIDFromBytes(eldanexSystemUser.getBytes()).toString();
	public final static String eldanexSupportUser = "support@vendor.example";
	public static final String OPT_MESSAGEFOLDER = "OPT_MESSAGEFOLDER";

	public static final java.lang.String UID = "UID";
	public static final java.lang.String UID_SHORT = "UID_SHORT";
	public static final java.lang.String NAME = "NAME";
	public static final java.lang.String STATUS_FLOW = "STATUS_FLOW";
	public static final java.lang.String STATUS = "STATUS";
	public static final java.lang.String TYPE = "TYPE";

	public final static String INDEX = "IDX";
	
	public final static int sqlDebugLevel = 1;
	public final static int SQL_LONG_QUERY_LOG_MS = 5000;
	
	final static String options = "options";
	final static String device = "device";
	
	final static boolean DELETE_INACTIVE_DEVICES = true;
	
	final static int maxRecipientsPerMessage = 4;
	final static long floodGuardLoginDelay = 30000;
	final static long maxProfilePicSize = 100000;
	final static String defaultAccountId = "";	
	
	public final static String loggername = "eldanex";
	
	public static final String PATCH_TRANSFER_NAME = "Patch-Update";

}
