/*
 * Lists nearby hotspots and opens a details dialog when a row is tapped. onCreateView creates the
 * presenter and the adapter that reads from it. The presenter is registered on the bus only
 * between onResume and onPause, so HotspotListEvents posted while the fragment is paused do not
 * reach it.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseFragment;

public class HotspotListFragment extends BaseFragment implements HotspotListView {

    private ListView hotspotsListView;
    private HotspotListAdapter listAdapter;
    private HotspotListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotspots_list_layout, container, false);
        hotspotsListView = (ListView) view.findViewById(R.id.hotspots_listview);
        // The ListView shows this image in place of the list while the adapter count is zero.
        hotspotsListView.setEmptyView(view.findViewById(R.id.no_hotspots_image));
        presenter = new HotspotListPresenter(this);
        listAdapter = new HotspotListAdapter(getActivity(), presenter);
        this.hotspotsListView.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(presenter);
    }

    @Override
    public final void showHotspotDetails(long venueId) {
        // Shown through the child fragment manager under a fixed tag.
        HotspotDetailsFragment
                .newInstance(venueId)
                .show(getChildFragmentManager(), "hotspotDetailsDialog");
    }

    @Override
    public final void onHotspotsChanged() {
        listAdapter.notifyDataSetChanged();
    }
}
