/*
 * Builds and holds the app's data layer from settings given by CloudComponentBuilder. The hotspot
 * and device repositories are each created on first request and then returned on every later call,
 * with their web services wired to the configured URLs, HTTP client and a log level that is
 * switched off in production.
 */
package com.welravel.cloudwifi.app_core;

import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;
import com.welravel.cloudwifi.app_core.repository.HotspotRepository;
import com.welravel.cloudwifi.app_core.web.ClientIdentity;
import com.welravel.cloudwifi.app_core.web.DeviceService;
import com.welravel.cloudwifi.app_core.web.impl.HotspotServiceImpl;
import com.welravel.cloudwifi.app_core.web.impl.PenfoldServiceImpl;

import retrofit.RestAdapter.LogLevel;
import retrofit.client.Client;

/**
 * Dependency injection component.
 */
public final class CloudComponent {
    private final Client client;
    private final String appVersionName;
    private final int osVersion;
    /**
     * Supplies the hotspot and device API base URLs.
     */
    private final ClientIdentity config;
    private final AppPreferences settings;
    private final HotspotCache cache;
    /**
     * Compared to "production" in logLevelFor to decide whether request logging is turned off.
     */
    private final String environment;

    private DeviceService penfoldService;
    private HotspotRepository hotspotRepository;
    private DeviceRepository deviceRepository;

    CloudComponent(ClientIdentity config, AppPreferences settings, HotspotCache cache, Client client, String appVersionName, int osVersion, String environment) {
        this.config = config;
        this.settings = settings;
        this.cache = cache;
        this.client = client;
        this.appVersionName = appVersionName;
        this.osVersion = osVersion;
        this.environment = environment;
    }

    private LogLevel logLevelFor(LogLevel logLevel) {
        // Exact, case-sensitive match: "production" with any requested level gives NONE, while
        // "staging" with HEADERS keeps HEADERS.
        return environment.equals("production") ? LogLevel.NONE : logLevel;
    }

    public HotspotRepository hotspotRepository() {
        // Created once on first call; later calls return the same repository and service.
        if (hotspotRepository == null) {
            // The hotspot service logs headers only, outside production.
            hotspotRepository = new HotspotRepository(new HotspotServiceImpl(config.getHotspotApiUrl(), logLevelFor(LogLevel.HEADERS), client), cache, settings);
        }
        return hotspotRepository;
    }

    public DeviceRepository deviceRepository() {
        if (deviceRepository == null) {

            // The device service is kept in its own field but is only built here, when the device
            // repository is first requested.
            if (penfoldService == null) {
                // Device requests log at FULL, including bodies, outside production, and also
                // receive the app version name and OS version.
                penfoldService = new PenfoldServiceImpl(config.getDeviceApiUrl(), logLevelFor(LogLevel.FULL), client, appVersionName, osVersion);
            }
            deviceRepository = new DeviceRepository(penfoldService,settings);
        }
        return deviceRepository;
    }
}
