/*
 * Immutable row data for the devices list: a title and three Android resource ids, all fixed at
 * construction.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

/**
 * One row of the devices list: title, icon, arrow and background drawables.
 */
public class DeviceListItem {

    private final String title;
    private final int icon;
    private final int arrowIcon;
    private final int background;

    /**
     * The three int arguments are all resource ids, so they must be passed in the order icon,
     * arrow, background.
     */
    public DeviceListItem(String title, int icon, int arrowIcon, int background) {
        this.title = title;
        this.icon = icon;
        this.arrowIcon = arrowIcon;
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public int getBackground() {
        return background;
    }
}
