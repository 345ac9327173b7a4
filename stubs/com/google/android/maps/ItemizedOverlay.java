/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state.
 * On its map, each item is an empty child view below the others, described by its title: clicking it taps the item.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private final List<View> itemViews = new ArrayList<View>();
    private int lastFocusedIndex = -1;
    private MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
        showItems();
    }

    @Override
    void addedTo(MapView mapView) {
        this.mapView = mapView;
        showItems();
    }

    private void showItems() {
        if (mapView == null) return;
        for (View view : itemViews) mapView.removeView(view);
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View view = new View(mapView.getContext());
            view.setContentDescription(items.get(i).getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap(index);
                }
            });
            mapView.addView(view, i, new MapView.LayoutParams(0, 0));
            itemViews.add(view);
        }
    }

    protected void setLastFocusedIndex(int index) {
        lastFocusedIndex = index;
    }

    public void setFocus(Item item) {
        lastFocusedIndex = items.indexOf(item);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            GeoPoint itemPoint = items.get(i).getPoint();
            int x = (int) ((double) (point.getLongitudeE6() - itemPoint.getLongitudeE6()) * mapView.width() / mapView.getLongitudeSpan());
            int y = (int) ((double) (itemPoint.getLatitudeE6() - point.getLatitudeE6()) * mapView.height() / mapView.getLatitudeSpan());
            // The library hit-tests each item's own marker, falling back to the default one,
            // through the map projection. This stub scales the degree offset linearly to pixels
            // and checks it against defaultMarker's bounds only, so a marker never given bounds
            // (for example by boundCenterBottom) matches no tap.
            if (defaultMarker.getBounds().contains(x, y)) return onTap(i);
        }
        return false;
    }
}
