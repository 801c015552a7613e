package com.eldanex.base.util;

/**
 * Base64 encoding of byte arrays (RFC 4648, no line breaks).
 */
public class Base64 {
	/** The Base64 of data, as ASCII bytes. */
	public byte[] encode(final byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
