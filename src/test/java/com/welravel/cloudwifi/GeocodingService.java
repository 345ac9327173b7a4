package com.welravel.cloudwifi;

import android.location.Address;
import android.location.Geocoder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host for tests and the start command (registered in robolectric.properties): the geocoding service that Android's
 * Geocoder asks, which Robolectric leaves unanswered. It finds the places of stubs/com/welravel/standin/places.json
 * whose name holds the query (case aside), inside the bounds unless they are all 0, at most maxResults. The framework's
 * other getFromLocationName forms come here.
 */
@Implements(Geocoder.class)
public class GeocodingService {
    /**
     * Read on first use and kept for every later call in the JVM. The path is relative to the
     * working directory.
     */
    private static JsonNode places;

    @Implementation
    protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        // All four bounds at 0 means unbounded, so a box with exactly those corners cannot be
        // asked for.
        boolean bounded = lowerLeftLatitude != 0 || lowerLeftLongitude != 0 || upperRightLatitude != 0 || upperRightLongitude != 0;
        List<Address> found = new ArrayList<>();
        try {
            if (places == null) places = new ObjectMapper().readTree(new File("stubs/com/welravel/standin/places.json"));
        } catch (IOException e) {
            listener.onError(e.toString());
            return;
        }
        for (JsonNode place : places) {
            // A maxResults of 0 gives an empty list. A negative one never stops the scan.
            if (found.size() == maxResults) break;
            String placeName = place.get("name").asText();
            double latitude = place.get("latitude").asDouble(), longitude = place.get("longitude").asDouble();
            // A case-blind substring match, so a blank query matches every place. The bounds
            // include their edges.
            if (!placeName.toLowerCase(Locale.UK).contains(name.trim().toLowerCase(Locale.UK))
                    || bounded && (latitude < lowerLeftLatitude || latitude > upperRightLatitude
                    || longitude < lowerLeftLongitude || longitude > upperRightLongitude)) continue;
            Address address = new Address(Locale.UK);
            address.setFeatureName(placeName);
            // Each place needs name, latitude, longitude, lines and postcode; a missing field
            // throws here.
            for (int i = 0; i < place.get("lines").size(); i++) address.setAddressLine(i, place.get("lines").get(i).asText());
            address.setPostalCode(place.get("postcode").asText());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            found.add(address);
        }
        // Always answers onGeocode, with an empty list when nothing matches. Only a failed read
        // gives onError.
        listener.onGeocode(found);
    }
}
