/*
 * ORMLite SQLite helper for the hotspot table in "hotspots.db" at schema version 6. It creates the
 * table on first open and, when upgrading from version 5, drops and recreates it, discarding
 * stored hotspots. Two DAOs for HotspotData, a checked one and a RuntimeExceptionDao, are created
 * lazily and cached. close clears both so the next getter builds fresh ones.
 */
package com.welravel.cloudwifi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welravel.cloudwifi.data.model.HotspotData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Class used to implement database version control for {@link HotspotData} objects.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onUpgrade acts only when the old version is 5 and the new one equals this value; any other
     * pair of versions leaves the existing table untouched.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "hotspots.db";

    private Dao<HotspotData, Long> hotspotDao = null;
    private RuntimeExceptionDao<HotspotData, Long> hotspotRuntimeDao = null;

    /**
     * Constructor for instantiating a new {@link DatabaseHelper} object.
     *
     * @param context The application context
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createHotspotsTable(ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HotspotData.class);
        }
        catch (SQLException e) {
            debug("Can't create database: " + e.getMessage());
            // Wrapped because onCreate and onUpgrade cannot throw the checked SQLException; the
            // open of the database fails with this exception.
            throw new RuntimeException(e);
        }
    }

    private static void debug(String s) {
        Log.d(DatabaseHelper.class.getSimpleName(), s);
    }

    @Override
    public void close() {
        // The cached DAOs are dropped after closing, so a getter called after close asks ORMLite
        // for new ones.
        super.close();
        this.hotspotDao = null;
        this.hotspotRuntimeDao = null;
    }

    /**
     * Returns the dao for the {@link HotspotData} database table.
     *
     * @return Dao instance
     * @throws SQLException
     */
    public Dao<HotspotData, Long> getDao() throws SQLException {
        // Lazy: the first call asks ORMLite for the DAO, and later calls return the cached
        // instance.
        if (this.hotspotDao == null) {
            this.hotspotDao = getDao(HotspotData.class);
        }
        return this.hotspotDao;
    }

    /**
     * Returns an instance of a runtime dao for handling {@link HotspotData} objects.
     *
     * @return RuntimeExceptionDao instance
     */
    public RuntimeExceptionDao<HotspotData, Long> getHotspotDataDao() {
        if (this.hotspotRuntimeDao == null) {
            // The runtime variant rethrows SQLExceptions as unchecked exceptions, so callers such
            // as HotspotDataManager need no try/catch.
            this.hotspotRuntimeDao = getRuntimeExceptionDao(HotspotData.class);
        }
        return this.hotspotRuntimeDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        debug("onCreate()");
        createHotspotsTable(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        debug("onUpgrade()");
        debug("oldVersion:" + oldVersion);
        debug("newVersion:" + newVersion);
        // Example: an upgrade from 5 to 6 drops and recreates the table; an upgrade from 4 to 6
        // matches no branch and does nothing.
        if (newVersion == DATABASE_VERSION && oldVersion == 5) {
            debug("dropping old table");
            // Removes the table named hotspots if present, so the cache starts empty after this
            // upgrade.
            database.execSQL("drop table if exists hotspots;");
            createHotspotsTable(connectionSource);
        }
    }
}
