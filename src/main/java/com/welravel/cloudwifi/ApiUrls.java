package com.welravel.cloudwifi;

import com.welravel.cloudwifi.app_core.web.ClientIdentity;

/**
 * Both getters return fixed URLs whatever application is passed to the constructor.
 */
final class ApiUrls implements ClientIdentity {

    ApiUrls(CloudWifiApplication application) {
    }

    @Override
    public final String getClientType() {
        return "https://api.hotspot-service.example";
    }

    @Override
    public final String getClientId() {
        return "https://auth.hotspot-service.example";
    }
}
