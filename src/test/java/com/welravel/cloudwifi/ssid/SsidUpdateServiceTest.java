/*
 * Runs SsidUpdateService on the test thread, then compares the SSIDs configured in WifiManager
 * with those stored in SsidModel. The tests cover fetched SSIDs replacing stale ones, no second
 * fetch within a day, and a failed download keeping the stored SSIDs. Expected SSIDs appear in
 * double quotes because that is how they appear in WifiConfiguration.SSID.
 */
package com.welravel.cloudwifi.ssid;

import com.welravel.cloudwifi.StandIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;


import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsidUpdateServiceTest extends StandIn {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects configured SSIDs into a TreeSet so the string form is sorted and does not depend on
     * the order WifiManager returns them.
     */
    private String configured() {
        TreeSet<String> ssids = new TreeSet<>();
        for (WifiConfiguration c : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            ssids.add(c.SSID);
        }
        return ssids.toString();
    }

    private void runService() {
        // Runs one pass of the service without destroying it.
        Robolectric.buildIntentService(SsidUpdateService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void fetchedSsidsAreConfiguredAndDroppedOnesRemoved() {
        // "Retired" is stored before the first fetch. Because the fetched list lacks it, it ends
        // up in neither the Wi-Fi configuration nor the model.
        new SsidModel(app).addSsids(Collections.singletonList("Retired"));
        runService();
        assertEquals("[\"CloudWiFi\", \"CloudWiFi-Guest\", \"CloudWiFi-Secure\", \"_The Cloud\"]", configured());
        assertEquals(new TreeSet<>(Arrays.asList("CloudWiFi", "CloudWiFi-Guest", "CloudWiFi-Secure", "_The Cloud")),
                new TreeSet<>(new SsidModel(app).getAllSsids()));
    }

    @Test
    public void ssidsAreNotFetchedAgainWithinADay() {
        runService();
        // Added after a fetch has already run, "Retired" survives the second run: no new fetch
        // happens, so nothing removes it, and it is configured alongside the fetched SSIDs.
        new SsidModel(app).addSsids(Collections.singletonList("Retired"));
        runService();
        assertEquals("[\"CloudWiFi\", \"CloudWiFi-Guest\", \"CloudWiFi-Secure\", \"Retired\", \"_The Cloud\"]", configured());
    }

    @Test
    public void failedDownloadKeepsStoredSsidsAndAddsTheFixedOne() {
        new SsidModel(app).addSsids(Collections.singletonList("Kept"));
        // An unreachable server makes the download fail; the finally block restores the server
        // field's base URL.
        System.setProperty("cloudwifi.server", "http://127.0.0.1:9");
        try {
            runService();
        } finally {
            System.setProperty("cloudwifi.server", server.baseUrl());
        }
        assertEquals("[\"Kept\", \"_The Cloud\"]", configured());
        List<String> stored = new SsidModel(app).getAllSsids();
        // Compared as a List, so order counts: the previously stored SSID comes first, followed by
        // the fixed SSID the service always adds.
        assertEquals(Arrays.asList("Kept", "_The Cloud"), stored);
    }
}
