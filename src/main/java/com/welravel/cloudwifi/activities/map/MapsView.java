/*
 * Operations that MapsPresenter uses to move the camera, manage hotspot markers and the too-many
 * notice, and switch between map and list.
 */
package com.welravel.cloudwifi.activities.map;

import com.welravel.cloudwifi.app_core.model.Hotspot;

public interface MapsView {
   void moveCamera(double latitude, double longitude);

   void addHotspotMarker(Hotspot hotspot);

   void centerOnHotspot(Hotspot hotspot);

   void clearMap();

   void hideTooManyHotspots();

   void showHotspotList();

   void showMap();
}
