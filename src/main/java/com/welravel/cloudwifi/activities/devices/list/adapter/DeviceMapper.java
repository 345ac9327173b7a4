/*
 * Turns Device objects into what the list and details screens display. The icon is chosen from
 * state and device type; the arrow and background depend on suspension. parseDevice reads a Device
 * from JSON with Jackson and builds DeviceDetails with the registration date reformatted. Parse
 * failures are printed and give null rather than throwing.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Device.STATE;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DeviceMapper {

    private static int iconFor(final Device device) {
        int icon;

        // The suspended state takes precedence over the device type.
        if (device.getState() == STATE.SUSPENDED) {
            icon = R.drawable.device_error;
        } else {
            // getDeviceType must not be null, since switching on a null String throws
            // NullPointerException; unlisted types fall to the generic icon.
            switch (device.getDeviceType()) {
                case "iPhone":
                case "Android":
                case "Android Smartphone":
                case "Windows Phone 7":
                case "BlackBerry":
                case "Other Phone":
                    icon = R.drawable.device_phone;
                    break;
                case "Tablet":
                    icon = R.drawable.device_tablet;
                    break;
                case "Laptop":
                    icon = R.drawable.device_laptop;
                    break;
                default:
                    icon = R.drawable.device_other;
                    break;
            }
        }

        return icon;
    }

    private static String formatDate(String date) {
        // The pattern quotes T and Z as literals, so the trailing Z is not read as a zone; the
        // text is parsed in the device's default time zone instead.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getDefault());

        String formattedDate = null;

        try {
            Date d = formatter.parse(date);

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

            // The output is day/month/year with two-digit day and month.
            formattedDate = format.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stays null when the text does not match the pattern.
        return formattedDate;
    }

    public DeviceDetails parseDevice(String json) {
        DeviceDetails details = null;

        try {
            ObjectMapper mapper = new ObjectMapper();

            Device device = mapper.readValue(json, com.welravel.cloudwifi.app_core.model.Device.class);

            details = new DeviceDetails(
                    iconFor(device),
                    device.getFriendlyName(),
                    device.getDeviceType(),
                    formatDate(device.getDateRegistered()),
                    device.getRegisteredBy(),
                    device.getMacAddress()
            );

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the JSON cannot be read into a Device.
        return details;
    }

    public DeviceListItem toListItem(Device device) {
            // A suspended device gets the disabled arrow and the suspended selector as its
            // background; any other state gets the normal ones.
            return new DeviceListItem(
                    device.getFriendlyName(),
                    iconFor(device),
                    device.getState() == STATE.SUSPENDED
                    ? R.drawable.arrow_disabled
                    : R.drawable.arrow_normal,
                    device.getState() == STATE.SUSPENDED
                    ? R.drawable.devices_list_entry_suspended_selector
                    : R.drawable.devices_list_entry_default_selector
            );
    }
}
