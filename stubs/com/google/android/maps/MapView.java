/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state.
 * Spans follow from centre, zoom and size (web mercator, world 256px wide at zoom 1). A state or size change
 * calls computeScroll, as drawing a frame would; a tap (touch up) is offered to the overlays, last first. An overlay
 * added to getOverlays() learns its map, where an ItemizedOverlay shows its items as child views.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>() {
        @Override
        public boolean add(Overlay overlay) {
            overlay.addedTo(MapView.this);
            return super.add(overlay);
        }
    };
    private final MapController controller = new MapController(this);
    private boolean builtInZoomControls;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            computeScroll();
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, String apiKey) {
        super(context);
    }

    void changed() {
        invalidate();
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changed();
    }

    int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private double world() {
        return 256 * Math.pow(2, zoom - 1);
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getLongitudeSpan() {
        return (int) Math.min(360e6, width() * 360e6 / world());
    }

    public int getLatitudeSpan() {
        double sin = Math.sin(Math.toRadians(center.getLatitudeE6() / 1e6));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double half = height() / 2.0 / world();
        return (int) Math.round((latitude(y - half) - latitude(y + half)) * 1e6);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /**
     * Only records the flag; no zoom controls appear, unlike the real MapView.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any lift counts as a tap, even after a drag, and the map never pans; the real view pans
        // on drag.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint point = new GeoPoint(
                    center.getLatitudeE6() - (int) ((event.getY() - height() / 2.0) * getLatitudeSpan() / height()),
                    center.getLongitudeE6() + (int) ((event.getX() - width() / 2.0) * getLongitudeSpan() / width()));
            for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(point, this); i--);
        }
        return true;
    }
}
