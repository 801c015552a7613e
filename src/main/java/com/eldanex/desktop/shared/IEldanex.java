/*
 * Shared constants for the desktop client, added on top of the base IEldanex: version and build
 * stamps, window sizes, thumbnail dimensions, and preference and event keys.
 */
package com.eldanex.desktop.shared;

public interface IEldanex extends com.eldanex.base.service.IEldanex {
	public static final double	version					= 1;
	public static final double	rev						= 0;
	public static final String	build					= "052624-0816";
	public static final double	welcomeHeight			= 800;
	public static final double	welcomeWidth			= 600;
	public static final double	mainWidth				= 600;
	public static final double	mainHeight				= 800;
	/**
	 * The minimum size equals the main size of 600 by 800, so a window given both values keeps at
	 * least its opening size.
	 */
	public static final double	mainMinWidth			= 600;
	public static final double	mainMinHeight			= 800;

	public final static int		THUMBNAIL_WIDTH_640		= 640;
	public final static int		THUMBNAIL_HEIGHT_480	= 480;
	
	public final static int		THUMBNAIL_WIDTH_1280	= 1280;
	public final static int		THUMBNAIL_HEIGHT_960	= 960;
	
	/**
	 * SMALL and LARGE alias the 640x480 and 1280x960 pairs, so moving a preset means changing only
	 * these aliases.
	 */
	public final static int		THUMBNAIL_WIDTH_SMALL	= THUMBNAIL_WIDTH_640;
	public final static int		THUMBNAIL_HEIGHT_SMALL	= THUMBNAIL_HEIGHT_480;
	
	public final static int		THUMBNAIL_WIDTH_LARGE	= THUMBNAIL_WIDTH_1280;
	public final static int		THUMBNAIL_HEIGHT_LARGE	= THUMBNAIL_HEIGHT_960;

	public static final String	AUTORESTARTSERVICE		= "AUTORESTARTSERVICE";
	public final static long	WEBPICKUP_MAX_SIZE_BYTES	= 4294967296L;//4Gb
	
	public static final String	SEND_DIAGNOSTICS		= "senddiagnostics";
	public static final String	RECEIVE_DIAGNOSTICS			= "receivediagnostics";
}
