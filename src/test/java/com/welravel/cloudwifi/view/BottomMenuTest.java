/*
 * Checks from the help screen that each of the four bottom menu buttons starts its own screen, and
 * that only the current tab's button is selected.
 */
package com.welravel.cloudwifi.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.help.HelpActivity;
import com.welravel.cloudwifi.activities.map.MapsActivity;
import com.welravel.cloudwifi.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {

    @Test
    public void buttonsOpenTheirScreensAndTheCurrentTabIsSelected() {
        Activity activity = Robolectric.setupActivity(HelpActivity.class);
        // buttons and screens pair by index. The help button, at index 2, is the only one expected
        // to be selected.
        int[] buttons = {R.id.menu_hotspots_button, R.id.menu_devices_button, R.id.menu_help_button, R.id.menu_settings_button};
        Class<?>[] screens = {MapsActivity.class, DevicesActivity.class, HelpActivity.class, SettingsActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(buttons[i] == R.id.menu_help_button, activity.findViewById(buttons[i]).isSelected());
            // Each click's intent is taken from the queue at once, so the next pass sees only its
            // own button's start.
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
