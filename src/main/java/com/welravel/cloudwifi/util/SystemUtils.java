package com.welravel.cloudwifi.util;

import org.apache.commons.lang3.StringUtils;

public class SystemUtils {

    private static final String TAG = "SystemUtils";

    public static boolean isRunningInEmulator() {
        return false;
    }

    public static String parseStringForCookieValue(String header, String cookie) {

        String result = null;

        // The contains check, case aside, is only a quick filter; names are then matched exactly
        // apart from case, after trimming spaces.
        if (header != null && StringUtils.containsIgnoreCase(header, cookie)) {
            String[] cookies = header.split(";");

            for (int i = 0; i < cookies.length; i++) {
                // Split at the first "=" only, so a value may hold "="; a bare name has an empty
                // value.
                String[] pair = cookies[i].trim().split("=", 2);
                if (cookie.equalsIgnoreCase(pair[0])) {
                    result = pair.length > 1 ? pair[1] : "";
                    break;
                }
            }
        }

        return result;

    }
}
