/*
 * Balloon shown over a tapped hotspot marker, bound to a HotspotItem and created by
 * HotspotCursorOverlay.createBalloonOverlayView.
 */
package com.welravel.cloudwifi.ui.map;

import android.content.Context;
import android.widget.ImageView;

import com.welravel.cloudwifi.util.L;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

public class HotspotBalloonView extends BalloonOverlayView<HotspotItem>{

	private static final String TAG = "HotspotBalloonView";
	private ImageView venueTypeImage;
	
	public HotspotBalloonView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
		
		L.e(TAG, "venueTypeImage = " + venueTypeImage);
	}
	
	@Override
	public void setData(HotspotItem item) {
		// Delegates to the base balloon, which fills its views from the item and adds nothing.
		super.setData(item);
	}
}
