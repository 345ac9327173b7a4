package com.welravel.cloudwifi.events;

/**
 * Bus event: a suspended device was chosen.
 */
public class SuspendedDeviceEvent {
}
