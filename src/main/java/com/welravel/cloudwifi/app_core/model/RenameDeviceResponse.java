/*
 * Immutable result holding one friendlyName string, set only through its constructor.
 */
package com.welravel.cloudwifi.app_core.model;

public class RenameDeviceResponse {

    final String friendlyName;

    public RenameDeviceResponse(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
