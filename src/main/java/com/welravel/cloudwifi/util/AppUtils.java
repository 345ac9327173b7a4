package com.welravel.cloudwifi.util;

import com.welravel.cloudwifi.app_core.model.Address;

/**
 * Small text helpers shared by the map and device screens.
 */
public final class AppUtils {

    private static final int MAX_DEVICE_NAME_LENGTH = 32;

    /**
     * The address lines and postal code that are set, joined with ", ", as on a marker or list row.
     */
    public static String getShortAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        // City, county and country are left out. For example, "1 High St", a blank line, null and
        // "AB1" give "1 High St, AB1".
        for (String part : new String[]{address.getAddressLine1(), address.getAddressLine2(), address.getAddressLine3(), address.getPostalCode()}) {
            if (part != null && part.trim().length() > 0) {
                builder.append(builder.length() > 0 ? ", " : "").append(part);
            }
        }
        return builder.toString();
    }

    /**
     * A device name must hold some text and at most MAX_DEVICE_NAME_LENGTH characters.
     */
    public static boolean isValidDeviceName(String name) {
        // Blank names fail. The length counts untrimmed characters, so trailing spaces count
        // toward the 32.
        return name != null && name.trim().length() > 0 && name.length() <= MAX_DEVICE_NAME_LENGTH;
    }

    /**
     * Marker titles are "name|venueId"; returns the venue id after the last "|".
     */
    public static Long getVenueId(String markerTitle) {
        // For example, "Cafe|Bar|42" gives 42. With no "|", the whole title is parsed, and text
        // that is not a number throws NumberFormatException.
        return Long.valueOf(markerTitle.substring(markerTitle.lastIndexOf('|') + 1));
    }
}
