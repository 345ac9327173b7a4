/* Stand-in for android-mapviewballoons (com.readystatesoftware.mapviewballoons, not served here): the balloon is a plain child view of the MapView. */
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mapView;
    private BalloonOverlayView<Item> balloonView;
    private int balloonBottomOffset;
    private int focusedIndex;
    private Item focusedItem;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setBalloonBottomOffset(int offset) {
        balloonBottomOffset = offset;
    }

    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    protected BalloonOverlayView<Item> createBalloonOverlayView() {
        return new BalloonOverlayView<Item>(mapView.getContext(), balloonBottomOffset);
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    @Override
    protected boolean onTap(int index) {
        focusedIndex = index;
        focusedItem = createItem(index);
        setLastFocusedIndex(index);
        if (balloonView == null) {
            balloonView = createBalloonOverlayView();
            balloonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalloonTap(focusedIndex, focusedItem);
                }
            });
            // Unlike the library, which pins the balloon to the tapped item's GeoPoint and centres
            // the map there, this stub adds the view once with plain wrap-content params, so it
            // never moves with the item or the map.
            mapView.addView(balloonView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT));
        }
        balloonView.setData(focusedItem);
        balloonView.setVisibility(View.VISIBLE);
        return true;
    }

    public void hideBalloon() {
        if (balloonView != null) balloonView.setVisibility(View.GONE);
    }

    public boolean isBallonVisible() {
        return balloonView != null && balloonView.getVisibility() == View.VISIBLE;
    }
}
