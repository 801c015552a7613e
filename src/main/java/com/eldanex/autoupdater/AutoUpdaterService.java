/*
 * Exposes the auto-updater through one shared instance, created lazily from the first IService
 * passed in. Each public operation forwards unchanged to AbstractAutoUpdaterService.
 */
package com.eldanex.autoupdater;

import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;

public class AutoUpdaterService extends AbstractAutoUpdaterService {
    private static IAutoUpdaterService instance;

    /**
     * Later calls return the existing instance and ignore their service argument.
     */
    public static IAutoUpdaterService getInstance(IService service) {
        if(instance == null) {
            instance = new AutoUpdaterService(service);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to construct one.
     */
    private AutoUpdaterService(IService service) {
        super(service);
    }

    @Override
    public String getLatestVersion() {
        return super.getLatestVersion();
    }

    @Override
    public void addDevicesToUpdateJob(List<Map<String, String>> devices) throws Exception {
        super.addDevicesToUpdateJob(devices);
    }

    @Override
    public boolean canUpdate() {
        return super.canUpdate();
    }

    @Override
    public void update() throws Exception {
        super.update();
    }
}
