/*
 * Reports screen views, searches, errors and link clicks to the Omniture analytics service through
 * one shared SkyAppMeasurement. setupInitialVariables fills in the fixed server, account, site and
 * device fields. Each page method then sets content type, site section and subsections in that
 * order, adds any extra fields, calls track and logs its own name. Link methods instead append
 * event6 and go through trackLinkLogging, which sends a link hit and logs what it returns.
 */
package com.welravel.cloudwifi.omniture;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.util.L;

public class OmnitureAnalytics {

	private static final String TAG = "OmnitureAnalytics";

	/**
	 * One measurement object holds the fields for every hit, and each track method fills it in
	 * before sending.
	 */
	private SkyAppMeasurement mAppMeasurement;

	private Resources mResources;

	// Common Constants
	private static final String BROWSING_METHOD = "mobile android app";
	private static final String CURRENCY_TYPE = "GBP";

	// Pages
	public static final String SECTION_DEVICES = "devices";
	public static final String SECTION_HOTSPOTS = "hotspots";
	public static final String SECTION_SETTINGS = "settings";
	public static final String SECTION_SEARCH = "search";
	public static final String SECTION_SPLASH = "splash";
	// Subsection
	private static final String SECTION_MORE_FROM_SKY = "more from sky";
	private static final String SECTION_TERMS_AND_CONDITION = "terms and condition";
	private static final String SECTION_DEVICES_REGISTER = "device register";
	private static final String SECTION_DEVICES_SKY_ID_LOGIN = "sky id login";
	private static final String SECTION_DEVICES_LIST = "device list";
	private static final String SECTION_DEVICE_DETAILS = "device details";
	private static final String SECTION_LIST_VIEW = "list view";
	private static final String SECTION_MAP_VIEW = "map view";
	private static final String SECTION_SEARCH_RESULTS = "search results";
	private static final String SECTION_ERROR = "error";
	private static final String SECTION_SKY_ID_TERMS_AND_CONDITION = "sky id terms and condition";
	private static final String SECTION_LOCATION = "location";
	private static final String SECTION_HELP = "help";
	private static final String SECTION_LANDING_PAGE = "landing page";
	private static final String SECTION_WELCOME_PAGE = "welcome screen";
	private static final String SECTION_HOW_TO_GUIDE = "how to guide";
	private static final String SECTION_EULA = "eula";
	private static final String SECTION_SECTION_HOME = "section home";
	private static final String SECTION_UPDATE_HOTSPOT = "manual hotspot update";
	// Device Type
	private static final String DEVICE_TYPE = "Android";

	/**
	 * Stays null if the package lookup fails, and is then passed as a null app version in
	 * setupInitialVariables.
	 */
	private String mVersionName = null;

	public OmnitureAnalytics(Application currentApplication) {

		mAppMeasurement = new SkyAppMeasurement(currentApplication);

		mResources = currentApplication.getResources();
		try {
			Context context = currentApplication.getApplicationContext();
			// The component's package name is the application context's own package, so the lookup
			// returns the running app's version.
			ComponentName comp = new ComponentName(context,
					currentApplication.getClass());
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);

			// Only NameNotFoundException is caught, and it leaves mVersionName null.
			mVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
	}

	/**
	 * Call before any page tracking: setSite here stores the site name that setSiteSection and
	 * setSubsections put at the front of every path, and a null site would make those paths start
	 * with "null".
	 */
	public void setupInitialVariables() {
		// Clear the previous call's info
		mAppMeasurement.clearVars();

		mAppMeasurement.setServer(mResources.getString(R.string.omniture_trackingserver));
		mAppMeasurement.setAccount(mResources.getString(R.string.omniture_account_prod));
		mAppMeasurement.setSite(mResources.getString(R.string.omniture_site));
		mAppMeasurement.setVisitorNamespace(mResources.getString(R.string.omniture_visitor_namespace));

		mAppMeasurement.setBrowsingMethod(BROWSING_METHOD);
		mAppMeasurement.setCurrencyCode(CURRENCY_TYPE);

		// May be null, see mVersionName.
		mAppMeasurement.setAppVersion(mVersionName);
		mAppMeasurement.setOSVersion(Build.VERSION.RELEASE);
		mAppMeasurement.setMobileDeviceManufacturer(Build.MANUFACTURER);
	}

	/*-----------------------------------------------------
	 *                   Hotspots tracking
	 * ---------------------------------------------------
	 */

	public void trackHotspotsList() {
		// Content type must come first, because setSiteSection reads prop20 to build pageName and
		// to append event1. With site s this gives channel s/hotspots and pageName s/hotspots/list
		// view; with prop20 null it only logs an error.
		mAppMeasurement.setContentType(SECTION_LIST_VIEW);
		mAppMeasurement.setSiteSection(SECTION_HOTSPOTS);
		// A null third level makes subsection 3 repeat subsection 2, here s/hotspots/list view.
		mAppMeasurement.setSubsections(SECTION_HOTSPOTS, SECTION_LIST_VIEW,
				null);

		mAppMeasurement.track();
		// Called directly from each track method so that the fixed stack index in trackLogging
		// lands on that method's frame.
		trackLogging();
	}

	public void trackHotspotsMap() {
		mAppMeasurement.setContentType(SECTION_MAP_VIEW);
		mAppMeasurement.setSiteSection(SECTION_HOTSPOTS);
		mAppMeasurement
				.setSubsections(SECTION_HOTSPOTS, SECTION_MAP_VIEW, null);

		mAppMeasurement.track();
		trackLogging();
	}

	/*-----------------------------------------------------
	 *                   Onboarding tracking
	 * ---------------------------------------------------
	 */
	public void trackSplashPage() {
		// The splash screen's content type is "landing page", and the site section is "splash".
		mAppMeasurement.setContentType(SECTION_LANDING_PAGE);
		mAppMeasurement.setSiteSection(SECTION_SPLASH);
		mAppMeasurement.setSubsections(SECTION_SPLASH, SECTION_LANDING_PAGE,
				null);

		mAppMeasurement.track();
		trackLogging();
	}
	public void trackWelcomePage() {
		mAppMeasurement.setContentType(SECTION_WELCOME_PAGE);
		mAppMeasurement.setSiteSection(SECTION_SPLASH);
		mAppMeasurement
				.setSubsections(SECTION_SPLASH, SECTION_WELCOME_PAGE, null);

		mAppMeasurement.track();
		trackLogging();
	}
	/*-----------------------------------------------------
	 *                   Skyid Login tracking
	 * ---------------------------------------------------
	 */

	public void trackTermsAndConditionOnWebPage() {

		// Site section and subsection 1 are both "sky id login", unlike trackDeviceSignIn, which
		// files the same content type under "devices".
		mAppMeasurement.setContentType(SECTION_DEVICES_SKY_ID_LOGIN);
		mAppMeasurement.setSiteSection(SECTION_DEVICES_SKY_ID_LOGIN);
		mAppMeasurement.setSubsections(SECTION_DEVICES_SKY_ID_LOGIN,
				SECTION_SKY_ID_TERMS_AND_CONDITION, null);

		mAppMeasurement.track();
		trackLogging();
	}
	/*-----------------------------------------------------
	 *                   How to Guide tracking
	 * ---------------------------------------------------
	 */
	public void trackHowToGuidePage() {

		mAppMeasurement.setContentType(SECTION_HOW_TO_GUIDE);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS, SECTION_HOW_TO_GUIDE,
				null);

		mAppMeasurement.track();
		trackLogging();
	}

	/*-----------------------------------------------------
	 *                   Settings tracking
	 * ---------------------------------------------------
	 */
	public void trackEula() {

		mAppMeasurement.setContentType(SECTION_EULA);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS, SECTION_EULA, null);

		mAppMeasurement.track();
		trackLogging();
	}
	public void trackManualHotspotUpdate() {

		// Content type "manual hotspot update" is a page view under settings, separate from the
		// trackHotspotUpdate link hit.
		mAppMeasurement.setContentType(SECTION_UPDATE_HOTSPOT);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS, SECTION_UPDATE_HOTSPOT, null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackHotspotDetails(String name) {
		mAppMeasurement.setContentType(SECTION_LOCATION);
		mAppMeasurement.setSiteSection(SECTION_HOTSPOTS);
		mAppMeasurement.setSubsections(SECTION_HOTSPOTS, SECTION_LOCATION,
				null);

		// The hotspot name goes into eVar13 and prop3 as the headline, so each hit carries the
		// location viewed.
		mAppMeasurement.setHeadline(name);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackTermsAndCondtions() {
		mAppMeasurement.setContentType(SECTION_TERMS_AND_CONDITION);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS,
				SECTION_TERMS_AND_CONDITION, null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackMoreFromSky() {
		mAppMeasurement.setContentType(SECTION_MORE_FROM_SKY);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS, SECTION_MORE_FROM_SKY,
				null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackDevicesList() {
		mAppMeasurement.setContentType(SECTION_DEVICES_LIST);
		mAppMeasurement.setSiteSection(SECTION_DEVICES);
		mAppMeasurement.setSubsections(SECTION_DEVICES, SECTION_DEVICES_LIST,
				null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackDevicesRegister() {
		mAppMeasurement.setContentType(SECTION_DEVICES_REGISTER);
		mAppMeasurement.setSiteSection(SECTION_DEVICES);
		mAppMeasurement.setSubsections(SECTION_DEVICES,
				SECTION_DEVICES_REGISTER, null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackDeviceSignIn() {
		mAppMeasurement.setContentType(SECTION_DEVICES_SKY_ID_LOGIN);
		mAppMeasurement.setSiteSection(SECTION_DEVICES);
		mAppMeasurement.setSubsections(SECTION_DEVICES,
				SECTION_DEVICES_SKY_ID_LOGIN, null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackDeviceInfo() {
		mAppMeasurement.setContentType(SECTION_DEVICE_DETAILS);
		mAppMeasurement.setSiteSection(SECTION_DEVICES);
		mAppMeasurement.setSubsections(SECTION_DEVICES, SECTION_DEVICE_DETAILS,
				null);

		// The headline is the fixed device type "Android", the same on every call.
		mAppMeasurement.setHeadline(DEVICE_TYPE);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackHelpPage() {
		// Help and settings share the content type "section home" and differ only by site section.
		mAppMeasurement.setContentType(SECTION_SECTION_HOME);
		mAppMeasurement.setSiteSection(SECTION_HELP);
		mAppMeasurement.setSubsections(SECTION_HELP, SECTION_SECTION_HOME, null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackSettingsPage() {
		mAppMeasurement.setContentType(SECTION_SECTION_HOME);
		mAppMeasurement.setSiteSection(SECTION_SETTINGS);
		mAppMeasurement.setSubsections(SECTION_SETTINGS, SECTION_SECTION_HOME,
				null);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackSearchQuery(String searchString) {
		mAppMeasurement.setContentType(SECTION_SEARCH_RESULTS);
		mAppMeasurement.setSiteSection(SECTION_SEARCH);
		mAppMeasurement.setSubsections(SECTION_SEARCH, SECTION_SEARCH_RESULTS,
				null);

		// The term fills eVar1 and prop1. Events end as event1,event15 if events was empty before,
		// because setSiteSection has already appended event1.
		mAppMeasurement.setInternalSearchTerm(searchString);
		mAppMeasurement.setSearchType("cloud");
		mAppMeasurement.setEvents(SkyAppMeasurement.EVENT_15_SEARCH);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackError(String methodName) {

		mAppMeasurement.setContentType(SECTION_ERROR);
		// The caller's method name m serves as section and both subsection levels. This gives site
		// section s/m, pageName s/m/error and subsections s/m, s/m/m and s/m/m. setError then
		// appends event3.
		mAppMeasurement.setSiteSection(methodName);
		mAppMeasurement.setSubsections(methodName, methodName, null);

		mAppMeasurement.setError(methodName);

		mAppMeasurement.track();
		trackLogging();
	}

	public void trackError(String category, String method) {

		mAppMeasurement.setContentType(SECTION_ERROR);
		mAppMeasurement.setSiteSection(category);
		// With category c and method m, the subsections are s/c, s/c/error and s/c/error/m, while
		// pageName is s/c/error.
		mAppMeasurement.setSubsections(category, SECTION_ERROR, method);

		mAppMeasurement.setError(method);

		mAppMeasurement.track();
		trackLogging();
	}

	/*-----------------------------------------------------
	 *                       Link tracking
	 * ---------------------------------------------------
	 */
	public void trackCompassLink() {
		// Link hits set no content type or sections. event6 is appended after whatever events
		// already holds.
		mAppMeasurement.setEvents(SkyAppMeasurement.EVENT_6_LINK);
		trackLinkLogging("compass click");
	}

	public void trackHotspotUpdate() {
		mAppMeasurement.setEvents(SkyAppMeasurement.EVENT_6_LINK);
		trackLinkLogging("hotspot update");
	}

	public void trackRemoveDevice() {
		mAppMeasurement.setEvents(SkyAppMeasurement.EVENT_6_LINK);
		trackLinkLogging("remove device");
	}

	public void trackAddDevice() {
		mAppMeasurement.setEvents(SkyAppMeasurement.EVENT_6_LINK);
		trackLinkLogging("add device");
	}

	/*-----------------------------------------------------
	 *                       Helper Methods
	 * ---------------------------------------------------
	 */
	/**
	 * Need to use stack in order to get the name of method
	 */
	private void trackLogging() {
		// The index counts frames from the top of the stack, so adding another call between a
		// track method and this one would make the log report a different method.
		L.i(TAG,
				"Calling method -"
						+ Thread.currentThread().getStackTrace()[3]
								.getMethodName());
	}

	private void trackLinkLogging(String linkName) {
		// The link name is stored in eVar7 and prop15 and also passed to trackLink. The string
		// trackLink returns is only logged.
		mAppMeasurement.setLinkName(linkName);
		String result = mAppMeasurement
				.trackLink(null, "o",
						linkName);

		L.i(TAG, result);
	}

}
