/*
 * Keeps the list screen's rows sorted nearest first. Otto delivers each HotspotListEvent to
 * mapMovedEvent. It maps every hotspot to a row measured from the event's location, sorts the rows
 * and tells the view to refresh. The adapter reads the rows through getCount and getItem.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.events.HotspotListEvent;
import com.welravel.cloudwifi.location.DistanceCalculator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HotspotListPresenter {
    private List<HotspotListItem> items = new ArrayList<>();
    private HotspotListView view;
    private HotspotItemMapper mapper;

    public HotspotListPresenter(HotspotListView view) {
        this.view = view;
        this.mapper = new HotspotItemMapper(new DistanceCalculator());
    }

    public final int getCount() {
        return items.size();
    }

    public final HotspotListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The position indexes the current sorted list, as the adapter binds it.
     */
    public final void onItemClicked(int position) {
        // Show a view for the hotspot, using the Venue ID
        final HotspotListItem hotspotListItem = items.get(position);
        view.showHotspotDetails(hotspotListItem.getVenueId());
    }

    @Subscribe
    public final void mapMovedEvent(HotspotListEvent event) {
        // An event with no hotspots is ignored, so the previous rows stay on screen.
        if (!event.getHotspots().isEmpty()) {
            mapper.setLocation(event.getLocation().latitude, event.getLocation().longitude);
            items.clear();
            for (Hotspot hotspot : event.getHotspots()) {
                items.add(mapper.toListItem(hotspot));
            }
            // Ascending by raw miles, so a row at 0.4 comes before one at 1.7.
            Collections.sort(items, new Comparator<HotspotListItem>() {
                @Override
                public int compare(HotspotListItem lhs, HotspotListItem rhs) {
                    return Double.compare(lhs.getDistance(), rhs.getDistance());
                }
            });
            view.onHotspotsChanged();
        }
    }
}
