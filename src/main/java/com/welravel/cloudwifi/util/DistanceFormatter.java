/*
 * Formats a distance in metres as a two-decimal string, in miles for exactly the UK and US locales
 * and in kilometres otherwise, using the default locale when none is given.
 */
package com.welravel.cloudwifi.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DistanceFormatter {

    private static final float METERS_TO_MILES = 0.0006213712f;

    private static final Set<Locale> IMPERIAL_LOCALES;

    static {
        Set<Locale> modifiableSet = new HashSet<Locale>();
        modifiableSet.add(Locale.UK);
        modifiableSet.add(Locale.US);
        IMPERIAL_LOCALES = modifiableSet;
    }

    public static boolean usesImperialMeasurements(Locale locale) {
        // Matching is on the whole Locale, so only en_GB and en_US count.
        return IMPERIAL_LOCALES.contains(locale);
    }

    public String formatDistance(Locale locale, float distanceInMetres) {
        // Example: 1609 m gives about 1.00 Mi; 1500 m elsewhere gives 1.50 km.
        return usesImperialMeasurements(locale) ? String.format("%.2f Mi", distanceInMetres * METERS_TO_MILES)
                : String.format("%.2f km", distanceInMetres * 0.001f);
    }

    public String formatDistance(float distanceInMetres) {
        return formatDistance(Locale.getDefault(), distanceInMetres);
    }
}
