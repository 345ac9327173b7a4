/* Stand-in for Google Maps Android API v2 (not served here): draws nothing, keeps camera and markers. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        deliverMap();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // A second call before the view exists replaces the first callback. There is also no
        // main-thread check, which the Maps API requires.
        this.callback = callback;
        deliverMap();
    }

    private void deliverMap() {
        if (map == null || callback == null) return;
        final OnMapReadyCallback ready = callback;
        final GoogleMap readyMap = map;
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.onMapReady(readyMap);
            }
        });
    }
}
