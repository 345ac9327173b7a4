package com.welravel.cloudwifi.util;

import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.Devices;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Devices are matched by MAC address only; two devices with equal addresses count as the same.
 */
public class DeviceUtils {

    /**
     * This method is to check if given device is already exists in Existing
     * devices list. <br/>
     * <br/>
     * Device is considered exists if Mac Address matches one of the existing
     * devices
     * 
     * @param newDevice
     * @param existingDevices
     * @return true if exists, false otherwise.
     */
    public static boolean containsDevice(Devices existingDevices, Device newDevice) {
        boolean returnValue = false;
        int indexOfDevice = getDeviceIndex(existingDevices, newDevice);
        if (indexOfDevice > -1) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * This method is to return index of a particular device if already exist in
     * Existing device list. <br/>
     * <br/>
     * Device is considered exists if Macaddress matches one of the existing
     * devices
     * 
     * @param newDevice
     * @param existingDevices
     * @return Index of device in the existing devices list
     */
    public static int getDeviceIndex(Devices existingDevices, Device newDevice) {
        // A null list, null inner list or null device all give -1, so containsDevice then returns
        // false.
        if (existingDevices == null || existingDevices.getDevices() == null || newDevice == null) {
            return -1;
        } else {
            List<Device> devices = existingDevices.getDevices();
            int size = devices.size();
            for (int index = 0; index < size; index++) {
                Device existingDevice = devices.get(index);
                // Null entries are skipped, and StringUtils.equals treats two null MAC addresses
                // as equal, so a new device with no address matches an existing one with no
                // address.
                if (existingDevice != null
                        && StringUtils.equals(existingDevice.getMacAddress(), newDevice.getMacAddress())) {
                    // The first match wins when there are duplicates.
                    return index;
                }
            }
            return -1;
        }
    }
}
