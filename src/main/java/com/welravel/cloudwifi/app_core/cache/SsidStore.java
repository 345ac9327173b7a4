/*
 * Adds SSIDs to one string set kept in app-private shared preferences.
 */
package com.welravel.cloudwifi.app_core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SSIDs of the Wi-Fi service, as fetched from the hotspot API.
 */
public class SsidStore {

    private static final String PREFS_NAME = "SkyWifiSsids";
    private static final String PREF_SSIDS = "ssids";

    private final SharedPreferences preferences;

    public SsidStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveSsid(String ssid) {
        // A copy is edited because the set that getStringSet returns must not be changed in place.
        Set<String> ssids = new HashSet<String>(preferences.getStringSet(PREF_SSIDS, Collections.<String>emptySet()));
        ssids.add(ssid);
        // A repeated SSID adds nothing to the set, and commit writes it to storage before
        // returning.
        preferences.edit().putStringSet(PREF_SSIDS, ssids).commit();
    }
}
