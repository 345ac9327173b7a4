/*
 * Holds the launch news metadata read from the dynamic content JSON, as a plain bean that Jackson
 * fills through its setters. Every value, including the version and both dates, is kept as an
 * unparsed string, so any comparison or date parsing happens outside this class.
 */
package com.welravel.cloudwifi.dynamiccontent;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so fields the server adds later do not break the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynamicContentResponse {

	/**
	 * Jackson binds each JSON key through the matching setter name; a key missing from the JSON
	 * leaves its field null.
	 */
	private String launchNewsDownloadFormat;

	private String launchNewsLatestVersion;

	private String launchNewsLatestDate;

	private String launchNewsExpiryDate;
	
	private String launchNewsLatestContentUrl;

	public String getLaunchNewsDownloadFormat() {
		return launchNewsDownloadFormat;
	}

	public void setLaunchNewsDownloadFormat(String launchNewsDownloadFormat) {
		this.launchNewsDownloadFormat = launchNewsDownloadFormat;
	}

	public String getLaunchNewsLatestVersion() {
		return launchNewsLatestVersion;
	}

	public void setLaunchNewsLatestVersion(String launchNewsLatestVersion) {
		this.launchNewsLatestVersion = launchNewsLatestVersion;
	}

	public String getLaunchNewsLatestDate() {
		return launchNewsLatestDate;
	}

	public void setLaunchNewsLatestDate(String launchNewsLatestDate) {
		this.launchNewsLatestDate = launchNewsLatestDate;
	}

	public String getLaunchNewsExpiryDate() {
		return launchNewsExpiryDate;
	}

	public void setLaunchNewsExpiryDate(String launchNewsExpiryDate) {
		this.launchNewsExpiryDate = launchNewsExpiryDate;
	}

	public String getLaunchNewsLatestContentUrl() {
		return launchNewsLatestContentUrl;
	}

	public void setLaunchNewsLatestContentUrl(String launchNewsLatestContentUrl) {
		this.launchNewsLatestContentUrl = launchNewsLatestContentUrl;
	}

	
}
