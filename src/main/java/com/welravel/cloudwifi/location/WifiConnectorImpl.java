/*
 * Reads the device MAC address and adds an open Wi-Fi network to the system configuration through
 * WifiManager. connectToNetwork builds a WifiConfiguration, adds it, saves the configuration and
 * then enables the new network. Each of those three steps only logs a failure; nothing is thrown
 * or returned to the caller.
 */
package com.welravel.cloudwifi.location;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Simple connector for connecting to any default unsecured wifi network
 */
public class WifiConnectorImpl implements WifiConnector {

    private WifiManager wifiManager;

    public WifiConnectorImpl(Context context) {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public final String getMacAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // No connection info gives null, which is returned unchanged.
        String macAddress = info == null ? null : info.getMacAddress();

        if (macAddress != null) {
            // Use colons instead of dots as separators
            macAddress = macAddress.replace(".", ":");
        }

        return macAddress;
    }

    @Override
    public final void connectToNetwork(String ssid) {
        // WifiConfiguration expects a plain-text SSID in double quotes, so MyCafe becomes
        // "MyCafe".
        String networkSSID = "\"".concat(ssid).concat("\"");

        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = networkSSID;
        conf.status = WifiConfiguration.Status.ENABLED;
        // A high priority makes this network preferred over other saved networks when the system
        // chooses one.
        conf.priority = 99999;

        // Open network: no key management
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedAuthAlgorithms.clear();

        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        // addNetwork returns -1 when the configuration is rejected.
        int netId = wifiManager.addNetwork(conf);

        if (netId == -1) {
            Log.d(WifiConnectorImpl.class.getSimpleName(), "Failed adding network :" + ssid);
        }

        // Persists the configured network list so the added network survives restarts of the Wi-Fi
        // service.
        boolean saved = wifiManager.saveConfiguration();

        if (!saved) {
            Log.d(WifiConnectorImpl.class.getSimpleName(), "Failed saving configuration for network :" + ssid);
        }

        // Passing false for disableOthers leaves other saved networks enabled, so the system may
        // still join a different one.
        boolean done = wifiManager.enableNetwork(netId, false);

        if (!done) {
           Log.d(WifiConnectorImpl.class.getSimpleName(), "Failed to enable network :" + ssid);
        }
        else {
            Log.d(WifiConnectorImpl.class.getSimpleName(), "Enabled network :" + ssid);
        }
    }
}
