package com.eldanex.base.service;

/**
 * Network setting keys and the transports NetworkService can use.
 */
public interface INetwork {
	public enum TRANSPORT { HUC }

	public static final String HTTPPORT = "HTTPPORT";
	/** The vendor cloud's address, host[:port]. */
	public static final String DOMAIN = "DOMAIN";
}
