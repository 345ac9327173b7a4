/*
 * Caches a row's child views and the row itself, so a recycled row can be rebound without
 * searching its view tree again.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class HotspotViewHolder {
    ImageView icon;
    TextView venue;
    TextView address;
    TextView distance;
    View row;
}
