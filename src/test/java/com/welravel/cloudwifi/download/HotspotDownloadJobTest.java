/*
 * Runs HotSpotIntentService as the splash screen starts it, feeding it GPS fixes near Camden, and
 * checks what it stores: hotspots near the location and from the delta, the update timestamp and
 * the set of SSIDs. A second run checks that only changes since the stored timestamp are fetched.
 * A separate test checks that every location listener is removed when the service is destroyed.
 */
package com.welravel.cloudwifi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.activities.splash.SkyCloudActivity;
import com.welravel.cloudwifi.data.DatabaseHelper;
import com.welravel.cloudwifi.data.model.HotspotData;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class HotspotDownloadJobTest extends StandIn {
    private final CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();
    private final RuntimeExceptionDao<HotspotData, Long> hotspots = OpenHelperManager.getHelper(app, DatabaseHelper.class).getHotspotDataDao();

    /** Runs the service on its own thread as Android would, with a fix near Camden, until Camden's bar is stored. */
    private void run(Intent intent) throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location camden = new Location(LocationManager.GPS_PROVIDER);
        camden.setLatitude(51.538);
        camden.setLongitude(-0.142);
        // startCommand(0, 1) hands the intent to the service with start id 1; the loop then polls
        // the database for the result.
        ServiceController<HotSpotIntentService> service = Robolectric.buildService(HotSpotIntentService.class, intent).create().startCommand(0, 1);
        // Up to 150 passes of 100 ms, 15 seconds; each pass resends the fix and drains the main
        // looper so location callbacks reach the service whenever it is listening.
        for (int i = 0; i < 150 && !(hotspots.idExists(1013L) && app.getPreferences().getHotspotUpdateTimestamp() != null); i++) {
            shadowOf(locations).simulateLocation(camden);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // An extra half second before destroy gives the service time beyond the condition the loop
        // waited for.
        Thread.sleep(500);
        service.destroy();
    }

    @Test
    public void splashStartsTheDownloadOfHotspotsNearTheLocationAndTheDelta() throws Exception {
        // the database helper outlives each test's application, so rows other tests stored go first
        hotspots.executeRaw("DELETE FROM hotspots2");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The intent the splash screen started is reused for both runs, so the service gets
        // exactly what the splash sends.
        Intent intent = shadowOf(Robolectric.buildActivity(SkyCloudActivity.class).setup().get()).getNextStartedService();
        run(intent);
        // 1013's owner is left out of the delta, so it came from the search near the location; 1010 was deleted
        assertEquals(14, hotspots.countOf());
        assertFalse(hotspots.idExists(1010L));
        assertEquals("2015-03-15T12:00:00.000Z", app.getPreferences().getHotspotUpdateTimestamp());
        // The SSID set is stored under the key ssids in its own preferences file.
        assertEquals(new HashSet<>(Arrays.asList("CloudWiFi", "CloudWiFi-Secure", "CloudWiFi-Guest", "tc-te-22")),
                app.getSharedPreferences("SkyWifiSsids", Context.MODE_PRIVATE).getStringSet("ssids", null));

        // a second run asks only for what changed since the stored time: nothing brings back the far-away 1011
        hotspots.deleteById(1011L);
        hotspots.deleteById(1013L);
        run(intent);
        assertTrue(hotspots.idExists(1013L));
        assertFalse(hotspots.idExists(1011L));
    }

    @Test
    public void locationUpdatesOfEveryIntentStopWithTheService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(HotSpotIntentService.class).create().destroy();
        // two intents queued and no fix: each asks for updates
        ServiceController<HotSpotIntentService> service = Robolectric.buildService(HotSpotIntentService.class).create().startCommand(0, 1).startCommand(0, 2);
        // Start id 2 passed to stopSelf marks the second intent as handled; waits up to ten
        // seconds for it.
        for (int i = 0; i < 100 && shadowOf(service.get()).getStopSelfId() != 2; i++) Thread.sleep(100);
        service.destroy();
        // Destroying the service must leave no location listener registered, including the one the
        // first intent asked for.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }
}
