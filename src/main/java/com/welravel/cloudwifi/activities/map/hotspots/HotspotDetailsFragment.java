/*
 * Shows one hotspot's details in a frameless dialog and turns presenter commands into widget
 * updates and outgoing intents. A caller builds it through newInstance, which stores the venue id
 * in the arguments. onCreateView inflates the layout, binds the title, the category and three
 * buttons, and builds a presenter from the application's data store and the bus. It then asks the
 * presenter to load that id and wires each button to a presenter handler. The presenter answers
 * through the HotspotDetailsView methods here: it fills in text, dials, starts navigation, shows
 * an error or closes the dialog.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseDialogFragment;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public final class HotspotDetailsFragment extends BaseDialogFragment implements HotspotDetailsView {

    /**
     * Created anew on every onCreateView; each button listener calls whichever instance is stored
     * here.
     */
    HotspotDetailsPresenter presenter;
    private Button callButton;
    private Button searchButton;
    private Button directionsButton;
    private TextView titleView;
    private TextView categoryView;

    public static HotspotDetailsFragment newInstance(long venueId) {
        final HotspotDetailsFragment hotspotFragment = new HotspotDetailsFragment();
        Bundle arguments = new Bundle();
        // The "hotspot_id" key must match the one read in onCreateView.
        arguments.putLong("hotspot_id", venueId);
        hotspotFragment.setArguments(arguments);
        return hotspotFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog frame and draws the content with the Holo light theme.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.hotspots_details, null);

        titleView = (TextView) view.findViewById(R.id.hotspot_title);
        categoryView = (TextView) view.findViewById(R.id.hotspot_category_name);
        callButton = (Button) view.findViewById(R.id.call_button);
        searchButton = (Button) view.findViewById(R.id.hotspots_details_search_button);
        directionsButton = (Button) view.findViewById(R.id.get_direction);
        // Every view field must be bound before this presenter loads, because load calls back into
        // the show methods at once.
        presenter = new HotspotDetailsPresenter(
                this,
                ((CloudWifiApplication) getActivity().getApplication()).getDataStore(),
                this.getBus());

        // If no id was stored, getLong returns 0 and the presenter looks up venue 0.
        presenter.load(this.getArguments().getLong("hotspot_id"));

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCallClicked();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("HtsptDetailsDFragment", "hotspotAddressButton()");
                presenter.onSearchClicked();
            }
        });

        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDirectionsClicked();
            }
        });

        return view;
    }

    @Override
    public final void showCategoryIcon(int iconRes) {
        categoryView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    @Override
    public final void dialNumber(PhoneNumber phoneNumber) {
        // E.164 gives digits with a leading plus, such as "+14155550100".
        final String e164 = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        // Set as an already-encoded opaque part, so the plus sign stays literal in the tel: URI.
        final Uri parse = new Uri.Builder().scheme("tel").encodedOpaquePart(e164).build();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL, parse);
        startActivity(intent);
    }

    @Override
    public final void navigateTo(String latitude, String longitude) {
        // A google.navigation URI asks for turn-by-turn directions to the given coordinates.
        final Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
        final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limited to the Google Maps app; if no activity can handle it, startActivity throws
        // ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    @Override
    public final void showError() {
        Toast.makeText(getActivity(), R.string.api_generic_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showCategory(String s) {
        this.categoryView.setText(s);
    }

    @Override
    public final void showTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public final void close() {
        // Also called from onCreateView for a venue not in the cache, before the dialog holds the view.
        this.setShowsDialog(false);
        this.dismiss();
    }

    @Override
    public final void showCallButtonText(String text) {
        // Only this method makes the call button visible, and the presenter calls it only when it
        // has a number to display.
        this.callButton.setVisibility(View.VISIBLE);
        this.callButton.setText(text);
    }

    @Override
    public final void showSearchButtonText(String text) {
        this.searchButton.setText(text);
    }
}
