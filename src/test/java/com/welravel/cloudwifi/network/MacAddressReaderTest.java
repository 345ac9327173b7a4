/*
 * Checks how the application reacts to Wi-Fi state broadcasts. A disabled state leaves the
 * authorization manager's MAC address null and starts no service. An enabled state stores the MAC
 * from WifiManager's connection info and starts SsidUpdateService.
 */
package com.welravel.cloudwifi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.ssid.SsidUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MacAddressReaderTest {
    private final SkyCloudApplication app = (SkyCloudApplication) RuntimeEnvironment.getApplication();

    /**
     * Sends the state change and idles the main looper so the registered receiver has run before
     * the caller asserts.
     */
    private void wifiState(int state) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiEnabledStoresMacAndStartsSsidUpdate() {
        // The connection info is set before any broadcast, so the receiver already has a MAC it
        // could read while Wi-Fi is disabled.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertNull(app.getAuthorizationManager().getMacAddress());
        // getNextStartedService removes the intent it returns, so the later check sees only the
        // service started on enable.
        assertNull(shadowOf(app).getNextStartedService());

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals("00:11:22:33:44:55", app.getAuthorizationManager().getMacAddress());
        assertEquals(SsidUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
