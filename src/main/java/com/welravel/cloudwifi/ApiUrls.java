package com.welravel.cloudwifi;

import com.welravel.cloudwifi.app_core.web.ClientIdentity;

/**
 * Both getters return the system property cloudwifi.server (the stand-in server) when set, else fixed URLs,
 * whatever application is passed to the constructor.
 */
final class ApiUrls implements ClientIdentity {

    ApiUrls(CloudWifiApplication application) {
    }

    @Override
    public final String getHotspotApiUrl() {
        return System.getProperty("cloudwifi.server", "https://api.hotspot-service.example");
    }

    @Override
    public final String getDeviceApiUrl() {
        return System.getProperty("cloudwifi.server", "https://auth.hotspot-service.example");
    }
}
