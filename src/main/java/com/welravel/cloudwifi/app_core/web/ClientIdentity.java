package com.welravel.cloudwifi.app_core.web;

/**
 * The base URLs of the hotspot API and of the device API.
 */
public interface ClientIdentity {

    String getHotspotApiUrl();

    String getDeviceApiUrl();

}
