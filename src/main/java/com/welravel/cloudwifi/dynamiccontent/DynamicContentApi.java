/*
 * Builds the address of the dynamic content JSON document by joining a base URL with a fixed path.
 * The base URL lives in one static field shared by the enum's constant, and setApiVerToProduction
 * switches it between live and stage. The cloudwifi.server system property overrides it when set.
 */
package com.welravel.cloudwifi.dynamiccontent;

import com.welravel.cloudwifi.util.L;

public enum DynamicContentApi {

	LATEST_CONTENT;

	private static final String BASE_URL_STAGE = "https://stage.content-host.example/apifake";
	private static final String BASE_URL_FAKE = "http://203.0.113.10/apifake";
	private static final String BASE_URL_LIVE = "https://assets.content-host.example/content";

	private static final boolean USE_FAKE_SERVER = false;
	/**
	 * Starts on the live base and changes only through setApiVerToProduction, which affects every
	 * later getUrl call.
	 */
	private static String currentBaseUrl = BASE_URL_LIVE;

	private static final String GET_LATEST_CONTENT = "/DynamicContent/phone.json";

	public String getUrl() {
		// The system property wins whenever it is set; otherwise the live base is followed by
		// /DynamicContent/phone.json.
		return new StringBuilder().append(System.getProperty("cloudwifi.server", currentBaseUrl))
				.append(GET_LATEST_CONTENT).toString();
	}

	public static final void setApiVerToProduction(boolean bIsProduction) {
		L.e("DynamicContentApi", "Setting API to %s",
				bIsProduction ? "PRODUCTION" : "STAGE");
		if (bIsProduction) {
			currentBaseUrl = BASE_URL_LIVE;
		} else {
			currentBaseUrl = BASE_URL_STAGE;
		}
	}

}
