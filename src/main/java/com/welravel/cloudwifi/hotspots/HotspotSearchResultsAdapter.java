/*
 * Shows hotspot search results in a list, reading rows from a cursor until a caller asks for a
 * distance sort. getView inflates or reuses a row view and fills it from getItem, which turns the
 * cursor row into a HotspotSearchResult through the factory. sortForNearestHotspotsTo materializes
 * every row, computes its distance and stores a sorted list; after that, getCount, getItem and
 * getItemId read that list instead of the cursor. Nothing in the class clears the list, so a
 * sorted adapter keeps its order and distances.
 */
package com.welravel.cloudwifi.hotspots;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.util.DistanceFormatter;
import com.welravel.cloudwifi.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotspotSearchResultsAdapter extends CursorAdapter {

    
    private static final String TAG = "HotspotSearchResultsAdapter";
    
    private HotspotSearchResultFactory hotspotFactory = new HotspotSearchResultFactory();

    protected final LayoutInflater layoutInflater;

    protected DistanceFormatter distanceFormatter = new DistanceFormatter();

    /**
     * Null until sortForNearestHotspotsTo runs; once set, it replaces the cursor as the data
     * source.
     */
    private List<HotspotSearchResult> sortedResults;

    private int rowIdColumn;
    
    public HotspotSearchResultsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sortedResults != null ? sortedResults.size() : super.getCount();
    }

    @Override
    public HotspotSearchResult getItem(int position) {
        // Unsorted, each call builds a new object from the cursor, so a distance set on one call's
        // item is not seen by the next call.
        if (sortedResults != null) return sortedResults.get(position);
        // Null when the position lies outside the cursor; getView turns that into an
        // IllegalStateException.
        if (!getCursor().moveToPosition(position)) return null;
        return hotspotFactory.fromCursor(getCursor());
    }

    @Override
    public long getItemId(int position) {
        long venueId;
        if (sortedResults != null) {
            venueId = sortedResults.get(position).getVenueId();
        } else {
            getCursor().moveToPosition(position);
            venueId = getCursor().getLong(rowIdColumn);
        }
        return venueId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View hotspotResultView;
        // Reuses a recycled row view when the list offers one, otherwise inflates the row layout
        // without attaching it to the parent.
        if (convertView == null) hotspotResultView =
                layoutInflater.inflate(R.layout.hotspot_result, parent, false);
                else hotspotResultView = convertView;
                final HotspotSearchResult hotspotResult = getItem(position);
                if (hotspotResult == null) throw new IllegalStateException("couldn't move get item at position " + position);
                final TextView titleView = (TextView) hotspotResultView.findViewById(R.id.hotspot_result_venu);
                titleView.setText(hotspotResult.getName());
                final TextView subtitleView = (TextView) hotspotResultView.findViewById(R.id.hotspot_result_address);
                subtitleView.setText(hotspotResult.getShortAddress());
                final ImageView categoryImageView = (ImageView) hotspotResultView.findViewById(R.id.hotspot_result_category_image);
                categoryImageView.setImageResource(hotspotResult.getVenueCategoryType().getImageResourceId());
                final TextView distanceView = (TextView) hotspotResultView.findViewById(R.id.hotspot_result_distance);
                // A distance is shown only when it is finite, which requires a sort against a
                // location and a hotspot that has one; otherwise the view is removed from the
                // layout.
                if (hotspotResult.getDistanceFromCentreInMetres() < Float.POSITIVE_INFINITY) {
                    distanceView.setVisibility(View.VISIBLE);
                    distanceView.setText(distanceFormatter.formatDistance(hotspotResult.getDistanceFromCentreInMetres()));
                } else {
                    distanceView.setVisibility(View.GONE);
                }
                return hotspotResultView;
    }

    /**
     * Ascending distance, so hotspots without a location (infinite distance) end up last.
     */
    static final Comparator<HotspotSearchResult> DISTANCE_COMPARATOR =
        new Comparator<HotspotSearchResult>() {

        @Override public int compare(HotspotSearchResult item1, HotspotSearchResult item2) {
            // Two unknown (infinite) distances compare equal.
            return Float.compare(item1.getDistanceFromCentreInMetres(), item2.getDistanceFromCentreInMetres());
        }

    };

    public void sortForNearestHotspotsTo(Location location) {
        // Runs once; later calls, even with a different location, keep the existing order.
        if (!isSorted()) {
            List<HotspotSearchResult> resultsToBeSorted = new ArrayList<HotspotSearchResult>();
            // getCount and getItem still read the cursor here, because sortedResults is assigned
            // only after the loop.
            for (int i = 0; i < getCount(); i++) {
                HotspotSearchResult item = getItem(i);
                item.setDistanceFromLocation(location);
                resultsToBeSorted.add(item);
            }
            // Collections.sort is stable, so equal distances keep cursor order.
            Collections.sort(resultsToBeSorted, DISTANCE_COMPARATOR);
            sortedResults = resultsToBeSorted;
        }
    }

    public boolean isSorted() {
        return sortedResults != null;
    }

    /**
     * Package-private hooks for swapping the row factory and the distance formatter.
     */
    void setHotspotFactory(HotspotSearchResultFactory hotspotResultFactory) {
        this.hotspotFactory = hotspotResultFactory;
    }

    void setDistanceFormatter(DistanceFormatter distanceFormatter) {
        this.distanceFormatter = distanceFormatter;
    }

    /**
     * getView builds rows itself, so these CursorAdapter hooks only log.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        L.d(TAG, "bindView");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        L.d(TAG, "newView");
        return null;
    }
}
