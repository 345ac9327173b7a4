/*
 * Stores two app settings, a hotspot update timestamp string and a device limit, in one private
 * SharedPreferences file. Each setter writes a single key and commits it before returning, and
 * each getter reads that key back with its own default.
 */
package com.welravel.cloudwifi.app_core.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFS_NAME = "SkyWifiPrefs";
    private static final String PREF_HOTSPOT_UPDATE_TIMESTAMP = "hotspotUpdateTimestamp";
    private static final String PREF_MAX_DEVICES = "maxDevices";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getHotspotUpdateTimestamp() {
        return preferences.getString(PREF_HOTSPOT_UPDATE_TIMESTAMP, null);
    }

    public void setHotspotUpdateTimestamp(String timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_HOTSPOT_UPDATE_TIMESTAMP, timestamp);
        // commit() blocks until the value is written and returns a success flag, which is ignored
        // here.
        editor.commit();
    }

    @SuppressWarnings("unused")
    public int getMaxDevices() {
        // Returns 6 when no limit has been stored yet.
        return preferences.getInt(PREF_MAX_DEVICES, 6);
    }

    public void setMaxDevices(int maxDevices) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_MAX_DEVICES, maxDevices);
        editor.commit();
    }
}
