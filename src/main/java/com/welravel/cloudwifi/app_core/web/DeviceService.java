package com.welravel.cloudwifi.app_core.web;

import c.a_2;

import com.welravel.cloudwifi.app_core.model.DeleteDeviceResponse;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Devices;
import com.welravel.cloudwifi.app_core.model.EligibilityCheck;
import com.welravel.cloudwifi.app_core.model.RegisterDevice;
import com.welravel.cloudwifi.app_core.model.RenameDeviceResponse;

/**
 * Every method takes the raw access token; the implementation adds the Bearer scheme itself.
 */
public interface DeviceService {
    a_2<EligibilityCheck> checkEligibility(String accessToken);

    a_2<Device> registerDevice(String accessToken, RegisterDevice device);

    /**
     * Delete and rename identify the device by MAC address alone.
     */
    a_2<DeleteDeviceResponse> deleteDevice(String accessToken, String macAddress);

    a_2<RenameDeviceResponse> renameDevice(String accessToken, String macAddress, String friendlyName);

    a_2<Devices> getDevices(String accessToken);
}
