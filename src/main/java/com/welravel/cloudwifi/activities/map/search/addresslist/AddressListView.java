/*
 * Lets the address list controller dismiss its dialog after a pick.
 */
package com.welravel.cloudwifi.activities.map.search.addresslist;

public interface AddressListView {
	void close();
}
