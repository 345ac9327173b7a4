/*
 * Shows a bar of four tab buttons inflated from menu_layout, highlights the one named by the
 * view's XML attribute, and makes each button start its screen's activity. The constructor does
 * this in order: it reads the attribute, inflates the layout, looks up the buttons, highlights
 * one, and then attaches the OpenScreen listeners. The listeners start activities through the
 * stored context.
 */
package com.welravel.cloudwifi.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.Styleables;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.help.HelpActivity;
import com.welravel.cloudwifi.activities.map.MapsActivity;
import com.welravel.cloudwifi.activities.settings.SettingsActivity;

public class ActivitySwitcherView extends LinearLayout {

    /**
     * Tab name read from the first attribute of Styleables.activitySwitcher. Only hotspots,
     * devices, help and settings highlight a button; any other name leaves every button
     * unselected.
     */
    private String activeTab;
    Context context;

    private Button hotspotsButton;
    private Button devicesButton;
    private Button helpButton;
    private Button settingsButton;

    public ActivitySwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.activitySwitcher, 0, 0);
        // The attribute must be present. getString returns null when it is missing, and the switch
        // below throws a NullPointerException on a null string.
        activeTab = a.getString(0);

        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // point.
        a.recycle();

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.menu_layout, this, true);

        // The buttons exist only after menu_layout has been inflated into this view, so these
        // lookups must come after the inflate call.
        hotspotsButton = (Button) findViewById(R.id.menu_hotspots_button);
        devicesButton = (Button) findViewById(R.id.menu_devices_button);
        helpButton =  (Button) findViewById(R.id.menu_help_button);
        settingsButton =  (Button) findViewById(R.id.menu_settings_button);

        switch (activeTab) {
            case "hotspots":
                selectButton(hotspotsButton);
                break;
            case "devices":
                selectButton(devicesButton);
                break;
            case "help":
                selectButton(helpButton);
                break;
            case "settings":
                selectButton(settingsButton);
                break;
        }

        hotspotsButton.setOnClickListener(new OpenScreen(this, MapsActivity.class));

        devicesButton.setOnClickListener(new OpenScreen(this, DevicesActivity.class));

        helpButton.setOnClickListener(new OpenScreen(this, HelpActivity.class));

        settingsButton.setOnClickListener(new OpenScreen(this, SettingsActivity.class));

    }

    /**
     * Selected state plus white text marks the active tab. The other buttons keep the look set by
     * the layout.
     */
    private static void selectButton(Button button) {
        button.setSelected(true);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Opens the given screen. A new activity starts on every tap, including when that screen's tab
     * is already the active one.
     */
    private static final class OpenScreen implements View.OnClickListener {
        private ActivitySwitcherView switcher;
        private Class<?> screen;

        OpenScreen(ActivitySwitcherView switcher, Class<?> screen) {
            this.switcher = switcher;
            this.screen = screen;
        }

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(this.switcher.context, screen);
            this.switcher.context.startActivity(intent);
        }
    }
}
