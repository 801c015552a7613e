package com.eldanex.desktop.shared;

/**
 * This class has no imports, so it extends the GenericPlatformService in this package.
 */
public class WindowsPlatformService extends GenericPlatformService {

}
