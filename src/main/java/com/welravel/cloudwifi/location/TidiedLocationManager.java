/*
 * Wraps the platform LocationManager so that several listeners share one registration on the
 * network and GPS providers. Listeners receive only fixes that the comparator ranks better than
 * the current one. startUpdates registers this object with each provider present,
 * onLocationChanged filters fixes and fans them out, and stopUpdates removes the registration. The
 * list of started providers is guarded by a lock on the wrapped LocationManager. currentLocation
 * holds the best fix so far and is shared by the filter and getBestLastKnownLocation, while status
 * and provider callbacks pass through unfiltered.
 */
package com.welravel.cloudwifi.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TidiedLocationManager implements LocationListener {
    private static final String TAG = "TidiedLocationManager";

    static final long NETWORK_UPDATE_FREQ_MS = 1000 * 60; // 1 minute
    static final float NETWORK_UPDATE_DISTANCE_M = 100; // 100 m
    static final long GPS_UPDATE_FREQ_MS = 1000 * 20; // 20 seconds
    static final float GPS_UPDATE_DISTANCE_M = 50; // 50 m
    /**
     * Fixes at least this old are dropped when picking a last known location, and in the emulator
     * they are restamped with the current time.
     */
    static final long OLDEST_LOCATION_FIX_ALLOWED_MS = 1000 * 60 * 10; // 10 minutes

    private final LocationManager locationManager;
    /**
     * Empty means not registered; the list is read and changed under the locationManager lock.
     */
    private List<String> startedProviders = new ArrayList<String>();
    /**
     * The copy-on-write set ignores duplicate listeners and lets listeners be added or removed
     * while callbacks iterate over it.
     */
    private final Set<LocationListener> listeners = new CopyOnWriteArraySet<LocationListener>();
    private Location currentLocation = null;
    private BetterLocationComparator locationComparator = BetterLocationComparator.INSTANCE;

    void setLocationComparator(BetterLocationComparator locationComparator) {
        this.locationComparator = locationComparator;
    }

    public TidiedLocationManager(Context context) {
        this((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    TidiedLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Starts updates on both the network and GPS providers.
     *
     * @return whether updates were started by this call.
     */

    public boolean startUpdates() {
        boolean justStartedUpdating = false;
        synchronized (locationManager) {
            // Only a call that finds no started providers registers; later calls return false
            // until stopUpdates empties the list.
            if (startedProviders.isEmpty()) {
                if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_UPDATE_FREQ_MS, NETWORK_UPDATE_DISTANCE_M, this);
                    startedProviders.add(LocationManager.NETWORK_PROVIDER);
                }
                if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_FREQ_MS, GPS_UPDATE_DISTANCE_M, this);
                    startedProviders.add(LocationManager.GPS_PROVIDER);
                }

                // Stays false when neither provider exists on the device.
                justStartedUpdating = !(startedProviders.isEmpty());
            }
        }

        // Seeding runs outside the lock and goes through onLocationChanged, so listeners get the
        // last known fix only if it beats currentLocation.
        if (justStartedUpdating) {
            Location bestLastKnownLocation = getBestLastKnownLocation();
            if (bestLastKnownLocation != null) {
                onLocationChanged(bestLastKnownLocation);
            }
        }

        return justStartedUpdating;
    }

    public void stopUpdates() {
        synchronized (locationManager) {
            if (!startedProviders.isEmpty()) {
                // One removeUpdates call drops this listener from every provider it was registered
                // with.
                locationManager.removeUpdates(this);
                startedProviders.clear();
            }
        }

    }

    /**
     * Locks on locationManager, as start and stop do, so this read is ordered with them.
     */
    public boolean isListeningForLocationUpdates() {
        synchronized (locationManager) {
            return !startedProviders.isEmpty();
        }
    }

    public void requestLocationUpdates(LocationListener locationListener) {
        listeners.add(locationListener);

        boolean justStartedUpdates = startUpdates();
        // When updates were already running, no seeding broadcast happens, so the new listener is
        // handed the best last known fix directly.
        if (!justStartedUpdates) {
            Location bestLastKnownLocation = getBestLastKnownLocation();
            if (bestLastKnownLocation != null) {
                locationListener.onLocationChanged(bestLastKnownLocation);
            }
        }
    }

    public void removeUpdates(LocationListener locationListener) {
        // Removing the last listener leaves the providers registered; stopUpdates has to be called
        // separately.
        listeners.remove(locationListener);
    }

    /**
     * Gets the best most recent location received by either one of the providers.
     *
     * @return the best last known location.
     */
    public Location getBestLastKnownLocation() {
        // Starts from currentLocation if it is fresh. A null best makes the comparator rank any
        // provider fix better, so the first fresh one wins.
        Location bestLastKnownLocation = null;

        if (locationIsNewEnough(currentLocation)) {
            bestLastKnownLocation = currentLocation;
        }

        for (String provider : startedProviders) {
            if (locationManager.isProviderEnabled(provider)) {
                Location lastKnownLocationFromProvider = locationManager.getLastKnownLocation(provider);
                if (locationIsNewEnough(lastKnownLocationFromProvider)) {
                    if (locationIsBetter(lastKnownLocationFromProvider, bestLastKnownLocation)) {
                        bestLastKnownLocation = lastKnownLocationFromProvider;
                    }
                }
            }
        }

        return bestLastKnownLocation;
    }

    /**
     * Gets the age of the provided location object in ms.
     *
     * @param location the location whose age is determined.
     * @return the age of the provided location object in ms.
     */
    private long locationAge(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }

    private boolean locationIsNewEnough(Location location) {
        // Example: a fix taken 11 minutes ago has an age of 660000 ms, which is not below 600000,
        // so it is rejected.
        return location != null && locationAge(location) < OLDEST_LOCATION_FIX_ALLOWED_MS;
    }

    private boolean locationIsBetter(Location newLocation, Location oldLocation) {
        // A negative compare result means the first argument ranks better.
        return locationComparator.compare(newLocation, oldLocation) < 0;
    }

    public boolean hasEnabledLocationProviders() {
        List<String> providers = locationManager.getProviders(true);
        // && binds tighter than ||, so this is true if either provider is both listed as enabled
        // and reported enabled.
        return providers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || providers.contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            // Null fixes are logged and ignored before they reach the comparator.
            L.d(TAG, "received null location");
            return;
        }

        if (SystemUtils.isRunningInEmulator()) {
            // In the emulator, stamp stale location updates with the current time.
            if (System.currentTimeMillis() - location.getTime() > OLDEST_LOCATION_FIX_ALLOWED_MS) {
                L.d(TAG, "received bogus debug location update: %s", location);
                location.setTime(System.currentTimeMillis());
            }
        }

        // Only a fix ranked better replaces currentLocation and is sent to the listeners; an equal
        // or worse one is dropped without notice.
        if (locationIsBetter(location, currentLocation)) {
            currentLocation = location;

            for (LocationListener listener : listeners)
                listener.onLocationChanged(currentLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationListener listener : listeners)
            listener.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        for (LocationListener listener : listeners)
            listener.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (LocationListener listener : listeners)
            listener.onProviderDisabled(provider);
    }
}
