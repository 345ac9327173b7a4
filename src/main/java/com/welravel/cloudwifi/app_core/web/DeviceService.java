/*
 * Declares the device operations, each taking an access token and returning an RxJava Observable.
 * They cover an eligibility check, registering a device, deleting or renaming one identified by
 * MAC address, and listing devices. Results and failures arrive through the Observable, not as
 * return values.
 */
package com.welravel.cloudwifi.app_core.web;

import rx.Observable;

import com.welravel.cloudwifi.app_core.model.DeleteDeviceResponse;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Devices;
import com.welravel.cloudwifi.app_core.model.EligibilityCheck;
import com.welravel.cloudwifi.app_core.model.RegisterDevice;
import com.welravel.cloudwifi.app_core.model.RenameDeviceResponse;

public interface DeviceService {
    Observable<EligibilityCheck> checkEligibility(String accessToken);

    Observable<Device> registerDevice(String accessToken, RegisterDevice device);

    Observable<DeleteDeviceResponse> deleteDevice(String accessToken, String macAddress);

    Observable<RenameDeviceResponse> renameDevice(String accessToken, String macAddress, String friendlyName);

    Observable<Devices> getDevices(String accessToken);
}
