/*
 * Shows Wi-Fi hotspots on a Google map and in a list, switches between the two with a ViewFlipper,
 * and serves as the MapsView for MapsPresenter. onCreate builds the presenter and the buttons and
 * requests the map asynchronously. Once onMapReady has placed the camera, each camera change sends
 * the visible bounds to the presenter, which either clears the map or adds markers through the
 * methods here. Each marker added is reported back to the presenter, which keeps the list for
 * pruning and duplicate checks. The presenter receives bus events only while the activity is
 * resumed.
 */
package com.welravel.cloudwifi.activities.map;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;
import com.welravel.cloudwifi.activities.map.hotspots.HotspotDetailsFragment;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.util.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public class MapsActivity extends BaseActivity implements MapsView, GoogleMap.OnCameraChangeListener, OnMapReadyCallback {
   private static final String LOG_TAG = "MapsActivity";
   /**
    * The center of these bounds is the first camera target in onMapReady, shown before any last
    * known location is applied.
    */
   private LatLngBounds ukBounds = new LatLngBounds(new LatLng(49.79150902688423D, -10.46612173318863D), new LatLng(58.568753639652066D, 2.738102227449417D));
   private ViewFlipper flipper;
   private BitmapDescriptor hotspotIcon;
   private Button listButton;
   private Button mapButton;
   private SupportMapFragment mapFragment;
   /**
    * Assigned in onMapReady rather than onCreate, because the map arrives asynchronously.
    */
   GoogleMap map;
   MapsPresenter presenter;
   private pl.charmas.android.reactivelocation.ReactiveLocationProvider locationProvider;
   /**
    * Read from resources in onCreate. The presenter shows markers only at this zoom or closer, and
    * the last known location is shown at this zoom so markers can appear right away.
    */
   int zoomThreshold;
   private TextView tooManyHotspotsText;

   @Override
   public final void moveCamera(double latitude, double longitude) {
      this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
   }

   @Override
   public final void addHotspotMarker(Hotspot hotspot) {
      // The title packs the name and venue id as "name|venueId". The info window shows only the
      // name, and both the presenter and the info-window click handler parse the id back out.
      MarkerOptions options = (new MarkerOptions()).position(new LatLng(hotspot.getLatitude(), hotspot.getLongitude())).icon(this.hotspotIcon).title(hotspot.getName() + "|" + hotspot.getVenueId()).snippet(AppUtils.getShortAddress(hotspot.getAddress()));
      Marker marker = this.map.addMarker(options);
      // Registering the marker with the presenter lets later camera moves remove it once it leaves
      // the view, and stops its hotspot from being added a second time.
      this.presenter.addMarker(marker);
   }

   @Override
   public final void centerOnHotspot(Hotspot hotspot) {
      this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(hotspot.getLatitude(), hotspot.getLongitude())));
   }

   @Override
   public final void clearMap() {
      // Clearing removes every marker and also shows the too-many-hotspots notice. The presenter
      // calls this both when the map is zoomed out and when the view holds more than 50 hotspots.
      this.map.clear();
      this.tooManyHotspotsText.setVisibility(View.VISIBLE);
   }

   @Override
   public final void hideTooManyHotspots() {
      this.tooManyHotspotsText.setVisibility(View.GONE);
   }

   @Override
   public final void showHotspotList() {
      this.listButton.setVisibility(View.GONE);
      this.mapButton.setVisibility(View.VISIBLE);
      // Child 1 of the flipper is the list and child 0 is the map, and only one of the two toggle
      // buttons is visible at a time.
      this.flipper.setDisplayedChild(1);
   }

   @Override
   public final void showMap() {
      this.mapButton.setVisibility(View.GONE);
      this.listButton.setVisibility(View.VISIBLE);
      this.flipper.setDisplayedChild(0);
   }

   @Override
   public void onBackPressed() {
      // When the list is showing, back returns to the map through the presenter instead of leaving
      // the activity.
      if(this.flipper.getDisplayedChild() == 1) {
         this.presenter.showMapView();
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onCameraChange(CameraPosition cameraPosition) {
      // Argument order matters. The presenter receives the east and west longitudes, then the south
      // and north latitudes, and its marker check depends on that order.
      VisibleRegion visibleRegion = this.map.getProjection().getVisibleRegion();
      double south = visibleRegion.latLngBounds.southwest.latitude;
      double north = visibleRegion.latLngBounds.northeast.latitude;
      double east = visibleRegion.latLngBounds.northeast.longitude;
      double west = visibleRegion.latLngBounds.southwest.longitude;
      Log.d(LOG_TAG, "SW corner: " + south + ":" + west);
      Log.d(LOG_TAG, "NE corner: " + north + ":" + east);
      // The center of the region is passed on so the presenter can attach it to the hotspot list
      // event.
      double lat = visibleRegion.latLngBounds.getCenter().latitude;
      double lng = visibleRegion.latLngBounds.getCenter().longitude;
      this.presenter.loadHotspots(cameraPosition.zoom, east, west, south, north, lat, lng);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d(LOG_TAG, "onCreate()");
      this.setContentView(R.layout.activity_maps);
      this.zoomThreshold = this.getResources().getInteger(R.integer.zoom_threshold);
      this.hotspotIcon = BitmapDescriptorFactory.fromResource(R.drawable.hotspot_pin);
      this.listButton = (Button)this.findViewById(R.id.hotspot_list_button);
      this.mapButton = (Button)this.findViewById(R.id.hotspot_map_button);
      this.mapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.map);
      // getMapAsync calls onMapReady later, so map cannot be used before that callback runs.
      this.mapFragment.getMapAsync(this);
      this.flipper = (ViewFlipper)this.findViewById(R.id.hotspots_view_flipper);
      this.tooManyHotspotsText = (TextView)this.findViewById(R.id.too_many_hotspots_textview);
      this.locationProvider = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(this);
      this.presenter = new MapsPresenter(this, this.getDataStore(), this.getBus(), this.zoomThreshold);
      this.listButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            MapsActivity.this.presenter.showHotspotList();
         }
      });
      this.mapButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            MapsActivity.this.presenter.showMapView();
         }
      });
   }

   @Override
   public void onMapReady(final GoogleMap googleMap) {
      Log.d(LOG_TAG, "onMapReady()");
      map = googleMap;
      map.setMyLocationEnabled(true);
      // Top padding of 50 pixels moves the map's controls and its camera center downward.
      map.setPadding(0, 50, 0, 0);
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.ukBounds.getCenter(), 6.0F));
      // A null last known location leaves the starting view in place. Any other location moves the
      // camera there at zoomThreshold.
      this.locationProvider.getLastKnownLocation().subscribe(new rx.functions.Action1() {
         @Override
         public final void call(Object location) {
            Location l = (Location)location;
            Log.d(LOG_TAG, "is location null: " + (l == null));
            if(l == null) {
               return;
            }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), MapsActivity.this.zoomThreshold));
         }
      });
      googleMap.setOnCameraChangeListener(this);
      googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
         @Override
         public final boolean onMarkerClick(Marker marker) {
            Log.d(LOG_TAG, "marker clicked");
            // Returning false keeps the map's default behavior for a marker tap, which opens the
            // info window.
            return false;
         }
      });
      googleMap.setInfoWindowAdapter(new HotspotInfoWindowAdapter(this));
      googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
         @Override
         public final void onInfoWindowClick(Marker marker) {
            Log.d("MapsActivityPresenter", "looking for: " + marker.getId());
            // The marker title holds "name|venueId"
            HotspotDetailsFragment.newInstance(AppUtils.getVenueId(marker.getTitle()).longValue())
                  .show(MapsActivity.this.getSupportFragmentManager(), "hotspotDetailsDialog");
         }
      });
   }

   @Override
   protected void onPause() {
      super.onPause();
      Log.d(LOG_TAG, "onPause()");
      // The presenter is registered on the bus only between onResume and onPause, so its @Subscribe
      // handlers get no events while the activity is paused.
      this.getBus().unregister(this.presenter);
   }

   @Override
   protected void onResume() {
      super.onResume();
      Log.d(LOG_TAG, "onResume()");
      // This call pairs with the unregister in onPause, so the presenter is never registered on
      // the bus twice.
      this.getBus().register(this.presenter);
   }
}
