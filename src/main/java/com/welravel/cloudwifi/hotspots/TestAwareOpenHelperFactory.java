package com.welravel.cloudwifi.hotspots;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class TestAwareOpenHelperFactory {

    /* This factory creates the hotspot database helper
     * with a database name prefix read from a system property, so tests can use a different database.
     * */
    public static final String TEST_DATABASE_PREFIX_PROPERTY = "net.thecloud.fastconnect.android.testDatabasePrefix";

    /**
     * Reads the property on every call; when it is unset the prefix passed to the helper is null.
     */
    public OrmLiteSqliteOpenHelper getHelper(Context context) {
        String databaseNamePrefix = System.getProperty(TEST_DATABASE_PREFIX_PROPERTY);
        return new HotspotDatabaseHelper(context, databaseNamePrefix);
    }
}
