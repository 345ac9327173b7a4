package com.welravel.cloudwifi.events;

/**
 * Bus event: ask to register this device.
 */
public class DeviceRegisteredEvent {
}
