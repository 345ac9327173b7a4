/*
 * Robolectric tests for the older hotspot layer. Before each test the bundled resource is seeded
 * into the database, which must yield twelve rows. The tests then drive HotspotDownloadService,
 * HotspotProvider or the newer data store, and check rows, notifications, the success preference
 * and broadcasts. Each download test runs the intent service on the test thread through create,
 * handleIntent and destroy, then idles the main looper so that posted notifications and broadcasts
 * exist before the assertions. The server address is read from the cloudwifi.server system
 * property, which the failure test swaps out and then restores.
 */
package com.welravel.cloudwifi.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.model.Address;
import com.welravel.cloudwifi.util.SharedPrefUtils;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class OlderHotspotsTest extends StandIn {
    /**
     * Cast to CloudWifiApplication so the last test can reach getDataStore.
     */
    private final CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        // Every expected name below depends on this seed; for example, venue 1001 starts as
        // "Riverside Café".
        assertEquals(12, new HotspotLoader(app).loadHotspotsFromResource());
    }

    /**
     * Returns null when no row has the id. The id is narrowed to int for the DAO key, and a
     * SQLException becomes an AssertionError so callers need no throws clause.
     */
    private String nameOf(long venueId) {
        HotspotDatabaseHelper db = HotspotDatabaseHelper.getInstance(app);
        try {
            Hotspot hotspot = db.getHotspotDao().queryForId((int) venueId);
            return hotspot == null ? null : hotspot.getName();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        } finally {
            // Paired with getInstance in finally, so the helper is released even when the query
            // throws.
            HotspotDatabaseHelper.release();
        }
    }

    /**
     * Asserts that exactly one notification is posted and returns the one with id 2. The id 1
     * progress notification used by progressViewSize must therefore be gone when a run ends.
     */
    private Notification completion() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getNotification(2);
    }

    @Test
    public void downloadServiceAppliesDeltaSinceStoredTimestampWithNotificationsAndBroadcasts() {
        Robolectric.buildIntentService(HotspotDownloadService.class, new Intent()).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Venue 1001 carries its name from the delta, not the seeded "Riverside Café", and venue
        // 1015 exists afterwards.
        assertEquals("King's Cross Station", nameOf(1001));
        assertEquals("Westminster Visitor Centre", nameOf(1015));
        HotspotDatabaseHelper db = HotspotDatabaseHelper.getInstance(app);
        // The stored delta timestamp moves to the delta's time, so the next run asks only for
        // later changes.
        assertEquals("2015-03-15T12:00:00.000Z", db.getCurrentDeltaTimeStamp());
        HotspotDatabaseHelper.release();
        ShadowNotification done = shadowOf(completion());
        assertEquals(app.getString(R.string.hotspot_update_success_notification_text), done.getContentText().toString());
        assertTrue(SharedPrefUtils.isHotspotsUpdateSuccessful(app));
        // The first broadcast sent by the run carries the completion flag set to true.
        Intent status = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(HotspotDownloadService.BROADCAST_ACTION, status.getAction());
        assertTrue(status.getBooleanExtra(HotspotDownloadService.HOTSPOT_REQ_COMPLETION_STATUS, false));
    }

    @Test
    public void downloadServiceReportsFailureWhenServerIsUnreachableOrDatabaseIsLocked() {
        // Points the service at an unreachable local address; the finally block restores the
        // server field's base URL even if the run throws.
        System.setProperty("cloudwifi.server", "http://127.0.0.1:9");
        try {
            Robolectric.buildIntentService(HotspotDownloadService.class, new Intent()).create().handleIntent().destroy();
        } finally {
            System.setProperty("cloudwifi.server", server.baseUrl());
        }
        assertFailureReported();

        // Opens a second connection on the same database file and begins an immediate transaction.
        // The service's writes then meet a locked database.
        String path = HotspotDatabaseHelper.getInstance(app).getReadableDatabase().getPath();
        SQLiteDatabase writer = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        writer.beginTransactionNonExclusive();
        try {
            Robolectric.buildIntentService(HotspotDownloadService.class, new Intent()).create().handleIntent().destroy();
        } finally {
            // Ends the transaction without marking it successful, so nothing is committed; the
            // helper opened for getPath is released too.
            writer.endTransaction();
            writer.close();
            HotspotDatabaseHelper.release();
        }
        // completion still sees a single notification, because the second failure is posted under
        // the same id 2.
        assertFailureReported();
    }

    /**
     * Both failure kinds report OTHER_FAILURE. Venue 1001 keeping its seeded name shows that no
     * part of the delta was applied.
     */
    private void assertFailureReported() {
        assertEquals("Riverside Café", nameOf(1001));
        assertEquals(app.getString(HotspotDownloadStatus.OTHER_FAILURE.getNotificationText()),
                shadowOf(completion()).getContentText().toString());
        assertFalse(SharedPrefUtils.isHotspotsUpdateSuccessful(app));
    }

    @Test
    public void progressNotificationKeepsItsSizeAsProgressIsReported() {
        // The service is created but not run, so updateCount can be called on it directly.
        HotspotDownloadService service = Robolectric.buildIntentService(HotspotDownloadService.class, new Intent()).create().get();
        assertEquals(progressViewSize(service, 10), progressViewSize(service, 20));
    }

    /**
     * Posts a progress count, then returns the size in bytes of notification 1's content view
     * written to a Parcel. Equal sizes for 10 and 20 show that the view does not grow as counts
     * are reported.
     */
    private int progressViewSize(HotspotDownloadService service, int count) {
        service.updateCount(count);
        shadowOf(Looper.getMainLooper()).idle();
        Parcel parcel = Parcel.obtain();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(1).contentView.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    @Test
    public void providerAnswersTextPostcodeAndSuggestionSearchesFromSeededData() {
        Uri hotspots = HotspotProvider.getContentUri(app);
        // The search term travels as the first selection argument with no selection string;
        // "library" matches exactly one seeded row.
        Cursor text = app.getContentResolver().query(hotspots, null, null, new String[] {"library"}, null);
        assertTrue(text.moveToFirst());
        assertEquals("City Library", text.getString(text.getColumnIndex("name")));
        assertEquals(1, text.getCount());

        // A postcode prefix also matches, here returning the seeded café first.
        Cursor postcode = app.getContentResolver().query(hotspots, null, null, new String[] {"SE1 7"}, null);
        assertTrue(postcode.moveToFirst());
        assertEquals("Riverside Café", postcode.getString(postcode.getColumnIndex("name")));

        // A suggestion query on the search_suggest_query path returns two rows for "library"; the
        // second carries "City Library" as suggest_text_1.
        Uri suggest = Uri.parse("content://" + HotspotProvider.getAuthority(app) + "/search_suggest_query/library");
        Cursor suggestions = app.getContentResolver().query(suggest, null, " ?", new String[] {"library"}, null);
        assertEquals(2, suggestions.getCount());
        suggestions.moveToPosition(1);
        assertEquals("City Library", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
    }

    @Test
    public void olderAndNewerDatabasesWorkSideBySide() {
        // A newer-model hotspot with venue id 5001 is saved only in the newer data store.
        com.welravel.cloudwifi.app_core.model.Hotspot newer = new com.welravel.cloudwifi.app_core.model.Hotspot(
                new Address(), 51.5, -0.12, "Newer only", 1L, null, null, null, null, "Retail", 5001L, "Retail");
        app.getDataStore().saveHotspots(Collections.singletonList(newer));

        assertEquals("Riverside Café", nameOf(1001));
        // The older database does not see the newer store's row, while the newer store finds it by
        // venue id.
        assertEquals(null, nameOf(5001));
        assertEquals("Newer only", app.getDataStore().findHotspotByVenueId(5001L).getName());
    }
}
