/*
 * Holds the addresses shown in the pick list and their display labels. Both are set together in
 * setAddresses, so index i of one matches index i of the other. Picking a row posts that address's
 * Coordinates on the bus and then closes the view.
 */
package com.welravel.cloudwifi.activities.map.search.addresslist;

import android.location.Address;

import com.welravel.cloudwifi.events.Coordinates;

import java.util.ArrayList;
import java.util.List;

public final class AddressListController {
    private List<Address> addresses = new ArrayList<>();
	private List<String> labels = new ArrayList<>();
	private AddressListView view;
	private com.squareup.otto.Bus bus;

    public AddressListController(AddressListView view, com.squareup.otto.Bus bus) {
		this.view = view;
		this.bus = bus;
	}

    public final int count() {
        return addresses.size();
    }

	/**
	 * Position must be below count(), since labels are indexed in step with addresses.
	 */
	public final String getAddressText(int position) {
		return labels.get(position);
    }

	public final void setAddresses(List<Address> addresses) {

		this.addresses = addresses;
		this.labels = com.welravel.cloudwifi.util.MapUtils.getFormattedAddressList(addresses);
	}

	public final void onAddressSelected(int position) {
		Address selectedAddress = addresses.get(position);
		bus.post(new Coordinates(selectedAddress.getLatitude(), selectedAddress.getLongitude()));
        view.close();
    }
}
