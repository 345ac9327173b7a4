/*
 * Keeps four values in the default shared preferences: whether hotspots were updated, whether that
 * update succeeded, the newest dynamic content URL and the count of viewed dynamic content. Each
 * method fetches the preferences from the given Context on every call. Each save writes
 * synchronously with commit, so a following read sees the new value. Reads give false, 0 or null
 * when nothing was saved.
 */
package com.welravel.cloudwifi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefUtils {

	/**
	 * Stored data is found only by these exact key strings, so renaming one loses the values saved
	 * under it.
	 */
	private static final String HOTSPOTS_UPDATE_STATUS = "Hotspot_update_status";

	private static final String HOTSPOTS_UPDATE_SUCCESS_STATUS = "Hotspot_update_success";

	private static final String NEW_DYNAMIC_CONTENT_URL = "new_dynamic_content_url";

	private static final String VIEWED_DYNAMIC_CONTENT_COUNT = "dynamic_content_count";

	public static void saveHotspotsUpdateStatus(Context context, boolean updateStatus) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit blocks until the write is done, so calling it on the main thread does file I/O
		// there.
		mPrefs.edit().putBoolean(HOTSPOTS_UPDATE_STATUS, updateStatus).commit();
	}

	public static void saveHotspotsUpdateSuccessStatus(Context context, boolean updateSuccessStatus) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mPrefs.edit().putBoolean(HOTSPOTS_UPDATE_SUCCESS_STATUS, updateSuccessStatus).commit();
	}

	public static boolean isHotspotsUpdated(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean(HOTSPOTS_UPDATE_STATUS, false);
	}

	public static int getViewedDynamicContentCount(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getInt(VIEWED_DYNAMIC_CONTENT_COUNT, 0);
	}

	public static String getDynamicContentUrl(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null until a URL has been saved.
		return mPrefs.getString(NEW_DYNAMIC_CONTENT_URL, null);
	}

	public static void saveViewedDynamicContentCount(Context context, int newCount) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The caller supplies the new total; nothing is incremented here.
		mPrefs.edit().putInt(VIEWED_DYNAMIC_CONTENT_COUNT, newCount).commit();
	}

	public static void saveDynamicContentUrl(Context context, String url) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mPrefs.edit().putString(NEW_DYNAMIC_CONTENT_URL, url).commit();
	}

	public static boolean isHotspotsUpdateSuccessful(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean(HOTSPOTS_UPDATE_SUCCESS_STATUS, false);
	}

}
