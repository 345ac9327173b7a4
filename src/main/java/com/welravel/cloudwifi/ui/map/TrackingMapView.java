/*
 * MapView that reports its changes to registered MapListener objects. On each computeScroll it
 * builds a MapViewRegion from the current center and spans, and calls onMapMoved only when that
 * region differs from the last one reported. Every touch event is handed to each listener before
 * the map itself handles it. Listeners are kept in a HashSet, so they are held once each and
 * called in no set order.
 */
package com.welravel.cloudwifi.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welravel.cloudwifi.util.L;
import com.google.android.maps.MapView;

import java.util.HashSet;
import java.util.Set;

/**
 * MapView which notifies its listeners of changes to its state.
 * 
 */
public class TrackingMapView extends MapView {

	private static final String TAG = "TrackingMapView";

	public interface MapListener {
		void onMapMoved(MapViewRegion newRegion);
		void onTapOnMap(MotionEvent ev);
	}

	/**
	 * Starts as null, and equals with null is false, so the first computeScroll always notifies
	 * the listeners.
	 */
	private MapViewRegion previousRegion;
	private Set<MapListener> listeners;

	public TrackingMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		listeners = new HashSet<MapListener>();
	}

	public TrackingMapView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		listeners = new HashSet<MapListener>();
	}

	public TrackingMapView(Context context, String apiKey) {
		super(context, apiKey);
		listeners = new HashSet<MapListener>();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Skipped in the layout editor, where the map has no real center or spans.
		if (!isInEditMode()) {
			MapViewRegion currentRegion = new MapViewRegion(getMapCenter(),
															getLatitudeSpan(),
															getLongitudeSpan());
			
			// Compares center and spans, so both panning and zooming count as a move, while
			// repeated scroll passes over an unchanged view stay silent.
			if (!currentRegion.equals(previousRegion)) {
				previousRegion = currentRegion;
				for (MapListener listener : listeners) {
					listener.onMapMoved(currentRegion);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    boolean touched = false;
	    try {
	        for (MapListener listener : this.listeners) {
	            // Called for every event, including down, move and up, not only for taps.
	            listener.onTapOnMap(event);
	        }
	        touched = super.onTouchEvent(event);
	    } catch (ArrayIndexOutOfBoundsException e) {
	        L.e(TAG, "bad index");
	    }
		return touched;
	}

	public void requestMapUpdates(MapListener listener) {
		// Adding a listener that is already registered has no effect, because the set ignores
		// duplicates.
		listeners.add(listener);
	}

	public void removeUpdates(MapListener listener) {
		listeners.remove(listener);
	}

}
