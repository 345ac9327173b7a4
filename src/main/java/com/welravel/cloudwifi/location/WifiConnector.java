package com.welravel.cloudwifi.location;

/**
 * Provides services for connecting to wifi network, retrieving mac address.
 */
public interface WifiConnector {

    /**
     * Returns the mac address with colons as separators.
     *
     * @return String containing mac address or null if the WifiManager gives none.
     */
    public String getMacAddress();

    /**
     * Adds and enables an open wireless network with the given SSID.
     */
    public void connectToNetwork(String ssid);
}
