package com.eldanex.common.util;

import java.util.UUID;

/**
 * Unique ids for names that must not collide.
 */
public class Unique {

	/** A new random id of 32 hex digits. */
	public static String getUnique() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
