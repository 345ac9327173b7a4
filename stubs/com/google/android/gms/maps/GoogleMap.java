/*
 * Stand-in for Google Maps Android API v2 (not served here): draws nothing, keeps camera and markers.
 * Each marker is an empty child view of the map's view, tagged with the Marker and described by its title: clicking it clicks the marker,
 * which moves the camera there and shows the adapter's info window as a child view; clicking that view clicks the
 * info window; a removed marker takes its info window with it. The visible region follows from camera, padding and view size (web mercator, 256dp world at zoom 0).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cameraChanged = new Runnable() {
        @Override
        public void run() {
            if (cameraListener != null) cameraListener.onCameraChange(camera);
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private int markerCount;
    private View infoWindow;
    private Marker infoWindowMarker;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private OnInfoWindowClickListener infoWindowListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (infoWindow != null && child != infoWindow && child.getTag() == infoWindowMarker) {
                    GoogleMap.this.view.removeView(infoWindow);
                    infoWindow = null;
                }
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        handler.removeCallbacks(cameraChanged);
        handler.post(cameraChanged);
    }

    public Marker addMarker(MarkerOptions options) {
        View markerView = new View(view.getContext());
        final Marker marker = new Marker("m" + markerCount++, options, markerView);
        markerView.setTag(marker);
        markerView.setContentDescription(marker.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerListener != null && markerListener.onMarkerClick(marker)) return;
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                showInfoWindow(marker);
            }
        });
        view.addView(markerView, 0, 0);
        return marker;
    }

    private void showInfoWindow(final Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // The Maps API wraps getInfoContents in its default window frame; this stub adds that view
        // bare.
        if (infoWindow == null && infoWindowAdapter != null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        // The fallback window shows only the title, while the Maps API's default window also shows
        // the snippet.
        if (infoWindow == null) {
            infoWindow = new TextView(view.getContext());
            ((TextView) infoWindow).setText(marker.getTitle());
        }
        if (infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
            }
        });
        view.addView(infoWindow);
    }

    public void clear() {
        infoWindow = null;
        view.removeAllViews();
    }

    /**
     * Derived from camera, padding and view size, or from the screen size while the view is
     * unmeasured, rather than from a rendered map.
     */
    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = (view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels) - paddingLeft - paddingRight;
        int height = (view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels) - paddingTop - paddingBottom;
        double world = 256 * metrics.density * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new Projection(new VisibleRegion(new LatLngBounds(
                toLatLng(x - width / 2.0, y + height / 2.0, world), toLatLng(x + width / 2.0, y - height / 2.0, world))));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    /**
     * Only stores the flag here. No location layer is drawn and no permission is checked, whereas
     * the Maps API throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
