package com.welravel.cloudwifi.events;

import com.welravel.cloudwifi.app_core.model.Device;

/**
 * Bus event: open the details of a registered device.
 */
public class DeviceDetailsEvent {

    private final Device device;

    /**
     * The device is kept as given. DevicesActivity serialises it to JSON for the details screen.
     */
    public DeviceDetailsEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
