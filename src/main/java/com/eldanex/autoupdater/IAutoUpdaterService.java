/*
 * Declares auto-updater operations: latest version, queuing devices given as string maps, a
 * readiness check and updating.
 */
package com.eldanex.autoupdater;

import java.util.List;
import java.util.Map;

public interface IAutoUpdaterService {
    void update() throws Exception;

    void addDevicesToUpdateJob(List<Map<String, String>> devices) throws Exception;

    boolean canUpdate();

    String getLatestVersion();
}
