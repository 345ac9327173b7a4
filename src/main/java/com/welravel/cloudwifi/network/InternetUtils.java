/*
 * Reports whether the active network is connected.
 */
package com.welravel.cloudwifi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

	public static boolean isOnline(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null and so false, and a network that is present but not
		// connected also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
