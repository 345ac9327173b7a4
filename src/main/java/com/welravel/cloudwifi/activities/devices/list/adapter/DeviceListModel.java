/*
 * Backs the device list with a fixed number of rows equal to the device limit in the preferences.
 * Rows up to the device count map to devices through DeviceMapper; rows beyond are "Available"
 * slots. Clicks post bus events: suspended or details for a device row, register for a free row.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Device.STATE;
import com.welravel.cloudwifi.events.DeviceDetailsEvent;
import com.welravel.cloudwifi.events.DeviceRegisteredEvent;
import com.welravel.cloudwifi.events.SuspendedDeviceEvent;

import java.util.List;

public final class DeviceListModel {
    private final List<Device> devices;
    private final DeviceMapper mapper;
    private final AppPreferences limits;
    private final com.squareup.otto.Bus bus;

    public DeviceListModel(List<Device> devices, AppPreferences limits, com.squareup.otto.Bus bus) {
        this.devices = devices;
        this.limits = limits;
        this.bus = bus;
        this.mapper = new DeviceMapper();
    }

    private boolean isValidPosition(int position) {
        // Any position past the last device index counts as a free slot; with an empty list every
        // position is free.
        return position <= devices.size() - 1;
    }

    /**
     * If there are more devices than the limit, rows past the limit are never requested, so those
     * devices do not appear.
     */
    public int getCount() {
        // one row per allowed device; rows past the registered devices are free slots
        return limits.getMaxDevices();
    }

    public DeviceListItem getItem(int position) {
        if (isValidPosition(position)) {
            Device d = devices.get(position);

            return mapper.toListItem(d);
        } else {
            // Example: with a limit of 5 and 3 devices, positions 3 and 4 return this item; the 0
            // arrow icon means no arrow is drawn.
            return new DeviceListItem("Available",
                                      R.drawable.device_available,
                                      0,
                                      R.drawable.devices_list_entry_default_selector
            );
        }
    }

    public void onItemClicked(int position) {
        if (isValidPosition(position)) {
            // A suspended device posts SuspendedDeviceEvent instead of opening its details.
            if (devices.get(position)
                       .getState() == STATE.SUSPENDED) {
                bus.post(new SuspendedDeviceEvent());
            } else {
                bus.post(new DeviceDetailsEvent(devices.get(position)));
            }

        } else {
            bus.post(new DeviceRegisteredEvent());
        }
    }
}
