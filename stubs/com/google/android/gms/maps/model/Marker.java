/* Stand-in for Google Maps Android API v2 (not served here): draws nothing, keeps camera and markers. */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final View view;

    public Marker(String id, MarkerOptions options, View view) {
        this.id = id;
        this.options = options;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void remove() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
