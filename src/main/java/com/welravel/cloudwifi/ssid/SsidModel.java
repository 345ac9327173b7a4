package com.welravel.cloudwifi.ssid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;

import com.welravel.cloudwifi.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Model object for the SSIDs currently configured on the platform. Provides
 * methods for adding/deleting/updating a list of SSID names.
 * 
 */
public class SsidModel {

    private static final String TAG = "SsidModel";

    private static final String SSID_PREF = "ssid_pref";

    private static final String SSID_LIST = "ssidList";

    private static final String LAST_UPDATED = "lastUpdated";

    // Set a 4-character delimiter for SSID definitions, which ensures SSIDs
    // containing common punctuation will not be split incorrectly.
    private static final String SSID_DELIMITER = "`~,.";

    /**
     * All stored state lives in one private preferences file: the joined SSID list and the last
     * update time.
     */
    private SharedPreferences ssidPreferences;

    private SsidConfigurationHelper ssidConfigHelper;

    public SsidModel(final Context context) {
        ssidPreferences = context.getSharedPreferences(SSID_PREF,
                Context.MODE_PRIVATE);
        // The helper is created through an overridable method so subclasses can supply a different
        // helper.
        ssidConfigHelper = getSsidConfigHelper(context);
    }

    /**
     * Get a list of all the SSIDs currently stored on the platform.
     * 
     * @return
     */
    public synchronized List<String> getAllSsids() {
        // With nothing stored, the empty string splits into an empty array, so an empty list is
        // returned.
        String rawList = ssidPreferences.getString(SSID_LIST, "");
        String[] ssids = StringUtils.splitByWholeSeparator(rawList, SSID_DELIMITER);
        L.d(TAG, "Configured SSIDs: %s", StringUtils.join(ssids, ", "));
        // Arrays.asList gives a fixed-size list. Callers that change it must copy it first, as the
        // private writers below do.
        return Arrays.asList(ssids);
    }

    /**
     * Add a List of SSIDs to the WiFI configuration. Return the number of SSIDs
     * successfully added.
     * 
     * @param ssids
     * @return
     */
    public synchronized int addSsids(final List<String> ssids) {
        int successfullyAdded = 0;
        // Each SSID is handled independently, so one failure does not stop the rest.
        for (String ssid : ssids) {
            if (addSsid(ssid)) {
                successfullyAdded++;
            }
        }

        return successfullyAdded;
    }

    /**
     * Called only from addSsids, so it runs under the instance lock.
     */
    private boolean addSsid(final String ssid) {
        boolean success = false;

        WifiConfiguration wifiConfig = ssidConfigHelper
                .getWifiConfigurationBySsid(ssid);
        // A missing network is added. An existing one is rewritten with the default settings,
        // keeping its id.
        if (wifiConfig == null) {
            int networkId = ssidConfigHelper.configureNetwork(ssid);
            success = networkId != -1;
        } else {
            success = ssidConfigHelper.updateNetwork(wifiConfig);
        }
        // The name is recorded in preferences whether or not the platform call succeeded.
        writeSsidToPreferences(ssid);
        return success;
    }

    /**
     * Remove all passed in SSIDs from the WiFi configuration. Return number of
     * SSIDs removed.
     * 
     * @param ssids
     * @return
     */
    public synchronized int removeSsids(final List<String> ssids) {
        int successfullyRemoved = 0;
        for (String ssid : ssids) {
            // SSIDs with no platform configuration are skipped and stay in preferences.
            WifiConfiguration config = ssidConfigHelper
                    .getWifiConfigurationBySsid(ssid);
            if (config != null) {
                // The preference entry is dropped only after the platform removal and save both
                // succeed.
                if (ssidConfigHelper.unconfigureNetwork(ssid)) {
                    removeSsidFromPreferences(ssid);
                    successfullyRemoved++;
                }
            }
        }

        return successfullyRemoved;
    }

    private void writeSsidToPreferences(final String ssid) {
        List<String> allSsids = getAllSsids();
        // This keeps the stored list free of duplicates.
        if (!allSsids.contains(ssid)) {
            // The copy is needed because the list from getAllSsids cannot grow.
            List<String> updatedSsids = new ArrayList<String>(allSsids);
            updatedSsids.add(ssid);
            writeSsidListToPreferences(updatedSsids);
        }
    }

    private void removeSsidFromPreferences(final String ssid) {
        List<String> allSsids = getAllSsids();
        List<String> updatedSsids = new ArrayList<String>(allSsids);
        // The list is written only if the SSID was present, and only its first occurrence is
        // removed.
        if (updatedSsids.remove(ssid)) {
            writeSsidListToPreferences(updatedSsids);
        }
    }

    private void writeSsidListToPreferences(final List<String> ssidList) {
        String updatedSsids = StringUtils.join(ssidList.toArray(),
                SSID_DELIMITER);
        SharedPreferences.Editor editor = ssidPreferences.edit();
        editor.putString(SSID_LIST, updatedSsids);
        // commit writes synchronously, so the list is on disk before the lock is released.
        editor.commit();
    }

    /**
     * Return the time (in milliseconds since the epoch) at which the last SSIDs
     * update was performed.
     * 
     * @return
     */
    public synchronized long getLastUpdateTime() {
        // Returns 0 if no update has ever been recorded, so the elapsed time then exceeds any
        // interval.
        return ssidPreferences.getLong(LAST_UPDATED, 0L);
    }

    /**
     * Set the time (in milliseconds since the epoch) at which the last SSIDs
     * update was performed to the current system time.
     * 
     */
    public synchronized void setLastUpdateTime() {
        SharedPreferences.Editor editor = ssidPreferences.edit();
        long currentTime = System.currentTimeMillis();
        editor.putLong(LAST_UPDATED, currentTime);
        editor.commit();
    }

    /**
     * Create the SsidConfigurationHelper; subclasses may override this.
     * 
     * @param context
     * @return
     */
    protected SsidConfigurationHelper getSsidConfigHelper(final Context context) {
        return new SsidConfigurationHelper(context);
    }
}
