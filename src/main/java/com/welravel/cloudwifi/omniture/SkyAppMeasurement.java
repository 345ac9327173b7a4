package com.welravel.cloudwifi.omniture;

import android.app.Application;

import com.welravel.cloudwifi.util.L;
import com.omniture.AppMeasurement;

/**
 * Maps named app concepts onto the numbered AppMeasurement props, eVars and hierarchies, writing
 * most values to both a prop and an eVar.
 */
public class SkyAppMeasurement extends AppMeasurement {

	private String mSite;

	private static final String DIVIDER = "/";
	private final String TAG = getClass().getSimpleName();

	// Inbuilt constants
	public static final String EVENT_1_DEFAULT = "event1";
	public static final String EVENT_3_ERROR = "event3";
	public static final String EVENT_6_LINK = "event6";
	public static final String EVENT_15_SEARCH = "event15";

	public SkyAppMeasurement(Application currentApplication) {
		super(currentApplication);

		// Hits made without a connection are queued rather than dropped.
		trackOffline = true;
		debugTracking = false;

	}

	public void setVisitorNamespace(String visitorNamespace) {
		this.visitorNamespace = visitorNamespace;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * 
	 * @param section
	 *            - Any additional details of the section appened by Cloud
	 * 
	 * 
	 *            When using this method make sure to call the setContentType
	 *            value before this
	 */
	public void setSiteSection(String section) {
		// mSite is null until setSite runs, which would give a path such as "null/hotspots".
		String siteSection = mSite + DIVIDER + section;
		hier2 = siteSection;

		// Update eVar24
		eVar24 = siteSection;
		channel = siteSection;

		// Without a content type no pageName is built and event1 is not added; only an error is
		// logged.
		if (prop20 == null) {
			L.e(TAG, "Error!!! content-type is not set for " + section);
		} else {
			// Example: site "s", section "hotspots", content "list view" gives "s/hotspots/list
			// view".
			pageName = eVar19 = channel + DIVIDER + prop20;
			setEvents(EVENT_1_DEFAULT);
		}
	}

	public void setServer(String trackingServer) {
		this.trackingServer = trackingServer;
	}

	public void setHeadline(String name) {
		eVar13 = name;
		prop3 = name;

	}

	public void setOSVersion(String OSVer) {
		prop10 = OSVer;
	}

	public void setAppVersion(String appVersion) {
		prop11 = appVersion;
	}

	public void setSearchType(String searchType) {
		prop12 = searchType;
	}

	public void setSkyId(String skyId) {
		eVar39 = skyId;
		prop39 = skyId;
	}

	public void setInternalSearchTerm(String searchTerm) {
		eVar1 = searchTerm;
		prop1 = searchTerm;
	}

	/**
	 * 
	 * @param contentType
	 *            - Should be something like an error, a page that the user
	 *            requested etc
	 */
	public void setContentType(String contentType) {
		eVar20 = contentType;
		prop20 = contentType;
	}

	/**
	 * Sets the site name, which also serves as the root of the section and
	 * subsection paths.
	 * 
	 * @param siteName
	 */
	public void setSite(String siteName) {
		prop23 = siteName;
		eVar14 = siteName;

		mSite = siteName;
	}

	public void setBrowsingMethod(String browsingMethod) {
		prop24 = browsingMethod;
	}

	private void setSubSection1(String subSection1) {
		eVar26 = subSection1;
		prop25 = subSection1;

	}

	private void setSubSection2(String subSection2) {
		eVar29 = subSection2;
		prop27 = subSection2;
	}

	private void setSubSection3(String subSection3) {
		eVar30 = subSection3;
		hier1 = subSection3;
		prop31 = subSection3;
	}

	/*
	 * Sub section 1: Top level site sub-section
	 * 
	 * Subsection 2: Second level site sub-section
	 * 
	 * Subsection 3: Third level site sub-section
	 */
	public void setSubsections(String subSection1, String subSection2,
			String subSection3) {

		// A null first level leaves all three subsection values unchanged from before.
		if (subSection1 != null) {
			// subsection 1
			String subSections = mSite + DIVIDER + subSection1;
			setSubSection1(subSections);

			if (subSection2 != null) {
				// subsection 2
				subSections = subSections + DIVIDER + subSection2;
				setSubSection2(subSections);

				if (subSection3 != null) {
					// subsection 3
					subSections = subSections + DIVIDER + subSection3;
					setSubSection3(subSections);
				} else {
					// Missing deeper levels copy the deepest given path, so all three levels are
					// always filled, e.g. "s/settings/eula" for levels 2 and 3.
					setSubSection3(subSections);
				}
			} else {
				setSubSection2(subSections);
				setSubSection3(subSections);
			}

		}
	}

	public void setMobileDeviceManufacturer(String manufacturer) {
		eVar74 = manufacturer;
		prop75 = manufacturer;
	}

	public void setEvents(String event) {
		// Appends with a comma instead of replacing, e.g. "event1" then "event3" gives
		// "event1,event3"; repeated calls can add duplicates.
		StringBuffer buffer = new StringBuffer(events == null ? "" : events);
		if (buffer.length() > 0)
			buffer.append(",");
		buffer.append(event);
		events = buffer.toString();
	}

	public void setLinkName(String linkName) {
		eVar7 = linkName;
		prop15 = linkName;
	}

	public void setError(String errorName) {
		prop2 = errorName;
		eVar2 = errorName;

		setEvents(EVENT_3_ERROR);
	}

}
