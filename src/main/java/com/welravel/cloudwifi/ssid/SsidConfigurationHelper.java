package com.welravel.cloudwifi.ssid;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welravel.cloudwifi.util.L;

import java.util.List;

/**
 * Helper class that contains methods to configure/deconfigure/update a WiFi
 * network by SSID.
 *
 */
public class SsidConfigurationHelper {

    private static final String TAG = "SsidConfigurationHelper";

    private WifiManager wifiManager;

    /**
     * The helper keeps only the WifiManager, so it holds no reference to the passed Context.
     */
    public SsidConfigurationHelper(final Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Configure a WiFi network by SSID. This will add the configuration,
     * persist it to the platform settings, and then enable the network
     * without disabling the others.
     *
     * @param ssid
     * @return
     */
    public int configureNetwork(final String ssid) {
        // Android stores plain-text SSIDs wrapped in double quotes, so an input of Foo becomes
        // "Foo" with the quote characters included. Callers pass the bare name.
        WifiConfiguration wifiConfig = createWifiConfiguration("\"".concat(
                ssid).concat("\""));

        // addNetwork returns -1 on failure. The id is still returned to the caller, which treats
        // -1 as "not added".
        int networkId = wifiManager.addNetwork(wifiConfig);
        if (networkId == -1) {
            L.d(TAG, "Failed adding network %s", ssid);
        }

        // Persisting before enabling keeps the new entry in the platform settings even if enabling
        // fails.
        if (!wifiManager.saveConfiguration()) {
            L.d(TAG, "Failed saving configuration for network %s", ssid);
        }

        // Passing false enables this network without disabling every other configured network.
        if (!wifiManager.enableNetwork(networkId, false)) {
            L.d(TAG, "Failed to enable network %s", ssid);
        } else {
            L.d(TAG, "Enabled network %s", ssid);
        }

        return networkId;
    }

    /**
     * Remove the SSID from the platform settings. Return true if successful,
     * else false.
     *
     * @param ssid
     * @return
     */
    public boolean unconfigureNetwork(final String ssid) {
        // This stays false when no stored configuration matches the SSID.
        boolean success = false;

        WifiConfiguration wifiConfig = getWifiConfigurationBySsid(ssid);
        if (wifiConfig != null) {
            // Short-circuit: the configuration is saved only if the removal succeeded, and success
            // needs both steps.
            success = wifiManager.removeNetwork(wifiConfig.networkId)
                    && wifiManager.saveConfiguration();
            // The stored SSID is logged, so it appears with its surrounding quotes.
            L.d(TAG, success ? "Removed network %s" : "Failed to remove network %s", wifiConfig.SSID);
        } else {
            L.e(TAG, "WiFi config not present for SSID:%s", ssid);
        }

        return success;
    }

    /**
     * Update the network settings for the provided WifiConfiguration object.
     * Return true if successful, else false.
     *
     * @param wifiConfiguration
     * @return
     */
    public boolean updateNetwork(final WifiConfiguration wifiConfiguration) {
        boolean success = false;

        // A null argument is logged and reported as false rather than thrown.
        if (wifiConfiguration != null) {
            // The stored SSID is already quoted, so it is passed through without adding quotes
            // again. Every field except the id is rebuilt from the defaults in
            // createWifiConfiguration.
            WifiConfiguration wifiConfig = createWifiConfiguration(wifiConfiguration.SSID);
            // Copying the existing id makes updateNetwork overwrite that entry instead of creating
            // a new one.
            wifiConfig.networkId = wifiConfiguration.networkId;

            // updateNetwork returns -1 on failure. Saving is attempted only after a successful
            // update.
            success = (wifiManager.updateNetwork(wifiConfig) != -1)
                    && wifiManager.saveConfiguration();
            L.d(TAG, success ? "Updated network %s" : "Failed to update network %s", wifiConfiguration.SSID);
        } else {
            L.d(TAG,
                    "Failed to update network configuration- provided network was null");
        }

        return success;

    }

    /**
     * Look up the SSID in the platform settings, returning a
     * WifiConfiguration object if available and null if not.
     *
     * @param ssid
     * @return
     */
    public WifiConfiguration getWifiConfigurationBySsid(final String ssid) {
        WifiConfiguration matched = null;

        // The name is quoted to match the stored form, for example Foo is compared as "Foo".
        String formattedSSID = "\"".concat(ssid).concat("\"");
        List<WifiConfiguration> networkList = wifiManager
                .getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example while WiFi is off. That case is
        // treated as "not found".
        if (networkList != null) {
            for (WifiConfiguration netConfig : networkList) {
                // Only the first match is returned. Matching is exact and case-sensitive.
                if (formattedSSID.equals(netConfig.SSID)) {
                    matched = netConfig;
                    break;
                }
            }
        }

        return matched;
    }

    /**
     *
     * Create a WifiConfiguration object based on the provided SSID.
     *
     * @param ssid
     * @return
     */
    private WifiConfiguration createWifiConfiguration(final String ssid) {
        // Every network built here gets the same fixed settings; only the SSID differs.
        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.SSID = ssid;
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        // A fixed high priority ranks these networks above entries with lower priority values.
        wifiConfig.priority = 99999;

        // No key management, so the network is configured as open with no passphrase.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // An empty auth-algorithm set leaves the choice to the platform default.
        wifiConfig.allowedAuthAlgorithms.clear();

        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);

        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        return wifiConfig;
    }
}
