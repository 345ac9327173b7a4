/*
 * Implements the hotspot cache over the SQLite table, using the runtime DAO taken from
 * DatabaseHelper. The bounding-box reads return lazy Rx Observables that run their query on each
 * subscription. One streams converted Hotspot rows and collects them into a list, and the other
 * emits a single count. The three batch writes (save, delete by object, remove by id) each run
 * inside one transaction on the helper's writable database. Lookup by venue id runs synchronously
 * on the calling thread.
 */
package com.welravel.cloudwifi.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.data.model.HotspotData;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import rx.Subscriber;

import java.sql.SQLException;
import java.util.List;

public final class HotspotDataManager implements HotspotCache {

    private final DatabaseHelper databaseHelper;
    /**
     * Fetched once in the constructor from the helper's cache and used by every query and write
     * here.
     */
    final RuntimeExceptionDao<HotspotData, Long> hotspotDao;

    public HotspotDataManager(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
        this.hotspotDao = this.databaseHelper.getHotspotDataDao();
    }

    @Override
    public final rx.Observable<List<Hotspot>> findHotspotsNear(final double east, final double west, final double south, final double north) {
        // Bounds are logged under the tag "DatabaseManagerImpl" before any query runs.
        Log.d("DatabaseManagerImpl", "east: " + east);
        Log.d("DatabaseManagerImpl", "west: " + west);
        Log.d("DatabaseManagerImpl", "south: " + south);
        Log.d("DatabaseManagerImpl", "north: " + north);

        // The query runs on subscription, not on the call; .toList() is applied to this result but not
        // to countHotspotsNear.
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe passes an Object, so it is cast to the Subscriber that
                // receives the rows.
                Subscriber subscriber = (Subscriber) o;

                QueryBuilder<HotspotData, Long> queryBuilder = hotspotDao.queryBuilder();

                // SQL BETWEEN includes both ends, so south 51.0 and north 52.0 match latitudes
                // 51.0 and 52.0; if south exceeds north, or west exceeds east, no row matches.
                try {
                    // Latitude is bounded by south/north and longitude by west/east;
                    // countHotspotsNear uses the same pairing, so both match the same rows.
                    queryBuilder.where()
                            .between("latitude", south, north)
                            .and()
                            .between("longitude", west, east);

                    // A failure while preparing is caught by the outer catch and reaches the
                    // subscriber as onError.
                    PreparedQuery<HotspotData> preparedQuery = queryBuilder.prepare();

                    //this resource needs to be closed.
                    CloseableWrappedIterable<HotspotData> iterable = hotspotDao.getWrappedIterable(preparedQuery);

                    try {
                        // Rows are converted and emitted one at a time as the cursor advances, not
                        // loaded into memory first.
                        for (HotspotData hotspotData : iterable) {
                            subscriber.onNext(HotspotDataConverter.toHotspot(hotspotData));
                        }

                        subscriber.onCompleted();
                    }
                    finally {
                        try {
                            // Closing in finally releases the cursor even when onNext throws from
                            // inside the loop.
                            iterable.close();
                        }
                        catch (SQLException e) {
                            subscriber.onError(new Throwable(e));
                        }
                    }
                } catch (SQLException e) {
                    // Errors here reach the subscriber wrapped in a new Throwable whose cause is
                    // the SQLException; countHotspotsNear passes its exception as it is.
                    subscriber.onError(new Throwable(e));
                }
            }
        }).toList();
    }

    @Override
    public final Hotspot findHotspotByVenueId(Long venueId) {
        // An unknown id gives null from queryForId, and null is returned.
        HotspotData hotspotData = this.hotspotDao.queryForId(venueId);
        return hotspotData == null ? null : HotspotDataConverter.toHotspot(hotspotData);
    }

    @Override
    public final void deleteHotspots(List<Object> hotspots) {
        SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
        // All deletes share one transaction: if any delete throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the batch back.
        sqLiteDatabase.beginTransaction();

        try {
            // Each element is cast to Hotspot, so an element of another type throws
            // ClassCastException and rolls back the whole batch.
            for (Object hotspot : hotspots) {
                // Each hotspot's row is deleted by its venue id.
                this.hotspotDao.delete(new HotspotData((Hotspot) hotspot));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public final rx.Observable<Long> countHotspotsNear(final double east, final double west, final double south, final double north) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                // The where clause is built inside call, so each subscription creates a fresh
                // query.
                Where<HotspotData, Long> queryBuilderWhere = hotspotDao.queryBuilder().where();

                try {
                    // countOf runs a COUNT over the same inclusive latitude/longitude bounds and
                    // yields one Long, which is emitted before completion.
                    Long count = queryBuilderWhere
                            .between("latitude", south, north)
                            .and()
                            .between("longitude", west, east)
                            .countOf();

                    subscriber.onNext(count);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // The SQLException is passed to onError as it is, without wrapping.
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public final void saveHotspots(List<Hotspot> hotspots) {
        SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
        // As with the deletes, one failing row leaves the transaction unmarked, so none of the
        // batch is committed.
        sqLiteDatabase.beginTransaction();

        try {
            for (Hotspot hotspot : hotspots) {
                // createOrUpdate inserts a row whose id is new and updates one whose id already
                // exists, so a duplicate in the list just overwrites the same row.
                this.hotspotDao.createOrUpdate(new HotspotData(hotspot));
            }
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public final void removeHotspots(List<Object> venueIds) {
        SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            for (Object venueId : venueIds) {
                // Each element is cast to Long; an id with no row deletes nothing and does not
                // fail.
                this.hotspotDao.deleteById((Long)venueId);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
