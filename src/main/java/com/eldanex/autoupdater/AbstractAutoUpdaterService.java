package com.eldanex.autoupdater;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * The auto-updater: asks the cloud for the latest release, downloads its package into the system
 * folder's updates folder and queues update messages (protocol UPDATE_PROTOCOL) for devices.
 */
public abstract class AbstractAutoUpdaterService implements IAutoUpdaterService {
	/** The protocol, and so the space id, of update messages. */
	public static final String UPDATE_PROTOCOL = "3182.1";
	public static final String UPDATES_FOLDER = "updates";
	private static final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis() * 1000);

	protected final IService service;

	public AbstractAutoUpdaterService(IService service) {
		this.service = service;
	}

	/** The cloud's latest version, or null when the cloud does not tell it. */
	@Override
	public String getLatestVersion() {
		try {
			String version = NetworkService.getUpdateInfo().getNodeText("/version");
			return version.isEmpty() ? null : version;
		} catch (Exception e) {
			LogService.log("EXPN. no update information: " + e, Level.WARNING);
			return null;
		}
	}

	/** True when the cloud's latest version is newer than this release. */
	@Override
	public boolean canUpdate() {
		String latest = getLatestVersion();
		return latest != null && compareVersions(latest, IEldanex.release) > 0;
	}

	/**
	 * Downloads the latest version's package into the updates folder when it is newer than this
	 * release; throws (and deletes the file) when its size is not the size the cloud gives.
	 */
	@Override
	public void update() throws Exception {
		XMLObject info = NetworkService.getUpdateInfo();
		String version = info.getNodeText("/version");
		if (compareVersions(version, IEldanex.release) <= 0) {
			LogService.log("no newer version than " + IEldanex.release + ": " + version, Level.INFO);
			return;
		}
		File system = DownloadService.getSystemDirectory();
		if (system == null) throw new Exception("No system folder to download the update to");
		long size = Long.parseLong(info.getNodeText("/size"));
		String name = new File(info.getNodeText("/name")).getName();
		File target = new File(new File(system, UPDATES_FOLDER), name.isEmpty() ? "eldanex-" + version : name);
		long got = NetworkService.downloadUpdate(target, 600000);
		if (got != size || target.length() != size) {
			target.delete();
			throw new Exception("Update " + version + " has " + got + " bytes, expected " + size);
		}
		LogService.log("update " + version + " downloaded to " + target, Level.WARNING);
	}

	/**
	 * Queues for each device (IUser.USERID, IUser.DEVICEID) an update message holding the latest
	 * version.
	 */
	@Override
	public void addDevicesToUpdateJob(List<Map<String, String>> devices) throws Exception {
		String latest = getLatestVersion();
		if (latest == null) throw new Exception("No update information from the cloud");
		for (Map<String, String> device : devices) {
			service.getMessageService().addMessage(UPDATE_PROTOCOL, messageIds.incrementAndGet(), latest,
					device.get(IUser.USERID), device.get(IUser.DEVICEID), (byte) 0, (byte) 0, System.currentTimeMillis());
		}
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers; a missing part counts as 0. */
	private static int compareVersions(String v1, String v2) {
		String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
		String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].trim() : "0";
			String y = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) return c;
		}
		return 0;
	}
}
