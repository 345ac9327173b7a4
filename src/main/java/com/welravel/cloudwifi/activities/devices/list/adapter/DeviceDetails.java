/*
 * Immutable value for the device info screen: one icon resource id and five strings, all fixed at
 * construction and read through getters.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

/**
 * What the device info screen shows of a device; the device id is its MAC address.
 */
public class DeviceDetails {

    /**
     * This holds an Android resource id, not an image.
     */
    private final int iconResource;
    private final String name;
    private final String deviceType;
    /**
     * The date is kept as the text it was given; nothing here parses or formats it.
     */
    private final String dateRegistered;
    private final String accountId;
    private final String deviceId;

    /**
     * Five of the six arguments are strings, so swapping two of them still compiles.
     */
    public DeviceDetails(int iconResource, String name, String deviceType, String dateRegistered, String accountId, String deviceId) {
        this.iconResource = iconResource;
        this.name = name;
        this.deviceType = deviceType;
        this.dateRegistered = dateRegistered;
        this.accountId = accountId;
        this.deviceId = deviceId;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getName() {
        return name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDateRegistered() {
        return dateRegistered;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
