package com.eldanex.base.util;

/**
 * A space (a shared folder) that a report view is opened on.
 */
public class Space {
}
