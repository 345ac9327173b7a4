/*
 * Callbacks SettingsPresenter uses to update the settings screen. The status values are string
 * resource ids.
 */
package com.welravel.cloudwifi.activities.settings;

public interface SettingsView {
	void showStatus(int text);

	void showSignedIn(String skyid);

	void showSignedOut();

	void showSignInFailed();

	void showNotEligible();

	void showHotspotUpdateResult(int result);

	void showLoading();

	void showGenericError();
}
