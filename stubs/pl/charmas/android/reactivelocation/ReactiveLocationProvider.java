// Stand-in for the reactive location library's ReactiveLocationProvider (not served): the three calls the
// app makes, done with Android's own LocationManager and android.location.Geocoder, each as an rx.Observable.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Emits the newest last known fix of the enabled providers, or null if there is none, then completes.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                try {
                    Location best = null;
                    for (String provider : locationManager().getProviders(true)) {
                        Location location = locationManager().getLastKnownLocation(provider);
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    }
                    // When no provider has a fix, this stub emits null. The library reads the
                    // fused provider through Google Play services and, in that case, completes
                    // without emitting anything.
                    subscriber.onNext(best);
                    subscriber.onCompleted();
                } catch (SecurityException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Emits fixes from the best enabled provider for the request's priority, up to its number of updates;
     * unsubscribing stops the updates. With no enabled provider it completes at once.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
                String provider = locationManager().getBestProvider(criteria, true);
                if (provider == null) {
                    subscriber.onCompleted();
                    return;
                }
                final LocationListener listener = new LocationListener() {
                    int count;

                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                        if (++count >= request.getNumUpdates()) {
                            locationManager().removeUpdates(this);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                try {
                    // Only the request's priority, interval and number of updates are used here.
                    // The library hands the whole LocationRequest to the fused provider, so its
                    // fastest interval, smallest displacement and expiration have no effect in
                    // this stub.
                    locationManager().requestLocationUpdates(provider, request.getInterval(), 0, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        locationManager().removeUpdates(listener);
                    }
                }));
            }
        });
    }

    /**
     * Emits the addresses found for the text inside the bounds, at most maxResults, then completes.
     */
    public Observable<List<Address>> getGeocodeObservable(final String text, final int maxResults, final LatLngBounds bounds) {
        return Observable.create(new Observable.OnSubscribe<List<Address>>() {
            @Override
            public void call(Subscriber<? super List<Address>> subscriber) {
                try {
                    subscriber.onNext(new Geocoder(context).getFromLocationName(text, maxResults,
                            bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
