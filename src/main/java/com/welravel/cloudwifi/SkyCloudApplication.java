/*
 * Holds the app-wide shared objects (authorization manager, analytics, location manager and REST
 * client), which onCreate builds once and other code reaches through the getters. onCreate also
 * chooses production or non-production API endpoints from the package version name. The class
 * keeps plain session flags (device registered, app session valid, GPS prompt shown, new dynamic
 * content and its layout) for other code to set and read. Location updates start on demand in
 * getLocationManager and stop in onTerminate.
 */
package com.welravel.cloudwifi;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.welravel.cloudwifi.dynamiccontent.DynamicContentApi;
import com.welravel.cloudwifi.location.TidiedLocationManager;
import com.welravel.cloudwifi.network.AuthorizationManager;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.network.CloudApiRestClient;
import com.welravel.cloudwifi.network.MacAddressReader;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.util.L;

/**
 * Mainly purposed as a way to keep a single instance of the AuthorizationManager around.
 * 
 */
public class SkyCloudApplication extends Application {

	private static final String TAG = "SkyCloudApplication";

	/**
	 * Created in onCreate, but updates only begin on the first getLocationManager call, and
	 * onTerminate stops them.
	 */
	private TidiedLocationManager locationManager;

	private boolean registerdDeviceInThisSession;

	private AuthorizationManager authorizationManager;

	private OmnitureAnalytics omnitureAnalytics;

	private CloudApiRestClient cloudApiRestClient;

	/** Needed to track if session is still valid or not */
	private boolean appSessionStatus = false;

	private boolean gpsPromptStatus;

	private boolean dynamicContentToDisplay = false;

	private View dynamicContentLayout;

	@Override
	public void onCreate() {
		super.onCreate();

		L.d(TAG, "onCreate registerdDeviceInThisSession = ", registerdDeviceInThisSession);

		// Built first because the REST client created at the end of onCreate is handed this same
		// instance.
		authorizationManager = new AuthorizationManager(this);

		// Must exist before getSkyVersionName runs below, since that method's failure path calls
		// getOmnitureAnalytics and would otherwise dereference null.
		omnitureAnalytics = new OmnitureAnalytics(this);

		locationManager = new TidiedLocationManager(this);

		// Registers a MacAddressReader to receive each Wi-Fi state change broadcast.
		registerReceiver(new MacAddressReader(), new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

		// Empty when the package lookup fails, which falls through to the production branch. The
		// match below ignores case, so a name containing "STAGE" also selects non-production.
		String sky_version_name = getSkyVersionName();

		// Staging builds talk to the non-production APIs
		if (sky_version_name != null && sky_version_name.toLowerCase().contains("stage")) {
			CloudApi.setApiVerToProduction(false);
			DynamicContentApi.setApiVerToProduction(false);
		} else {
			CloudApi.setApiVerToProduction(true);
			DynamicContentApi.setApiVerToProduction(true);
		}

		// Starts each process with no dynamic content pending display.
		setNewDynamicContentAvailableToDisplay(false);

		cloudApiRestClient = new CloudApiRestClient(this, authorizationManager);
	}

	@Override
	public void onLowMemory() {

	}

	@Override
	public void onTerminate() {
		L.d(TAG, "onTerminate registerdDeviceInThisSession = %s", registerdDeviceInThisSession);

		if (locationManager != null) {
			L.d(TAG, "locationManager.stopUpdates()");
			locationManager.stopUpdates();
		}

		super.onTerminate();
	}

	public TidiedLocationManager getLocationManager() {

		L.d(TAG, "getLocationManager()");

		if (locationManager == null) {

			// Currently it's safe to assume onCreate has been called as the way
			// the class is used.
			locationManager = new TidiedLocationManager(this);
		}

		// Restarts updates on any call that finds them off, for example after onTerminate stopped
		// them, so callers get a manager that has been asked to listen.
		if (!locationManager.isListeningForLocationUpdates()) {

			L.d(TAG, "!locationManager.isListeningForLocationUpdates()");

			L.d(TAG, "starting location manager");

			locationManager.startUpdates();
		}

		return locationManager;
	}

	public boolean isRegisterdDeviceInThisSession() {
		return registerdDeviceInThisSession;
	}

	public void setRegisterdDeviceInThisSession(boolean registerdDeviceInThisSession) {
		this.registerdDeviceInThisSession = registerdDeviceInThisSession;
	}

	public AuthorizationManager getAuthorizationManager() {
		return authorizationManager;
	}

	public OmnitureAnalytics getOmnitureAnalytics() {

		// Re-runs setupInitialVariables on every call before returning the shared instance,
		// including the calls from the version lookups' error paths.
		omnitureAnalytics.setupInitialVariables();

		return omnitureAnalytics;
	}

	public CloudApiRestClient getCloudApiRestClient() {
		return cloudApiRestClient;
	}

	public boolean isAppSessionValid() {
		return appSessionStatus;
	}

	public void setAppSession(boolean appSessionStatus) {
		this.appSessionStatus = appSessionStatus;
	}

	/**
	 * Returns the package versionName, or "" if the lookup throws NameNotFoundException, in which
	 * case the failure is reported to analytics and logged.
	 */
	public String getSkyVersionName() {
		PackageInfo packageInfo;
		String sky_version_name = "";
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sky_version_name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			getOmnitureAnalytics().trackError(OmnitureAnalytics.SECTION_SPLASH, "Failed to find version: " + e.getMessage());
			
			L.e(TAG, "Failed to find version %s ", e);
		}
		return sky_version_name;
	}

	/**
	 * Uses the same lookup as getSkyVersionName but returns versionCode, and returns 0 when the
	 * package cannot be found.
	 */
	public int getSkyVersionCode() {
		PackageInfo packageInfo;
		int sky_version_code = 0;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sky_version_code = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			getOmnitureAnalytics().trackError(OmnitureAnalytics.SECTION_SPLASH, "Failed to find version: " + e.getMessage());
			
			L.e(TAG, "Failed to find version %s ", e);
		}
		return sky_version_code;
	}

	public void setGPSPromtStatus(boolean status) {
		gpsPromptStatus = status;
	}

	public boolean isGPSPromptShownToTheUser() {
		return gpsPromptStatus;
	}
	
	public void setNewDynamicContentAvailableToDisplay(boolean status) {
		dynamicContentToDisplay = status;
	}

	public void setDynamicContentLayout(View view) {
		dynamicContentLayout = view;
	}

	public View getDynamicContentLayout() {
		return dynamicContentLayout;
	}

	public boolean isNewDynamicContentavailableToDisplay() {
		return dynamicContentToDisplay;
	}
	
}
