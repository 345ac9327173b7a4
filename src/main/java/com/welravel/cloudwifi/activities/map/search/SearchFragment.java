/*
 * Lets the user type an address and look it up. onCreateView wires the text box and cancel button,
 * and builds a SearchPresenter with a Geocoder and the event bus. Pressing Enter hands the box
 * text to the presenter. The presenter then calls back the progress methods and either showResults
 * or showError. When there are several matches, showResults opens an AddressListDialogFragment as
 * a child dialog so the user can pick one.
 */
package com.welravel.cloudwifi.activities.map.search;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseFragment;
import com.welravel.cloudwifi.activities.map.search.addresslist.AddressListDialogFragment;
import com.welravel.cloudwifi.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView {
	SearchPresenter presenter;

	EditText addressBox;
	private Button cancelButton;

	@Override
	public final void showResults(List<Address> addresses) {
		// Copied into an ArrayList because newInstance stores the list with
		// putParcelableArrayList, which needs that type.
		AddressListDialogFragment.newInstance(new ArrayList<>(addresses))
				.show(getChildFragmentManager(), "searchListDialogFragment");
	}

	@Override
    public final void showError() {
		Toast.makeText(getActivity(), R.string.search_error_message, Toast.LENGTH_LONG).show();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment_layout, container, false);
		this.addressBox = (EditText) view.findViewById(R.id.hotspot_map_edit_box);
		this.cancelButton = (Button) view.findViewById(R.id.hotspot_cancel_button);
		// Rebuilt each time the view is created. The key listener below reads this field, so it
		// must be set before that listener can fire.
		this.presenter = new SearchPresenter(this, new Geocoder(getActivity()), getBus());
		this.addressBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down half of Enter searches, so one press starts one lookup.
				// Returning true consumes it, and other keys fall through to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						presenter.search(addressBox.getText().toString());
						result = true;
					}
				}
				return result;
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressBox.setText("");
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addressBox.getWindowToken(), 0);
			}
		});
		return view;
	}
}
