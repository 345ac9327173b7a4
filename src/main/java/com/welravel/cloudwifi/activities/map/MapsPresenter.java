/*
 * Decides which hotspot markers the map shows for the current view, using the hotspot cache for
 * counts and lookups. On each camera change, loadHotspots clears everything when the map is zoomed
 * out past zoomThreshold or the view holds more than 50 hotspots. Otherwise it drops markers that
 * have left the view, posts the area's hotspot list, and asks the view to add markers for hotspots
 * not yet shown. The markers list is shared state: the view adds to it through addMarker, and
 * loadHotspots prunes it or clears it.
 */
package com.welravel.cloudwifi.activities.map;

import android.util.Log;

import rx.functions.Func1;

import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.events.Coordinates;
import com.welravel.cloudwifi.events.HotspotEvent;
import com.welravel.cloudwifi.events.HotspotListEvent;
import com.welravel.cloudwifi.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapsPresenter {
   final MapsView view;
   final HotspotCache hotspotCache;
   final com.squareup.otto.Bus bus;
   final int zoomThreshold;
   /**
    * Holds the markers currently on the map. The starting capacity matches the limit of 50
    * hotspots in loadHotspots.
    */
   List<Marker> markers = new ArrayList(50);

   public MapsPresenter(MapsView view, HotspotCache hotspotCache, com.squareup.otto.Bus bus, int zoomThreshold) {
      this.view = view;
      this.hotspotCache = hotspotCache;
      this.bus = bus;
      this.zoomThreshold = zoomThreshold;
   }

   public final void showMapView() {
      this.view.showMap();
   }

   public final void loadHotspots(final float zoom, final double east, final double west, final double south, final double north, final double lat, final double lng) {
      this.hotspotCache.countHotspotsNear(east, west, south, north).subscribe(new rx.functions.Action1() {
         @Override
         public final void call(Object o) {
            Long count = (Long)o;
            // Markers load only when zoom is at least zoomThreshold and the count is at most 50.
            // With a threshold of 14, zoom 15 with 50 hotspots loads markers, while zoom 13, or
            // zoom 15 with 51 hotspots, clears the map.
            if(!(zoom < zoomThreshold) && !(count.longValue() > 50L)) {
               view.hideTooManyHotspots();
               Log.d("MapsActivityPresenter", "east: " + east + " west: " + west + " south: " + south + " north: " + north);
               // Keep only the markers still inside the visible region, removing the rest from the map
               rx.Observable.from(markers).filter(new Func1() {
                  @Override
                  public final Object call(Object marker) {
                     Marker m = (Marker)marker;
                     LatLng latLng = m.getPosition();
                     boolean contains;
                     // The bounds checks are strict, so a marker lying exactly on an edge is
                     // removed from the map.
                     if(latLng.longitude < east && latLng.longitude > west && latLng.latitude < north && latLng.latitude > south) {
                        Log.d("MapsActivityPresenter", "marker on map");
                        contains = true;
                     } else {
                        Log.d("MapsActivityPresenter", "removing hotspot");
                        m.remove();
                        contains = false;
                     }

                     return Boolean.valueOf(contains);
                  }
               }).toList().subscribe(new rx.functions.Action1() {
                  @Override
                  public final void call(Object arg0) {
                     List<Marker> markers = (List)arg0;
                     // Replacing the list drops the removed markers, so the duplicate check below
                     // sees only markers still on the map.
                     MapsPresenter.this.markers = markers;
                  }
               });
               hotspotCache.findHotspotsNear(east, west, south, north).flatMap(new Func1() {
                  @Override
                  public final Object call(Object hotspots) {
                     List<Hotspot> h = (List)hotspots;
                     // The list event carries every hotspot in the bounds, including hotspots that
                     // already have markers, plus the center of the view.
                     bus.post(new HotspotListEvent(h, new LatLng(lat, lng)));
                     return rx.Observable.from(h);
                  }
               }).filter(new Func1() {
                  // Skip hotspots that already have a marker
                  @Override
                  public final Object call(Object h) {
                     Hotspot hotspot = (Hotspot)h;

                     for (Marker marker : markers) {
                        // Matches on the venue id parsed from the marker title: a marker titled
                        // "Cafe|42" blocks a hotspot whose venue id is 42.
                        if (AppUtils.getVenueId(marker.getTitle()).equals(hotspot.getVenueId())) {
                           return Boolean.valueOf(false);
                        }
                     }

                     return Boolean.valueOf(true);
                  }
               }).subscribe(new rx.functions.Action1() {
                  @Override
                  public final void call(Object hotspot) {
                     // The view adds the marker and then calls addMarker, so the next load treats
                     // this hotspot as already shown.
                     view.addHotspotMarker((Hotspot)hotspot);
                  }
               });
            } else {
               view.clearMap();
               // Subscribers receive an empty list with no center, so the list empties along with
               // the map.
               bus.post(new HotspotListEvent(Collections.<Hotspot>emptyList(), null));
               // clearMap has already removed the markers from the map, so only the references are
               // dropped here.
               markers.clear();
            }
         }
      });
   }

   public final void addMarker(Marker marker) {
      Log.d("MapsActivityPresenter", "adding " + AppUtils.getVenueId(marker.getTitle()) + ":" + marker.getId());
      this.markers.add(marker);
   }

   public final void showHotspotList() {
      this.view.showHotspotList();
   }

   @Subscribe
   public final void onMoveMapEvent(Coordinates event) {
      this.view.moveCamera(event.getLatitude(), event.getLongitude());
   }

   @Subscribe
   public final void onSelectHotspotEvent(HotspotEvent event) {
      Log.d("MapsActivityPresenter", "onSelectHotspotEvent()");
      // Switches to the map first so the hotspot being centered is visible when the event comes
      // from the list.
      this.view.showMap();
      this.view.centerOnHotspot(event.getHotspot());
   }
}
