/*
 * Drives HotspotsActivity against the older database seeded by HotspotLoader. A GPS fix at
 * latitude 51.5031, longitude -0.1132 is simulated before the activity starts, and the map and
 * directions later use it as the user's position. AsyncTasks run inline, and the click, type and
 * tap helpers each idle the main looper, so every search, refresh and marker update has finished
 * before the next assertion. The map's first overlay is the HotspotCursorOverlay; its size is the
 * number of markers shown. listed() reads names back from the list adapter.
 */
package com.welravel.cloudwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.hotspots.HotspotDatabaseHelper;
import com.welravel.cloudwifi.hotspots.HotspotDownloadService;
import com.welravel.cloudwifi.hotspots.HotspotLoader;
import com.welravel.cloudwifi.hotspots.HotspotSearchResult;
import com.welravel.cloudwifi.location.BetterLocationComparator;
import com.welravel.cloudwifi.location.TidiedLocationManager;
import com.welravel.cloudwifi.ui.map.HotspotBalloonView;
import com.welravel.cloudwifi.ui.map.HotspotCursorOverlay;
import com.welravel.cloudwifi.ui.map.TrackingMapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job O4: the older hotspot map on the older database, seeded by the app's HotspotLoader; the user stands at Waterloo. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause, stop and destroy the screen itself.
     */
    private ActivityController<HotspotsActivity> controller;
    private HotspotsActivity activity;
    private TrackingMapView map;
    private HotspotCursorOverlay overlay;

    @Before
    public void start() throws Exception {
        new HotspotLoader(app).loadHotspotsFromResource();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5031);
        here.setLongitude(-0.1132);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // AsyncTasks run on the calling thread, so their results are ready once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start and resume, so the map and its overlay
        // already exist.
        controller = Robolectric.buildActivity(HotspotsActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.mapview);
        overlay = (HotspotCursorOverlay) map.getOverlays().get(0);
    }

    @Test
    public void markersListAndDetails() {
        // in view around Waterloo: the station, the arts centre and the café; the hotel just north is not
        assertEquals(3, overlay.size());
        click(R.id.hotspot_list_button);
        assertEquals(Arrays.asList("Waterloo Station", "South Bank Arts Centre", "Riverside Café"), listed());
        ListView list = activity.findViewById(android.R.id.list);
        // Clicking list position 1 opens the details for the second listed venue.
        shadowOf(list).performItemClick(1);
        assertEquals("South Bank Arts Centre", text(R.id.hotspot_title));
        // The call button shows the national form of the number; the dial intent carries it in
        // international form as a tel: URI.
        assertEquals("020 7946 0110", text(R.id.call_button));
        click(R.id.call_button);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+442079460110", dial.getDataString());
        // The directions URL puts the venue as destination and the user's fix as source, each with
        // six decimals. The view argument is not needed, so null is passed.
        activity.onFindDirectionClick(null);
        assertEquals("http://maps.google.com/maps?daddr=51.506700,-0.116900&saddr=51.503100,-0.113200",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.hotspots_details_search_button);
        // GeoPoint uses millionths of a degree, so the venue's 51.5067, -0.1169 becomes 51506700,
        // -116900.
        assertEquals(new GeoPoint(51506700, -116900), map.getMapCenter());
        assertTrue(map.isShown() && overlay.isBallonVisible());
        assertTrue(activity.findViewById(R.id.hotspot_location_bar).isShown());
        click(R.id.hotspot_map_location_button);
        assertEquals(new GeoPoint(51503100, -113200), map.getMapCenter());
        // Taps the café's marker, whose balloon then opens the café's details.
        tap(51507900, -121900);
        balloon().performClick();
        assertEquals("Riverside Café", text(R.id.hotspot_title));
    }

    @Test
    public void locationSearchWithOneSeveralAndNoMatches() {
        type("aldermanbury");
        // A place search with a single match moves the map straight to it without a chooser.
        assertEquals(new GeoPoint(51517800, -93600), map.getMapCenter());
        assertTrue(overlay.size() >= 5);
        // three places are called Newport: the one outside the UK is not offered
        type("Newport");
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.hotspots_multi_address_dialog_item_list);
        assertEquals(2, choices.getAdapter().getCount());
        // Choosing an entry closes the chooser and centres the map on that place.
        shadowOf(choices).performItemClick(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new GeoPoint(50701100, -1292800), map.getMapCenter());
        // With no match a toast appears and the map stays where it was.
        type("Atlantis");
        assertEquals(app.getString(R.string.map_no_results), ShadowToast.getTextOfLatestToast());
        assertEquals(new GeoPoint(50701100, -1292800), map.getMapCenter());
        // a dismissed chooser leaves later map moves as plain moves: no zooming out
        type("Newport");
        ShadowDialog.getLatestDialog().cancel();
        int span = map.getLongitudeSpan();
        // Moves the centre by 800 millionths of a degree; an equal longitude span afterwards shows
        // that the zoom did not change.
        map.getController().setCenter(new GeoPoint(50701100, -1292000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(span, map.getLongitudeSpan());
    }

    @Test
    public void venueSearchFindsTheVenueByName() {
        // Switches the search box to venue search, which filters markers by name.
        click(R.id.hotspot_map_search_venue);
        type("riverside");
        assertEquals(1, overlay.size());
        click(R.id.hotspot_list_button);
        assertEquals(Collections.singletonList("Riverside Café"), listed());
        // Cancelling the venue search brings back the three markers around the user.
        click(R.id.hotspot_map_search_cancel);
        assertEquals(3, overlay.size());
    }

    @Test
    public void mapAndListRefreshWhenADownloadEnds() throws Exception {
        // The list is opened first so that its refresh can be checked as well.
        click(R.id.hotspot_list_button);
        // Deletes venue 1001 directly in the database, so only a refresh can remove its marker.
        HotspotDatabaseHelper.getInstance(app).getHotspotDao().deleteById(1001);
        HotspotDatabaseHelper.release();
        Intent status = new Intent(HotspotDownloadService.HOTSPOTS_DOWNLOAD_INTENT);
        LocalBroadcastManager.getInstance(app).sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast without the completed extra leaves the map as it was.
        assertEquals(3, overlay.size());
        // putExtra changes the shared intent, so this and every later send of status carries
        // completed set to true.
        LocalBroadcastManager.getInstance(app).sendBroadcast(status.putExtra(HotspotDownloadService.HOTSPOTS_DOWNLOAD_COMPLETED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, overlay.size());
        assertEquals(Arrays.asList("Waterloo Station", "South Bank Arts Centre"), listed());
        // a download that ends while the place chooser is open refreshes through the search path
        type("Newport");
        LocalBroadcastManager.getInstance(app).sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        // After a refresh through the search path, the map and the list show the same number of
        // hotspots.
        assertEquals(overlay.size(), listed().size());
        // a closed screen no longer refreshes its map
        int shown = overlay.size();
        controller.pause().stop().destroy();
        // Empties the table after the screen is destroyed; an unchanged count shows that the
        // broadcast no longer reaches the map.
        HotspotDatabaseHelper.getInstance(app).getHotspotDao().executeRaw("DELETE FROM hotspots");
        HotspotDatabaseHelper.release();
        LocalBroadcastManager.getInstance(app).sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, overlay.size());
    }

    @Test
    public void tooManyHotspotsInViewShowFiftyAndABanner() throws Exception {
        // Each pass copies every row under ids offset by k*k*1000 (1000, 4000, 9000), so the table
        // doubles from 12 to 24, 48 and 96 rows. The copies share their originals' coordinates.
        for (int k = 1; k <= 3; k++) HotspotDatabaseHelper.getInstance(app).getHotspotDao().executeRaw("INSERT INTO hotspots (_id, name,"
                + " shortAddress, venueCategoryType, latitudeE6, longitudeE6, searchField) SELECT _id + ?, name, shortAddress,"
                + " venueCategoryType, latitudeE6, longitudeE6, searchField FROM hotspots", String.valueOf(k * k * 1000));
        // Zooming out to 11 brings enough stacked copies into view that the overlay stops at 50
        // and the too-many banner appears.
        map.getController().setZoom(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, overlay.size());
        assertTrue(activity.findViewById(R.id.hotspot_notification_text).isShown());
        assertEquals(app.getString(R.string.map_too_many_hotspots), text(R.id.hotspot_notification_text));
    }

    @Test
    public void locationReadingsRankBothWaysAndListenersMayLeaveOnAFix() {
        long now = System.currentTimeMillis();
        Location twin = fix(now, 10);
        twin.setLatitude(51.6);
        // Equal provider, time and accuracy compare as 0 even though the latitudes differ.
        assertEquals(0, BetterLocationComparator.INSTANCE.compare(fix(now, 10), twin));
        // a newer reading from the same provider, not much less accurate, beats an older more accurate one either way round
        assertEquals(-1, BetterLocationComparator.INSTANCE.compare(fix(now, 20), fix(now - 1000, 5)));
        assertEquals(1, BetterLocationComparator.INSTANCE.compare(fix(now - 1000, 5), fix(now, 20)));

        TidiedLocationManager manager = new TidiedLocationManager(app);
        // A fix 180000 ms, three minutes, after now; listeners react only to this exact object.
        Location later = fix(now + 180000, 10);
        List<LocationListener> heard = new ArrayList<>();
        // Both listeners remove themselves while handling the fix, yet both hear it, so delivery
        // copes with listeners leaving during dispatch.
        for (int i = 0; i < 2; i++) manager.requestLocationUpdates(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == later) {
                    heard.add(this);
                    manager.removeUpdates(this);
                }
            }
        });
        manager.onLocationChanged(later);
        assertEquals(2, heard.size());
    }

    @Test
    public void theWholeWorldInViewFarFromTheMeridianStillHoldsLondon() {
        map.getController().setZoom(1);
        // At zoom 1 with the centre at longitude 100 degrees, all twelve seeded hotspots near
        // London remain in view.
        map.getController().setCenter(new GeoPoint(51503100, 100000000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, overlay.size());
    }

    /**
     * Builds a GPS fix with only time and accuracy set; latitude and longitude stay at their
     * default zero.
     */
    private static Location fix(long time, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(String query) {
        TextView box = activity.findViewById(R.id.hotspot_map_edit_box);
        box.setText(query);
        // Fires the search IME action just as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes every adapter item is a HotspotSearchResult.
     */
    private List<String> listed() {
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((HotspotSearchResult) adapter.getItem(i)).getName());
        return names;
    }

    /** Touches the map just above a point, where its marker stands. */
    private void tap(int latitudeE6, int longitudeE6) {
        GeoPoint centre = map.getMapCenter();
        // Maps a point to pixels linearly from the centre. x grows with longitude. y is subtracted
        // because screen y grows downward, and it is lifted a further 10 px onto the marker.
        float x = map.getWidth() / 2f + (longitudeE6 - centre.getLongitudeE6()) * (float) map.getWidth() / map.getLongitudeSpan();
        float y = map.getHeight() / 2f - (latitudeE6 - centre.getLatitudeE6()) * (float) map.getHeight() / map.getLatitudeSpan() - 10;
        // A down and an up at the same point form a tap on the map.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first HotspotBalloonView among the map's children, or null if no balloon is
     * open.
     */
    private View balloon() {
        for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i) instanceof HotspotBalloonView) return map.getChildAt(i);
        return null;
    }
}
