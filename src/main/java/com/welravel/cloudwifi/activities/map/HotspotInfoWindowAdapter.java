/*
 * Supplies the pop-up window for a hotspot marker on the map. One balloon layout is inflated on
 * first use and reused for every marker, and its title and snippet text are replaced each time.
 * The title shows only the hotspot-name part of the marker title.
 */
package com.welravel.cloudwifi.activities.map;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravel.cloudwifi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class HotspotInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
   private View balloonView;
   private final LayoutInflater inflater;
   private TextView titleView;
   private TextView snippetView;

   public HotspotInfoWindowAdapter(Context context) {
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public final View getInfoContents(Marker marker) {
      Log.d("HotspotInfoWindowAdpter", "getInfoContents()");
      // The Maps API calls getInfoContents only when getInfoWindow returns null, and getInfoWindow
      // here always returns the balloon, so this null is never used.
      return null;
   }

   @Override
   public final View getInfoWindow(Marker marker) {
      Log.d("HotspotInfoWindowAdpter", "getInfoWindow()");
      if(this.balloonView == null) {
         this.balloonView = this.inflater.inflate(R.layout.balloon_overlay, null);
         this.titleView = (TextView)this.balloonView.findViewById(R.id.balloon_item_title);
         this.snippetView = (TextView)this.balloonView.findViewById(R.id.balloon_item_snippet);
      }

      // Marker titles have the form "name|venueId", and splitting on the escaped pipe keeps the
      // name: "Cafe|42" shows "Cafe". A title with no pipe is shown whole.
      String title = marker.getTitle().split("\\|")[0];
      String snippet = marker.getSnippet();
      this.titleView.setText(title);
      this.snippetView.setText(snippet);
      return this.balloonView;
   }
}
