/*
 * Map overlay that turns the rows of a hotspot cursor into HotspotItem markers and shows a balloon
 * when one is tapped. setHotspotCursor rebuilds the items list and calls populate, after which the
 * base overlay reads markers back through size and createItem. Marker taps and balloon taps are
 * passed to the one registered BalloonTapListener. highlightHotspot finds a marker by venue id,
 * focuses it and taps it in code.
 */
package com.welravel.cloudwifi.ui.map;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.welravel.cloudwifi.hotspots.HotspotSearchResult;
import com.welravel.cloudwifi.hotspots.HotspotSearchResultFactory;
import com.welravel.cloudwifi.util.L;
import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * BalloonItemizedOverlay for showing hotspots on the map.
 * 
 */
public class HotspotCursorOverlay extends BalloonItemizedOverlay<HotspotItem> {
	
	private static final String TAG = "HotspotCursorOverlay";
	
    /**
     * Builds one HotspotSearchResult from the row the cursor is currently on.
     */
    private HotspotSearchResultFactory hotspotFactory = new HotspotSearchResultFactory();
    /**
     * Backing list for size and createItem; replaced in place by setHotspotCursor and searched by
     * highlightHotspot, both holding its lock.
     */
    private List<HotspotItem> items = new ArrayList<HotspotItem>();
    private BalloonTapListener<HotspotItem> listener;

    /**
     * interface for notifying listeners of the balloon tap event
     * 
     * @param <Item>
     *            type of the overlay item
     */
    public static interface BalloonTapListener<Item> {
        /**
         * callback for when the balloon is tapped on
         * 
         * @param item
         *            item tapped
         * @return true if action was taken by this listener
         */
        public boolean onBalloonTap(Item item);
        
        /**
         * Called from onTap with true before the base class handles a marker tap, including taps
         * made by highlightHotspot.
         */
        public void onUserTapOnHotspot(boolean onMarkerTapped);
    }
    
    public HotspotCursorOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenterBottom(defaultMarker), mapView);
        // Populates with the empty list so the overlay starts with zero markers until a cursor is
        // set.
        populate();
    }

    public void setHotspotCursor(Cursor cursor) {
        synchronized (items) {
            // A null cursor leaves the list empty, which removes all markers. The cursor is read
            // from row 0 to count-1 and is left on its last row; it is not closed here.
            items.clear();
            if (cursor != null) {
                int count = cursor.getCount();
                HotspotSearchResult hotspot;
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    hotspot = hotspotFactory.fromCursor(cursor);
					items.add(new HotspotItem(hotspot));
                }
            }
        }
        // Resets focus before populate, because an index from the old list may point at a
        // different hotspot, or past the end, in the new one.
        setLastFocusedIndex(-1);
        populate();
    }

    
    public void setListener(BalloonTapListener<HotspotItem> listener) {
        this.listener = listener;
    }
    
    @Override
    protected boolean onTap(int index) {
    	if (listener != null) {
    		listener.onUserTapOnHotspot(true);
    	}
    	return super.onTap(index);
    }
    
    public void highlightHotspot(long hotspotId) {
        int target = -1;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                // The first match wins. If ids 7, 9 and 7 are at indexes 0, 1 and 2, highlighting
                // 7 selects index 0.
                if (hotspotId == items.get(i).getVenueId()) {
                    target = i;
                    break;
                }
            }
            if (target != -1) {
                setFocus(items.get(target));
                // Goes through onTap, so the listener receives onUserTapOnHotspot(true) even
                // though no user tapped.
                onTap(target);
            } else {
                L.w(TAG, "couldn't find hotspot id(%d) to highlight", hotspotId);
            }
        }
    }

    public void hideHighlightedHotspot() {
        hideBalloon();
    }
    @Override
    protected BalloonOverlayView<HotspotItem> createBalloonOverlayView() {
        return new HotspotBalloonView(getMapView().getContext(), getBalloonBottomOffset());
    }

    @Override
    protected boolean onBalloonTap(int index, HotspotItem item) {
        // With no listener, the tap is reported as not handled.
        return listener != null ? listener.onBalloonTap(item) : false;
    }

    @Override
    protected HotspotItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }
    
}
