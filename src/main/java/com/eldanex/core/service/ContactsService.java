package com.eldanex.core.service;

import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.IUser;
import com.eldanex.core.persistence.IPreferencesPersistenceService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The devices the core knows. Each device is a map with IUser.USERID, IUser.DEVICEID and its
 * properties (IUser.DEVICENAME, IUser.FNAME, IUser.LNAME, IUser.SYS_UNAME...), kept as one
 * preference named DEVICE_PREFIX + userId + "/" + deviceId whose value is the URL-encoded map.
 */
public class ContactsService {
	public static final String DEVICE_PREFIX = "DEVICE:";

	private final IPreferencesPersistenceService preferences;
	private final String localUserId;
	private final String localDeviceId;

	/**
	 * @param localUserId the user of this core, left out by getDevices(false); may be null
	 * @param localDeviceId the device of this core; may be null
	 */
	public ContactsService(IPreferencesPersistenceService preferences, String localUserId, String localDeviceId) {
		this.preferences = preferences;
		this.localUserId = localUserId;
		this.localDeviceId = localDeviceId;
	}

	/**
	 * Adds or registers a device; the properties of a device already known are merged into it.
	 * @param device needs IUser.USERID and IUser.DEVICEID
	 */
	public synchronized void addDevice(Map<String, String> device) {
		String userId = device.get(IUser.USERID);
		String deviceId = device.get(IUser.DEVICEID);
		if (userId == null || deviceId == null) {
			throw new IllegalArgumentException("a device needs " + IUser.USERID + " and " + IUser.DEVICEID);
		}
		Map<String, String> stored = getDevice(userId, deviceId);
		if (stored == null) stored = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : device.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) stored.put(e.getKey(), e.getValue());
		}
		preferences.setPref(DEVICE_PREFIX + userId + "/" + deviceId, NetworkService.encode(stored));
	}

	/**
	 * @param includeLocal whether this core's own device (the USERID and DEVICEID it logged in
	 * with) is listed
	 * @return every known device
	 */
	public List<Map<String, String>> getDevices(boolean includeLocal) {
		List<Map<String, String>> devices = new LinkedList<Map<String, String>>();
		for (Map<String, String> pref : FilesService.all(preferences.getPreferences())) {
			String name = pref.get(IPreferences.NAME);
			if (name == null || !name.startsWith(DEVICE_PREFIX)) continue;
			Map<String, String> device = decode(pref.get(IPreferences.VALUE));
			if (!includeLocal && device.get(IUser.USERID).equals(localUserId) && device.get(IUser.DEVICEID).equals(localDeviceId)) continue;
			devices.add(device);
		}
		return devices;
	}

	/** The stored device, or null when it is unknown. */
	private Map<String, String> getDevice(String userId, String deviceId) {
		String value = preferences.getPref(DEVICE_PREFIX + userId + "/" + deviceId, null);
		return value == null ? null : decode(value);
	}

	/** A property of the device, or null when the device or the property is unknown. */
	public String getDeviceProperty(String userId, String deviceId, String key) {
		Map<String, String> device = getDevice(userId, deviceId);
		return device == null ? null : device.get(key);
	}

	/** The IUser.FNAME of the user's devices, else the user id. */
	public String getFirstName(String userId) {
		String name = getUserProperty(userId, IUser.FNAME);
		return name == null ? userId : name;
	}

	/** IUser.FNAME and IUser.LNAME of the user's devices, else the user id. */
	public String getFullName(String userId) {
		String first = getUserProperty(userId, IUser.FNAME);
		String last = getUserProperty(userId, IUser.LNAME);
		String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		return name.isEmpty() ? userId : name;
	}

	/** The user's full name, followed by the device's IUser.DEVICENAME in brackets when it has one. */
	public String getUserNameDeviceName(String userId, String deviceId) {
		String deviceName = getDeviceProperty(userId, deviceId, IUser.DEVICENAME);
		String name = getFullName(userId);
		return deviceName == null || deviceName.isEmpty() ? name : name + " (" + deviceName + ")";
	}

	/** The first non-empty value of key among the user's devices. */
	private String getUserProperty(String userId, String key) {
		if (userId == null) return null;
		for (Map<String, String> device : getDevices(true)) {
			String value = device.get(key);
			if (userId.equals(device.get(IUser.USERID)) && value != null && !value.isEmpty()) return value;
		}
		return null;
	}

	private static Map<String, String> decode(String value) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : value.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) continue;
			map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}
}
