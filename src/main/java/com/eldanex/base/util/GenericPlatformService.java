package com.eldanex.base.util;

import java.io.File;

/**
 * The desktop platform service over the system and data folders it is given.
 */
public class GenericPlatformService extends com.eldanex.desktop.shared.GenericPlatformService {
	private final File systemDir;
	private final File dataDir;

	public GenericPlatformService(File systemDir, File dataDir) {
		this.systemDir = systemDir;
		this.dataDir = dataDir;
	}

	@Override
	public File getSystemDir() {
		return systemDir;
	}

	@Override
	public File getDataDir() {
		return dataDir;
	}
}
