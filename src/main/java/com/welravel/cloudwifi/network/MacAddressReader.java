/*
 * Reacts to Wi-Fi state broadcasts. Once Wi-Fi is enabled it saves the current MAC, with dots
 * turned into colons, through AuthorizationManager and then starts SsidUpdateService. Every other
 * state is ignored.
 */
package com.welravel.cloudwifi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welravel.cloudwifi.ssid.SsidUpdateService;

public class MacAddressReader extends BroadcastReceiver {
	
	private static final String TAG = "MacAddressReader";

	@Override
	public void onReceive(Context context, Intent intent) {
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			
			if (wifiInfo != null) {
				String macAddress = wifiInfo.getMacAddress();
				
				if (macAddress != null) {
					macAddress = macAddress.replace('.', ':');
					
					AuthorizationManager authorizationManager = getAuthorizationManager(context);
					authorizationManager.storeMacAddress(macAddress);
				}
			}
			
			// The service is started whenever Wi-Fi is enabled, even when no MAC could be read.
			Intent updateServiceIntent = new Intent();
			updateServiceIntent.setClass(context, SsidUpdateService.class);
			context.startService(updateServiceIntent);
		}
	}
	
	/**
	 * A new AuthorizationManager is created for each broadcast; package-private so a subclass can
	 * supply another.
	 */
	AuthorizationManager getAuthorizationManager(Context context) {
		return new AuthorizationManager(context);
	}

}
