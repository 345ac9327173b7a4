/*
 * Contract the search screen implements: progress from ProgressView, plus a match list and an
 * error notice.
 */
package com.welravel.cloudwifi.activities.map.search;

import android.location.Address;

import com.welravel.cloudwifi.activities.ProgressView;

import java.util.List;

public interface SearchView extends ProgressView {
	void showResults(List<Address> addresses);

	void showError();
}
