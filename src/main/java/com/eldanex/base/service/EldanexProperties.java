package com.eldanex.base.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The settings file eldanex.properties under INSTALLDIR (the working folder when unset).
 */
public class EldanexProperties {
	public static final String FILENAME = "eldanex.properties";
	private static final Properties properties = new Properties();

	/**
	 * Loads the file under the INSTALLDIR of args, or the current one, merges args over it and saves
	 * it; the file as it was before, or null when there was none.
	 */
	public static synchronized byte[] loadFromArgs(Map<String, String> args) {
		if (args.containsKey(IPreferences.INSTALLDIR)) {
			properties.setProperty(IPreferences.INSTALLDIR, args.get(IPreferences.INSTALLDIR));
		}
		byte[] before = null;
		try {
			before = Files.readAllBytes(getFile().toPath());
		} catch (Exception e) {
		}
		load();
		properties.putAll(args);
		save();
		return before;
	}

	/** Reads the file over the settings held, keeping INSTALLDIR. */
	public static synchronized void load() {
		File file = getFile();
		if (!file.exists()) return;
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (Exception e) {
			LogService.log("cannot read " + file + ": " + e, Level.SEVERE);
		}
	}

	public static synchronized void save() {
		File file = getFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (Exception e) {
			LogService.log("cannot write " + file + ": " + e, Level.SEVERE);
		}
	}

	/** A copy of the settings to log: the value of every key holding PASSWORD is masked. */
	public static Map<Object, Object> withoutSecrets(Map<?, ?> props) {
		Map<Object, Object> shown = new HashMap<Object, Object>(props);
		shown.replaceAll((key, value) -> key.toString().toUpperCase().contains("PASSWORD") ? "*****" : value);
		return shown;
	}

	public static synchronized boolean delete() {
		return getFile().delete();
	}

	public static File getFile() {
		String root = properties.getProperty(IPreferences.INSTALLDIR);
		if (root == null || root.isEmpty()) root = new File("").getAbsolutePath();
		return new File(root, FILENAME).getAbsoluteFile();
	}

	public static Properties getProperties() {
		return properties;
	}

	public static Map<String, String> propertiesToMap() {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

	public static boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static int getIntegerProperty(String key, int defaultValue) {
		try {
			return Integer.parseInt(properties.getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
