/*
 * Keeps the local hotspot cache in step with the hotspot service. syncHotspots may first save
 * hotspots near a given location, then requests the changes since the stored timestamp and sorts
 * each item into a RecordKind group: hotspots are saved to the cache in batches, deleted ids are
 * removed from it in batches, and timestamps are written back to settings. getCurrentSsid returns
 * the service's SSIDs, minus one fixed name, followed by one fixed extra SSID.
 */
package com.welravel.cloudwifi.app_core.repository;

import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.model.SSID;
import com.welravel.cloudwifi.app_core.web.HotspotService;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorGroupBy;
import rx.observables.GroupedObservable;

public final class HotspotRepository {

    private final HotspotService hotspotService;
    final HotspotCache cache;
    final AppPreferences settings;
    /**
     * Batch size for cache writes; buffer gives full batches plus a final smaller one, so 250
     * hotspots are saved as 100, 100 and 50.
     */
    protected int limit = 100;


    public HotspotRepository(HotspotService hotspotService, HotspotCache cache, AppPreferences settings) {
        this.hotspotService = hotspotService;
        this.cache = cache;
        this.settings = settings;
    }

    public Observable<SSID> getCurrentSsid() {
        // concat emits this fixed SSID only after the service's SSIDs complete; if the service
        // Observable fails, it is never emitted.
        Observable<SSID> activeSsid = Observable.just(new SSID("tc-te-22"));

        return Observable.concat(hotspotService.getSsids()
                .filter(new Func1<SSID, Boolean>() {
                    @Override
                    public Boolean call(SSID ssid) {
                        // Drops only exact, case-sensitive name matches; calling equals on the
                        // literal means an SSID with a null name is kept.
                        return !"McDonald".equals(ssid.getName());
                    }
                }), activeSsid);
    }

    public Observable<Integer> syncHotspots(double latitude, double longitude) {

        // Read once before any request, so this sync asks for changes since the value stored
        // before it; new timestamps from the feed replace it afterwards.
        String timestamp = settings.getHotspotUpdateTimestamp();

        // Both coordinates must be nonzero: (51.5, 0.0) skips the nearby request and goes straight
        // to the changes feed.
        if (latitude != 0 && longitude != 0) {
            // This request's result is not part of the returned Observable; a failure leaves the
            // cache as it is.
            hotspotService.getHotspotsNearMe(latitude, longitude)
                    .subscribe(new Action1<List>() {
                        @Override
                        public void call(List hotspots) {
                            cache.saveHotspots(hotspots);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                        }
                    });
        }

        // Items are grouped by type: a String ending in 'Z' is a timestamp, any other String or a
        // Long is a deleted venue id, and every other object is a hotspot. If the feed emits
        // nothing, no group is formed and last() signals an error instead of a value.
        return hotspotService.getHotspotChanges(timestamp).lift(new OperatorGroupBy(
                new Func1<Object, RecordKind>() {
                    @Override
                    public RecordKind call(Object t) {
                        if (t instanceof String) {
                            // strings ending in 'Z' are update timestamps, other strings are deleted venue ids
                            if (((String) t).endsWith("Z")) {
                                return RecordKind.TIMESTAMP;
                            } else {
                                return RecordKind.DELETION_VENUE_ID;
                            }
                        } else if (t instanceof Long) {
                            // deleted venue ids arrive as Long from HotspotServiceImpl
                            return RecordKind.DELETION_VENUE_ID;
                        } else {
                            return RecordKind.HOTSPOT;
                        }
                    }
                })).flatMap(new Func1<GroupedObservable<RecordKind, Object>, Observable<?>>() {
            @Override
            public Observable<?> call(final GroupedObservable<RecordKind, Object> group) {
                if (group.getKey() == RecordKind.HOTSPOT) {
                    // Items of this group are handled in batches of limit (100 by default).
                    group.buffer(limit).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object hotspots) {
                            cache.saveHotspots((List) hotspots);
                        }
                    });
                } else if (group.getKey() == RecordKind.DELETION_VENUE_ID) {
                    group.buffer(limit).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object ids) {
                            // Removes a batch of up to limit ids in one call.
                            cache.removeHotspots((List) ids);
                        }
                    });
                } else if (group.getKey() == RecordKind.TIMESTAMP) {
                    group.subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object timestamp) {
                            // Every timestamp item overwrites the stored value, so the last one
                            // received is what the next sync uses.
                            settings.setHotspotUpdateTimestamp((String) timestamp);
                        }
                    });
                }
                // Emits 1 once per group; last() completes the result once every group has been
                // handled (first() would drop the groups that start later).
                return Observable.just(1);
            }
        }).last();
    }
}
