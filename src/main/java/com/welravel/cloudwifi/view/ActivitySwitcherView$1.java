package com.welravel.cloudwifi.view;

import android.content.Intent;
import android.view.View;

import com.welravel.cloudwifi.activities.map.MapsActivity;

/**
 * Opens the map screen. A new activity starts on every tap, including when the map tab is already
 * the active one.
 */
final class ActivitySwitcherView$1 implements View.OnClickListener {
    private ActivitySwitcherView switcher;

    ActivitySwitcherView$1(ActivitySwitcherView switcher) {
        this.switcher = switcher;
    }

    @Override
    public final void onClick(View view) {
        // The context is the one passed to the switcher's constructor, so it must be able to start
        // activities.
        Intent intent = new Intent(this.switcher.context, MapsActivity.class);
        this.switcher.context.startActivity(intent);
    }
}
