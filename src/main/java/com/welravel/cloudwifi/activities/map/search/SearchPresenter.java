/*
 * Runs a geocoder lookup for the search text and routes the outcome. Progress is shown before the
 * call and hidden in both callbacks, then the number of results picks the next step.
 */
package com.welravel.cloudwifi.activities.map.search;

import android.location.Address;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.events.Coordinates;
import com.welravel.cloudwifi.location.GeocodeCallback;
import com.welravel.cloudwifi.location.Geocoder;

import java.util.List;

public final class SearchPresenter {
	final SearchView view;
	private final Geocoder geocoder;
	final com.squareup.otto.Bus bus;

	public SearchPresenter(SearchView view, Geocoder geocoder, com.squareup.otto.Bus bus) {
		this.view = view;
		this.geocoder = geocoder;
		this.bus = bus;
	}

	public final void search(String query) {
		view.showProgress(R.string.search_loading);
		geocoder.geocode(query, new GeocodeCallback() {
			@Override
			public void onResults(List<Address> results) {
				view.hideProgress();
				// Example: one match posts its Coordinates on the bus at once; three matches go to
				// the view as a list to pick from; none is treated as an error.
				switch (results.size()) {
					case 0:
						view.showError();
						break;

					case 1:
						Address address = results.get(0);
						bus.post(new Coordinates(address.getLatitude(), address.getLongitude()));
						break;

					default:
						view.showResults(results);
						break;
				}
			}

			@Override
			public void onError() {
				view.hideProgress();
				view.showError();
			}
		});
	}
}
