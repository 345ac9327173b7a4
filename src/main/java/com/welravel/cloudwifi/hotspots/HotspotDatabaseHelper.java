/*
 * Stores Wi-Fi hotspot records in a local SQLite database through ORMLite and refreshes them from
 * server data in several ways. A full JSON feed, or a delta response used as a full replacement,
 * is written into a second database file with the "new." prefix, which is then renamed over this
 * helper's own file. A delta can also be applied in place as batched adds, then deletes, then
 * updates, with progress sent to a listener. SQL dump streams are replayed inside one transaction.
 * A one-row timestamp table records the server time of the last delta applied.
 */
package com.welravel.cloudwifi.hotspots;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.hotspots.delta.HotspotDeltaResponse;
import com.welravel.cloudwifi.util.L;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Keeps lazily built DAOs, the prefix that selects the database file, and per-delta progress
 * counters that the batch methods share while a delta is being applied.
 */
public class HotspotDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "HotspotDatabaseHelper";
    static final String DATABASE_NAME = "skyhotspots.db";
    /**
     * Number of list items handled per callBatchTasks call in the batched delta methods.
     */
    static final int DELTA_OPERATION_BATCH_SIZE = 200;
    /**
     * Null selects the plain file name; a prefix such as "new." is put in front of DATABASE_NAME.
     */
    private String databasePrefix = null;

    /**
     * Cached by getHotspotDao and cleared by close; the batch and bulk delta methods read this
     * field directly, so it must be set before they run.
     */
    private Dao<Hotspot, Integer> hotspotDao;
    private Dao<HotspotDBTimeStamp, Integer> hotspotDBTimeStampDao;
    private ObjectMapper hotspotJsonMapper;

    /**
     * Helper for the "new."-prefixed file that full replacements are written to before that file
     * is renamed over this one.
     */
    private HotspotDatabaseHelper replacementHotspotDbHelper;
    private Context context;

    /**
     * Last percentage reported through sendProgressUpdate, without the offSet added; reset to 0 at
     * the start of each in-place delta.
     */
    private int progressStatus = 0;
    /**
     * Floats, so that getDBOperationPercentage divides without integer truncation.
     */
    private float totalOperationCount;
    private float performedOperationCount;

    /**
     * Lists from the current in-place delta; addToDb appends to updatedHotspots the records whose
     * create failed, so the later update pass picks them up.
     */
    private List<Hotspot> addedHotspots;
    private int[] deletedRecord;
    private List<Hotspot> updatedHotspots;

    /**
     * Step size for the fixed progress values 10, 20 and 30 sent before any rows change, and the
     * amount added to every computed progress value.
     */
    final int offSet = 10;

    // Counted here rather than by OpenHelperManager, whose single helper is the newer version's.
    private static HotspotDatabaseHelper instance;
    /**
     * Number of getInstance calls not yet matched by release; the shared helper is closed only
     * when this drops to zero or below.
     */
    private static int instanceCount;

    /**
     * Builds the shared helper from the application context on first use and counts each call, so
     * every caller must later call release exactly once.
     */
    public static synchronized HotspotDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = (HotspotDatabaseHelper) new TestAwareOpenHelperFactory().getHelper(context.getApplicationContext());
        }
        instanceCount++;
        return instance;
    }

    /**
     * Decrements the count and, once no holders remain, closes the helper and forgets it so the
     * next getInstance builds a fresh one.
     */
    public static synchronized void release() {
        if (--instanceCount <= 0 && instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Static because the constructor needs the name inside its super call, before any instance
     * field can be read; it gives the same result as getDatabaseName.
     */
    private static String databaseName(String databaseFilePrefix) {
        return (databaseFilePrefix == null ?
                HotspotDatabaseHelper.DATABASE_NAME :
                databaseFilePrefix + HotspotDatabaseHelper.DATABASE_NAME);
    }

    /**
     * The prefix picks the file, for example "new." opens "new.skyhotspots.db"; the schema version
     * comes from Hotspot.DATABASE_VERSION.
     */
    public HotspotDatabaseHelper(Context context, String databasePrefix) {
        super(context, HotspotDatabaseHelper.databaseName(databasePrefix), null, Hotspot.DATABASE_VERSION);
        L.d(TAG, "creating helper for database %s",
                HotspotDatabaseHelper.databaseName(databasePrefix));

        this.context = context;
        this.databasePrefix = databasePrefix;
    }

    public HotspotDatabaseHelper(Context context) {
        this(context, null);
    }

    /**
     * Creates the DAO on first call and then returns the cached one until close clears it.
     */
    public Dao<Hotspot, Integer> getHotspotDao() throws SQLException {
        if (hotspotDao == null) {
            hotspotDao = DaoManager.createDao(getConnectionSource(), Hotspot.class);
        }
        return hotspotDao;
    }

    public Dao<HotspotDBTimeStamp, Integer> getHotspotDBTimeStampDao() throws SQLException {
        if (hotspotDBTimeStampDao == null) {
            hotspotDBTimeStampDao = DaoManager.createDao(getConnectionSource(), HotspotDBTimeStamp.class);
        }
        return hotspotDBTimeStampDao;
    }

    /**
     * Replaces the cached DAO that every later call, batch methods included, will use.
     */
    void setHotspotDao(Dao<Hotspot, Integer> hotspotDao) {
        this.hotspotDao = hotspotDao;
    }

    /**
     * One mapper is built on first use and reused; its JsonFactory is what the streaming feed
     * parser is created from.
     */
    public ObjectMapper getHotspotJsonMapper() {
        if (hotspotJsonMapper == null) {
            hotspotJsonMapper = new ObjectMapper();
        }
        return hotspotJsonMapper;
    }


    /**
     * Falls back to a new AndroidConnectionSource over this helper when the parent returns none,
     * so the DAO and transaction code always gets a source.
     */
    @Override
    public ConnectionSource getConnectionSource() {
        ConnectionSource cs = super.getConnectionSource();
        if (cs == null) {
            cs = new AndroidConnectionSource(this);
        }
        return cs;
    }

    /**
     * Creates the hotspot table and, only when delta downloads are enabled, the timestamp table; a
     * failure is logged, not thrown, leaving the database without those tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Hotspot.class);
            if (ApplicationConstants.API_TYPE_DELTA_HOTSPOT) {
                TableUtils.createTable(connectionSource, HotspotDBTimeStamp.class);
            }
            // Sets the file's modification time, which getLastUpdateTime later reports as the time
            // of the last refresh.
            touchDatabaseFile();
        } catch (SQLException e) {
            L.e(TAG, "onCreate failed", e);
        }
    }

    /**
     * Always touches the unprefixed DATABASE_NAME file, whatever prefix this helper has.
     */
    private void touchDatabaseFile() {
        File hotspotDbFile = context.getDatabasePath(DATABASE_NAME);
        if (hotspotDbFile != null && hotspotDbFile.exists()) {
            hotspotDbFile.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Fills the replacement database from the feed, then renames its file over this one; it
     * returns the hotspot count only when at least one hotspot loaded and the rename succeeded,
     * and 0 otherwise.
     */
    public int loadHotspotsFromJsonStream(final InputStream hotspotStream,
                                          HotspotUpdateListener updateListener)
            throws SQLException, IOException {
        try {
            // The stream is read and closed by the replacement helper inside its transaction, so
            // this helper's data stays untouched if parsing fails.
            int hotspotCount = getReplacementHotspotDbHelper().replaceHotspotsFromJsonStream(hotspotStream, updateListener);
            if (hotspotCount > 0) {
                boolean dbFileOverwritten = overwriteExistingHotspotDatabaseFile(
                        getReplacementHotspotDbHelper().getDatabaseName());
                if (dbFileOverwritten) {
                    return hotspotCount;
                }
            }
        } finally {
            // Runs on success, zero count and exception alike, so both the replacement helper and
            // this one are closed after every call and callers must reopen before querying.
            releaseReplacementHotspotDbHelper();
            close();
        }
        return 0;
    }

    /**
     * Uses a delta response as a full snapshot: only its added list is written, into the
     * replacement file, which then replaces this database; deleted and updated lists are ignored.
     */
    public int replaceHotspotsFromJsonDeltaResponse(InputStream deltaStream,
                                                    HotspotUpdateListener updateListener)
            throws SQLException, IOException {

        // The whole response is read into memory at once, unlike the streamed full feed.
        HotspotDeltaResponse deltaResponse = new ObjectMapper().readValue(
                deltaStream, HotspotDeltaResponse.class);
        L.d(TAG, "Got Delta response, time stamp:%s, added:%d, deleted:%d, modified:%d",
                deltaResponse.getLastUpdated(),
                deltaResponse.getAddedHotspots().size(),
                deltaResponse.getDeletedIds().length,
                deltaResponse.getUpdatedHotspots().size());

        try {
            // Returns the size of the added list when the batch insert ran, so a positive count
            // means the new file is worth swapping in.
            int hotspotCount = getReplacementHotspotDbHelper().replaceHotspotsFromDeltaResponse(deltaResponse, updateListener);
            L.d(TAG, "Added %d hotspots in the new DB", hotspotCount);
            if (hotspotCount > 0) {
                boolean dbFileOverwritten = overwriteExistingHotspotDatabaseFile(
                        getReplacementHotspotDbHelper().getDatabaseName());
                if (dbFileOverwritten) {
                    L.d(TAG, "Replaced old DB with new DB");
                    return hotspotCount;
                } else {
                    L.e(TAG, "ERROR replacing old DB with new DB");
                }
            }
        } finally {
            releaseReplacementHotspotDbHelper();
            close();
        }
        return 0;
    }

    /**
     * Applies a delta to this database in place, with no file swap and no surrounding transaction;
     * each batch commits on its own, so an exception leaves earlier batches applied and skips the
     * timestamp update.
     */
    public int updateHotspotsFromJsonDeltaResponse(InputStream deltaStream,
                                                   HotspotUpdateListener updateListener)
            throws SQLException, IOException {

        // The fixed steps 10, 20 and 30 give the listener progress before any rows change;
        // sendProgressUpdate later reports values from 10 up to 80 on top of offSet.
        if (updateListener != null) {
            updateListener.updateCount(offSet);
        }

        HotspotDeltaResponse deltaResponse = new ObjectMapper().readValue(
                deltaStream, HotspotDeltaResponse.class);
        L.d(TAG, "Hotspots ADDED:%d, DELETED:%d, UPDATED:%d",
                deltaResponse.getAddedHotspots().size(),
                deltaResponse.getDeletedIds().length,
                deltaResponse.getUpdatedHotspots().size());

        if (updateListener != null) {
            updateListener.updateCount(2 * offSet);
        }

        // Stored in fields because addToDb appends failed inserts to updatedHotspots, and the
        // update pass below reads the field only after the adds finish.
        addedHotspots = deltaResponse.getAddedHotspots();
        deletedRecord = deltaResponse.getDeletedIds();
        updatedHotspots = deltaResponse.getUpdatedHotspots();

        // Counted before the adds, so records moved to the update list by a failed insert are not
        // in the total or the returned value.
        totalOperationCount = getTotalOperationCount(addedHotspots, deletedRecord, updatedHotspots);

        if (updateListener != null) {
            updateListener.updateCount(3 * offSet);
        }

        performedOperationCount = 0;
        progressStatus = 0;

        // The batch methods use the hotspotDao field, not getHotspotDao, so it has to be filled
        // here first.
        if (hotspotDao == null) {
            getHotspotDao();
        }

        // Adds go first so that a record whose insert fails, for example because its id already
        // exists, can still be applied by the update pass that follows.
        deltaAddHotspotsToDBInBulkBatch(addedHotspots, updateListener);

        deltaDeleteHotspotsFromDBInBulkBatch(deletedRecord, updateListener);

        deltaUpdateHotspotsToDBInBulkBatch(updatedHotspots, updateListener);

        if (updateListener != null) {
            updateListener.updateCount(100);
        }

        // Recorded only after all three passes return; a failure here is logged and does not
        // change the returned count.
        boolean timeStampUpdateSuccess = updateDbDeltaTimeStamp(deltaResponse.getLastUpdated());
        L.d(TAG, "Time stamp update %s",
                (timeStampUpdateSuccess ? "SUCCESS" : "FAILED")
        );

        // For example 3 added, 2 deleted and null updated returns 5, even if some of those rows
        // failed.
        return (int) totalOperationCount;
    }


    /**
     * Null and empty arrays are both treated as nothing to do.
     */
    private boolean isItAValidArray(int[] deletedRecord) {
        if (deletedRecord == null || deletedRecord.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sums the sizes of the non-empty collections; null or empty ones add 0.
     */
    private int getTotalOperationCount(List<Hotspot> addedHotspot, int[] deleteHotspot, List<Hotspot> updateHotspot) {
        int totalCount = 0;
        if (isItAValidList(addedHotspot) == true) {
            totalCount = totalCount + addedHotspot.size();
        }

        if (isItAValidArray(deleteHotspot) == true) {
            totalCount = totalCount + deleteHotspot.length;
        }

        if (isItAValidList(updateHotspot) == true) {
            totalCount = totalCount + updateHotspot.size();
        }

        return totalCount;
    }

    private boolean isItAValidList(List<Hotspot> addedHotspots) {
        if (addedHotspots == null || addedHotspots.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inserts every record in one callBatchTasks call; a failing record is logged and skipped, and
     * the result is false only when the batch call itself throws.
     */
    public boolean deltaAddHotspotsToDBInBulk(final List<Hotspot> addedHotspots,
                                              final HotspotUpdateListener updateListener) {
        boolean result = false;

        if (isItAValidList(addedHotspots) == true) {
            try {
                hotspotDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {
                        for (Hotspot data : addedHotspots) {
                            try {
                                hotspotDao.create(data);
                            } catch (SQLException exception) {
                                L.e(TAG, "Error while adding record ex=%s", exception.getMessage());
                            } finally {
                                // Counted in finally, so failed records still move progress
                                // forward.
                                performedOperationCount++;
                                sendProgressUpdate(updateListener);
                            }
                        }
                        return null;
                    }
                });

                result = true;
            } catch (Exception e) {
                //Do nothing
            }
        }
        return result;
    }

    /**
     * Splits the list into windows of DELTA_OPERATION_BATCH_SIZE and inserts each through addToDb;
     * returns false for a null or empty list and true otherwise, and passes on the exception of a
     * failed batch.
     */
    public boolean deltaAddHotspotsToDBInBulkBatch(final List<Hotspot> addedHotspots,
                                                   final HotspotUpdateListener updateListener) throws SQLException {
        if (isItAValidList(addedHotspots) == false) {
            return false;
        }

        boolean listFinished = false;
        // Indices are inclusive: for 450 items the windows are 0–199, 200–399 and 400–449, then
        // startIndex becomes 600, which is past 449 and ends the loop.
        int listLastIndex = addedHotspots.size() - 1;
        int startIndex = 0;
        int endIndex = DELTA_OPERATION_BATCH_SIZE - 1;
        if (endIndex > listLastIndex) {
            endIndex = listLastIndex;
        }

        // A do-while is fine here because the list was checked to be non-empty, so the first
        // window always has at least index 0.
        do {
            addToDb(addedHotspots, startIndex, endIndex);

            performedOperationCount = performedOperationCount + (endIndex - startIndex + 1);

            // Both ends move by the batch size; only endIndex is clamped, so startIndex passing
            // the last index is what marks the end.
            startIndex = startIndex + DELTA_OPERATION_BATCH_SIZE;
            endIndex = endIndex + DELTA_OPERATION_BATCH_SIZE;
            if (endIndex > listLastIndex) {
                endIndex = listLastIndex;
            }

            // Without this check a list that is an exact multiple of the batch size, such as 400
            // items, would loop again with start 400 and end clamped to 399.
            if (startIndex > listLastIndex) {
                listFinished = true;
            }

        } while (!listFinished);

        return true;
    }

    /**
     * Same windowing as the add pass, over the ids in the array; each id is deleted through
     * deleteFromDb.
     */
    public boolean deltaDeleteHotspotsFromDBInBulkBatch(final int[] deletedHotspots, final HotspotUpdateListener updateListener) throws SQLException {
        if (isItAValidArray(deletedHotspots) == false) {
            return false;
        }

        boolean listFinished = false;
        int listLastIndex = deletedHotspots.length - 1;
        int startIndex = 0;
        int endIndex = DELTA_OPERATION_BATCH_SIZE - 1;
        if (endIndex > listLastIndex) {
            endIndex = listLastIndex;
        }

        do {
            deleteFromDb(deletedHotspots, startIndex, endIndex);

            performedOperationCount = performedOperationCount + (endIndex - startIndex + 1);

            startIndex = startIndex + DELTA_OPERATION_BATCH_SIZE;
            endIndex = endIndex + DELTA_OPERATION_BATCH_SIZE;
            if (endIndex > listLastIndex) {
                endIndex = listLastIndex;
            }

            if (startIndex > listLastIndex) {
                listFinished = true;
            }

        } while (!listFinished);

        return true;
    }

    /**
     * Same windowing as the add pass, updating each record through updateToDb.
     */
    public boolean deltaUpdateHotspotsToDBInBulkBatch(final List<Hotspot> updatedHotspots, final HotspotUpdateListener updateListener) throws SQLException {
        if (isItAValidList(updatedHotspots) == false) {
            return false;
        }

        boolean listFinished = false;
        int listLastIndex = updatedHotspots.size() - 1;
        int startIndex = 0;
        int endIndex = DELTA_OPERATION_BATCH_SIZE - 1;
        if (endIndex > listLastIndex) {
            endIndex = listLastIndex;
        }

        do {
            updateToDb(updatedHotspots, startIndex, endIndex);

            performedOperationCount = performedOperationCount + (endIndex - startIndex + 1);

            startIndex = startIndex + DELTA_OPERATION_BATCH_SIZE;
            endIndex = endIndex + DELTA_OPERATION_BATCH_SIZE;
            if (endIndex > listLastIndex) {
                endIndex = listLastIndex;
            }

            if (startIndex > listLastIndex) {
                listFinished = true;
            }

        } while (!listFinished);

        return true;
    }

    /**
     * Inserts items startIndex through endIndex inclusive in one batch; a record whose create
     * throws is logged and handed to the update list instead of ending the batch.
     */
    private void addToDb(final List<Hotspot> hotspotList, final int startIndex, final int endIndex) throws SQLException {
        L.d(TAG, "addToDb, start :%d, end: %d, total: %d", startIndex, endIndex, hotspotList.size());

        try {
            hotspotDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    Hotspot data;

                    for (int index = startIndex; index <= endIndex; index++) {
                        data = hotspotList.get(index);
                        try {
                            hotspotDao.create(data);
                        } catch (SQLException exception) {
                            L.w(TAG, "Error while adding hotspot %d, %s", data.getVenueId(), exception.getMessage());
                            L.d(TAG, "Adding hotspot %d to updated list", data.getVenueId());
                            // The list is created if the delta had none, and in the in-place path
                            // the update pass then reads this field.
                            if (updatedHotspots == null)
                                updatedHotspots = new ArrayList<Hotspot>();
                            updatedHotspots.add(data);
                        }
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            // Any failure of the batch call itself is wrapped so callers see only SQLException,
            // which ends the rest of the delta.
            throw new SQLException("Batch adding hotspots failed", e);
        }
    }

    /**
     * Deletes the ids from startIndex through endIndex inclusive in one batch; a failure on one id
     * is logged and the rest go on.
     */
    private void deleteFromDb(final int[] deletedHotspots, final int startIndex, final int endIndex) throws SQLException {

        L.d(TAG, "deleteFromDb, start :%d, end: %d, total: %d", startIndex, endIndex, deletedHotspots.length);

        try {
            hotspotDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    Hotspot data;
                    for (int index = startIndex; index <= endIndex; index++) {
                        // A bare Hotspot with only its venue id set is passed to the DAO, which
                        // deletes by the object's id.
                        data = new Hotspot();
                        data.setVenueId(deletedHotspots[index]);
                        try {
                            hotspotDao.delete(data);
                        } catch (SQLException exception) {
                            L.e(TAG, "Error while deleting venue %d, %s", deletedHotspots[index], exception.getMessage());
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new SQLException("Batch deleting hotspots failed", e);
        }
    }

    /**
     * Updates items startIndex through endIndex inclusive in one batch; a failure on one record is
     * logged and the rest go on.
     */
    private void updateToDb(final List<Hotspot> hotspotList, final int startIndex, final int endIndex) throws SQLException {

        L.d(TAG, "updateToDb, start :%d, end: %d, total: %d", startIndex, endIndex, hotspotList.size());

        try {
            hotspotDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    Hotspot data;

                    for (int index = startIndex; index <= endIndex; index++) {
                        data = hotspotList.get(index);
                        try {
                            hotspotDao.update(data);
                        } catch (SQLException exception) {
                            L.e(TAG, "Error while updating hotspot %d, %s", data.getVenueId(), exception.getMessage());
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new SQLException("Batch updating hotspots failed", e);
        }
    }


    /**
     * Gives the done share of the 70 points spread across row work; for example 80 of 500 done
     * gives 70 × 0.16 = 11.2, cast down to 11.
     */
    private int getDBOperationPercentage() {
        //Contributing 70 percentage of the total
        return ((int) (70.0 * (performedOperationCount / totalOperationCount)));
    }

    /**
     * Deletes all given ids in one callBatchTasks call with per-id progress; failures are logged,
     * and false is returned only for empty input or a thrown batch call.
     */
    public boolean deltaDeleteHotspotsFromDBInBulk(final int[] deletedHotspots, final HotspotUpdateListener updateListener) {
        boolean result = false;
        if (isItAValidArray(deletedHotspots) == true) {
            try {
                hotspotDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {

                        Hotspot data;
                        for (int index = 0; index < deletedHotspots.length; index++) {
                            data = new Hotspot();
                            data.setVenueId(deletedHotspots[index]);
                            try {
                                hotspotDao.delete(data);
                            } catch (SQLException exception) {
                                L.e(TAG, "Error while deleting record ex=%s", exception.getMessage());
                            } finally {
                                performedOperationCount++;
                                sendProgressUpdate(updateListener);
                            }
                        }
                        return null;
                    }
                });

                result = true;
            } catch (Exception e) {
                //Do nothing
            }
        }
        return result;
    }


    /**
     * Deletes one id at a time with no batching; the result is true for any non-empty array,
     * however many deletes fail.
     */
    public boolean deleteTheRecordsFromHotspotsDB(final int[] deletedHotspots, final HotspotUpdateListener updateListener) {
        boolean result = false;
        if (isItAValidArray(deletedHotspots) == true) {
            for (int index = 0; index < deletedHotspots.length; index++) {
                Hotspot data = new Hotspot();
                data.setVenueId(deletedHotspots[index]);
                try {

                    hotspotDao.delete(data);
                    // Counted only after a successful delete, but progress is still sent for
                    // failures, so failed ids never advance the percentage.
                    performedOperationCount++;

                } catch (SQLException exception) {
                    L.e(TAG, "Error while deleting record ex=%s", exception.getMessage());
                } finally {
                    sendProgressUpdate(updateListener);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Updates all records in one callBatchTasks call, counting each in finally so failures still
     * advance progress; false only for empty input or a thrown batch call.
     */
    public boolean deltaUpdateHotspotsToDBInBulk(final List<Hotspot> updatedHotspots, final HotspotUpdateListener updateListener) {
        boolean result = false;
        if (isItAValidList(updatedHotspots) == true) {
            try {
                hotspotDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {

                        for (Hotspot data : updatedHotspots) {
                            try {
                                hotspotDao.update(data);

                            } catch (SQLException exception) {
                                L.e(TAG, "Error while updating record ex=%s", exception.getMessage());
                            } finally {
                                performedOperationCount++;
                                sendProgressUpdate(updateListener);
                            }
                        }
                        return null;
                    }
                });

                result = true;
            } catch (Exception e) {
                //Do nothing
            }
        }
        return result;
    }


    /**
     * Reports only when the percentage has grown by more than offSet since the last report, which
     * limits callbacks; with no listener nothing is reported and progressStatus stays put.
     */
    private void sendProgressUpdate(final HotspotUpdateListener updateListener) {
        int percentageToReport = getDBOperationPercentage();
        // For example, with progressStatus 0, a percentage of 11 exceeds 10, so progressStatus
        // becomes 11 and 21 is reported; the next report needs more than 21.
        if (percentageToReport > (progressStatus + offSet)) {
            if (updateListener != null) {
                progressStatus = percentageToReport;
                updateListener.updateCount(progressStatus + offSet);
            }
        }
    }


    /**
     * Replaces every hotspot row with the statements in a SQL dump, all in one transaction, so a
     * failing statement rolls back the delete as well; the stream is always closed.
     */
    public int loadHotspotsFromDumpStream(final InputStream hotspotStream) throws SQLException, IOException {

        try {
            TransactionManager transactionManager = new TransactionManager(getConnectionSource());

            return transactionManager.callInTransaction(new Callable<Integer>() {
                public Integer call() throws Exception {
                    // Deleting inside the same transaction means readers never see an empty table
                    // if the load later fails and rolls back.
                    getHotspotDao().delete(getHotspotDao().deleteBuilder().prepare());
                    L.d(TAG, "deleted all hotspots");
                    return createHotspotsFromDumpStream(hotspotStream);
                }
            });
        } finally {
            hotspotStream.close();
        }

    }


    /**
     * Same delete-then-replay flow as the hotspot dump, for the timestamp table; unlike that
     * method it leaves the stream open.
     */
    public Integer loadTimestampFromStream(final InputStream timestampStream) throws SQLException {
        TransactionManager transactionManager = new TransactionManager(getConnectionSource());
        return transactionManager.callInTransaction(new Callable<Integer>() {
                                                        public Integer call() throws Exception {
                                                            getHotspotDBTimeStampDao().delete(getHotspotDBTimeStampDao().deleteBuilder().prepare());
                                                            L.d(TAG, "deleted HotspotDBTimeStamp");
                                                            return createTimestampFromStream(timestampStream);
                                                        }
                                                    }
        );
    }


    /**
     * Reads count(*) from the "hotspots" table as text and parses it; any SQL, empty-result, parse
     * or state error gives 0.
     */
    public int getHotspotCount() {
        int count = 0;
        try {
            StringBuilder selectcount = new StringBuilder();
            selectcount.append("SELECT count(*) FROM ");
            selectcount.append("hotspots");

            GenericRawResults<String[]> results = getHotspotDao().queryRaw(selectcount.toString());

            Iterator<String[]> i = results.iterator();

            // The query returns exactly one row with one column, so only the first cell is read.
            count = Integer.parseInt(i.next()[0]);

            results.close();
        } catch (SQLException e) {
            L.e(TAG, "Error retrieving hotspot count", e);
            count = 0;
        } catch (NoSuchElementException e) {
            L.e(TAG, "Error retrieving hotspot count", e);
            count = 0;
        } catch (NumberFormatException e) {
            L.e(TAG, "Error retrieving hotspot count", e);
            count = 0;
        } catch (IllegalStateException e) {
            L.e(TAG, "Error retrieving hotspot count", e);
            count = 0;
        }

        L.d(TAG, "Hotspot count is %d", count);
        return count;
    }

    /**
     * Returns the file's modification time in milliseconds, set by touchDatabaseFile, or 0 if the
     * unprefixed file does not exist.
     */
    public long getLastUpdateTime() {
        long lastModified = 0;
        File hotspotDbFile = context.getDatabasePath(DATABASE_NAME);
        if (hotspotDbFile != null && hotspotDbFile.exists()) {
            lastModified = hotspotDbFile.lastModified();
        }

        L.d(TAG, "Hotspot database last updated %s", new Date(lastModified).toString());
        return lastModified;
    }

    /**
     * Matches the static databaseName, so the "new." helper reports "new.skyhotspots.db".
     */
    @Override
    public String getDatabaseName() {
        return (databasePrefix == null ?
                DATABASE_NAME :
                databasePrefix + DATABASE_NAME);
    }

    /**
     * Returns true only when a non-empty name is given, that file exists, and the rename to this
     * helper's file name succeeds.
     */
    boolean overwriteExistingHotspotDatabaseFile(String newDbFileName) {
        boolean moveSuccess = false;
        if (!StringUtils.isEmpty(newDbFileName)) {
            File dbFile = context.getDatabasePath(newDbFileName);
            if (dbFile != null && dbFile.exists()) {
                // The current file is deleted first, so that renameTo does not fail because the
                // target already exists.
                dbFile = context.getDatabasePath(getDatabaseName());
                if (dbFile != null && dbFile.exists()) {
                    dbFile.delete();
                }
                dbFile = context.getDatabasePath(newDbFileName);
                // For example "new.skyhotspots.db" becomes "skyhotspots.db"; if the rename fails,
                // the old file is already gone.
                moveSuccess = dbFile.renameTo(context.getDatabasePath(getDatabaseName()));
                L.d(TAG, "hotspots database replaced : " + moveSuccess);
            }
        }
        return moveSuccess;
    }

    /**
     * Clears the hotspot table and streams the JSON feed into it within one transaction, so a
     * parse error rolls back to the previous rows; the stream is closed either way.
     */
    protected int replaceHotspotsFromJsonStream(final InputStream hotspotStream,
                                                final HotspotUpdateListener updateListener)
            throws SQLException, IOException {
        try {
            TransactionManager transactionManager = new TransactionManager(getConnectionSource());
            return transactionManager.callInTransaction(new Callable<Integer>() {
                public Integer call() throws Exception {
                    getHotspotDao().delete(getHotspotDao().deleteBuilder().prepare());
                    L.d(TAG, "deleted all hotspots");
                    return createHotspotsFromJsonStream(hotspotStream, updateListener);
                }
            });
        } finally {
            hotspotStream.close();
        }
    }

    /**
     * Clears hotspots, records the delta's timestamp and inserts its added list in batches, all in
     * one transaction, so any exception from a batch rolls back the whole replacement.
     */
    protected int replaceHotspotsFromDeltaResponse(final HotspotDeltaResponse delta,
                                                   HotspotUpdateListener updateListener)
            throws SQLException, IOException {

        TransactionManager transactionManager = new TransactionManager(getConnectionSource());
        return transactionManager.callInTransaction(new Callable<Integer>() {
            public Integer call() throws Exception {
                getHotspotDao().delete(getHotspotDao().deleteBuilder().prepare());
                L.d(TAG, "deleted  all hotspots");
                // The timestamp is written before the inserts but is still rolled back with them
                // if a batch throws.
                boolean timeStampUpdateSuccess = updateDbDeltaTimeStamp(delta.getLastUpdated());
                L.d(TAG, "Time stamp update %s",
                        (timeStampUpdateSuccess ? "SUCCESS" : "FAILED")
                );
                // A null listener is passed, so this path sends no progress while inserting.
                return deltaAddHotspotsToDBInBulkBatch(delta.getAddedHotspots(), null) ?
                        Integer.valueOf(delta.getAddedHotspots().size()) :
                        Integer.valueOf(0);
            }
        });
    }

    /**
     * Keeps a single row with id 0: it updates that row if present and creates it otherwise; a SQL
     * failure is logged and gives false.
     */
    private boolean updateDbDeltaTimeStamp(String timeStamp) {
        boolean success = true;
        try {
            // Row 0 is the only row looked up, so any other rows in the table are ignored.
            HotspotDBTimeStamp hotspotDBTimeStamp = getHotspotDBTimeStampDao().queryForId(0);
            if (hotspotDBTimeStamp != null) {
                L.d(TAG, "Replacing existing hotspot db time stamp ,%s, with new time stamp %s",
                        hotspotDBTimeStamp.getTimeStamp(), timeStamp);
                hotspotDBTimeStamp.setTimeStamp(timeStamp);
                getHotspotDBTimeStampDao().update(hotspotDBTimeStamp);
            } else {
                L.d(TAG, "Creating a new time stamp, %s, for Hotspot DB", timeStamp);
                HotspotDBTimeStamp newTimeStamp = new HotspotDBTimeStamp(timeStamp);
                getHotspotDBTimeStampDao().create(newTimeStamp);
            }
        } catch (SQLException e) {
            L.e(TAG, "Error updating timestamp ,%s", e.getMessage());
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns the stored delta timestamp, or null when no row exists or the query fails.
     */
    public String getCurrentDeltaTimeStamp() {
        String timeStamp = null;
        try {
            HotspotDBTimeStamp hotspotDBTimeStamp = getHotspotDBTimeStampDao().queryForId(0);
            if (hotspotDBTimeStamp != null) {
                timeStamp = hotspotDBTimeStamp.getTimeStamp();
            }
        } catch (SQLException e) {
            L.e(TAG, "Error getting timestamp ,%s", e.getMessage());
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Streams a top-level JSON array of hotspots, inserting each as it is read so the full feed
     * never sits in memory at once.
     */
    protected Integer createHotspotsFromJsonStream(InputStream hotspotStream,
                                                   HotspotUpdateListener updateListener)
            throws IOException, SQLException {
        Dao<Hotspot, Integer> dao = getHotspotDao();
        getHotspotDBTimeStampDao();
        int hotspotCount = 0;

        JsonFactory factory = getHotspotJsonMapper().getJsonFactory();
        JsonParser parser = factory.createJsonParser(hotspotStream);
        try {
            JsonToken token = parser.nextToken();
            // Anything other than an array at the top level is rejected before any rows are
            // written.
            if (token != JsonToken.START_ARRAY) {
                throw new JsonParseException("Hotspot feed did not start with an array", JsonLocation.NA);
            }
            parser.nextValue();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                Hotspot hotspot = parser.readValueAs(Hotspot.class);

                dao.create(hotspot);
                hotspotCount++;
                // The listener gets the running count every 100 rows, then the final count after
                // the array closes.
                if (hotspotCount % 100 == 0) {
                    L.d(TAG, "Loaded %d hotspots into database", hotspotCount);
                    if (updateListener != null) {
                        updateListener.updateCount(hotspotCount);
                    }
                }
            }
            if (updateListener != null) {
                updateListener.updateCount(hotspotCount);
            }
        } finally {
            parser.close();
        }

        return hotspotCount;
    }

    /**
     * Inserts the given hotspots one by one and stops at the first failure, returning how many
     * were created before it; progress every 100 rows and once at the end.
     */
    protected Integer addHotspotsFromDelta(List<Hotspot> newHotspots,
                                           HotspotUpdateListener updateListener) {
        Dao<Hotspot, Integer> dao = null;
        try {
            dao = getHotspotDao();
        } catch (SQLException e) {
            L.e(TAG, "Error getting HotspotDao");
            e.printStackTrace();
            return 0;
        }

        int hotspotCount = 0;

        for (Hotspot hotspot : newHotspots) {
            try {
                dao.create(hotspot);
                hotspotCount++;
            } catch (SQLException e) {
                L.e(TAG, "Error creating HotspotDao at hotspot count %d", hotspotCount);
                e.printStackTrace();
                // An early return skips the final listener update, so the listener's last value
                // may lag behind the returned count.
                return hotspotCount;
            }

            if (hotspotCount % 100 == 0) {
                L.d(TAG, "Loaded %d hotspots into database", hotspotCount);
                if (updateListener != null) {
                    updateListener.updateCount(hotspotCount);
                }
            }
        }

        if (updateListener != null) {
            updateListener.updateCount(hotspotCount);
        }
        return hotspotCount;
    }


    /**
     * Replays a SQL dump statement by statement: lines are joined until the text ends with ";",
     * then that text runs as one statement. Returns the number of inserts into "hotspots".
     */
    Integer createHotspotsFromDumpStream(InputStream hotspotStream) throws SQLException, IOException {
        Dao<Hotspot, Integer> dao = getHotspotDao();
        int hotspotCount = 0;
        InputStreamReader hotspotStreamReader = new InputStreamReader(hotspotStream, "UTF-8");
        BufferedReader hotspotBufReader = new BufferedReader(hotspotStreamReader);

        String nextCmd = "";
        String nextLine;
        while ((nextLine = hotspotBufReader.readLine()) != null) {
            // A statement split over lines is joined with "\n", so "INSERT … VALUES(1," then
            // "'x');" runs as "INSERT … VALUES(1,\n'x');".
            nextCmd += nextLine;
            if (nextCmd.endsWith(";")) {
                // The dump's own transaction lines are dropped because the caller already runs the
                // replay inside a transaction.
                if (!nextCmd.equals("BEGIN TRANSACTION;") && !nextCmd.equals("COMMIT;")) {
                    dao.executeRaw(nextCmd);
                    // Only inserts into the hotspots table are counted; other statements run but
                    // do not add to the total.
                    if (nextCmd.startsWith("INSERT INTO \"hotspots\"")) {
                        hotspotCount++;
                    }
                }
                nextCmd = "";
            } else {
                nextCmd += "\n";
            }
        }
        return hotspotCount;
    }

    /**
     * Same statement replay as createHotspotsFromDumpStream, counting inserts into
     * "hotspotsdbtimestamp".
     */
    Integer createTimestampFromStream(InputStream timestampStream) throws SQLException, IOException {
        Dao<HotspotDBTimeStamp, Integer> dao = getHotspotDBTimeStampDao();
        int rowCount = 0;
        InputStreamReader hotspotStreamReader = new InputStreamReader(timestampStream, "UTF-8");
        BufferedReader hotspotBufReader = new BufferedReader(hotspotStreamReader);

        String nextCmd = "";
        String nextLine;
        while ((nextLine = hotspotBufReader.readLine()) != null) {
            nextCmd += nextLine;
            if (nextCmd.endsWith(";")) {
                if (!nextCmd.equals("BEGIN TRANSACTION;") && !nextCmd.equals("COMMIT;")) {
                    dao.executeRaw(nextCmd);
                    if (nextCmd.startsWith("INSERT INTO \"hotspotsdbtimestamp\"")) {
                        rowCount++;
                    }
                }
                nextCmd = "";
            } else {
                nextCmd += "\n";
            }
        }
        return rowCount;
    }

    /**
     * Any version change drops the hotspot table and builds the schema again through onCreate, so
     * existing hotspot rows are lost and must be downloaded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            L.d(TAG, "At onUpgarde, old ver %d, new ver %d ==============", oldVer, newVer);
            // The true argument tells TableUtils to ignore errors, so a missing table does not
            // stop the rebuild.
            TableUtils.dropTable(connectionSource, Hotspot.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            L.e(TAG, "onUpgarde failed", e);
        }
    }

    /**
     * Drops the cached hotspot DAO so it is built again after reopening; a NullPointerException
     * from the parent close is logged instead of being passed on.
     */
    @Override
    public void close() {
        try {
            hotspotDao = null;
            super.close();
        } catch (NullPointerException e) {
            L.e(TAG, "Failure closing OrmLiteSqliteOpenHelper after update", e);
        }
    }

    /**
     * Built on first use with the "new." prefix, so its file is "new.skyhotspots.db" beside this
     * helper's file.
     */
    protected HotspotDatabaseHelper getReplacementHotspotDbHelper() {
        if (replacementHotspotDbHelper == null)
            replacementHotspotDbHelper = new HotspotDatabaseHelper(context, "new.");
        return replacementHotspotDbHelper;
    }

    /**
     * Closes and forgets the replacement helper, so the next full load starts with a fresh one.
     */
    protected void releaseReplacementHotspotDbHelper() {
        if (replacementHotspotDbHelper != null) {
            replacementHotspotDbHelper.close();
            replacementHotspotDbHelper = null;
        }
    }
}
