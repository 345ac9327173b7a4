/*
 * Dialog that lists several geocoded addresses for the user to choose from. newInstance puts the
 * list into the fragment arguments. onCreateView reads it back, builds an AddressListController
 * with the bus and hands it to an AddressAdapter. The controller calls close() once a row is
 * chosen.
 */
package com.welravel.cloudwifi.activities.map.search.addresslist;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseDialogFragment;

import java.util.ArrayList;

public final class AddressListDialogFragment extends BaseDialogFragment implements AddressListView {
	private AddressListController controller;
	private AddressAdapter adapter;

    public static AddressListDialogFragment newInstance(ArrayList<Address> addresses) {
		AddressListDialogFragment addressListDialogFragment = new AddressListDialogFragment();
		Bundle args = new Bundle();
		// Kept in the arguments Bundle rather than a field so the list is still there if the
		// fragment is recreated. The key must match the one read in onCreateView.
		args.putParcelableArrayList("address_list", addresses);
		addressListDialogFragment.setArguments(args);
        return addressListDialogFragment;
    }

	@Override
	public final void close() {
        dismiss();
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.SearchListDialog);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hotspots_multi_address_dialog, container);
        ListView listView = (ListView) v.findViewById(R.id.hotspots_multi_address_dialog_item_list);
		controller = new AddressListController(this, getBus());

        Bundle args = getArguments();
        controller.setAddresses(args.getParcelableArrayList("address_list"));
		adapter = new AddressAdapter(getActivity(), controller);
        listView.setAdapter(adapter);
        return v;
    }
}
