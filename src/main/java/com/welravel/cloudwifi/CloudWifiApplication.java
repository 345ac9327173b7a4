/*
 * Application entry point that builds the app's shared objects once and hands them out through
 * getters. onCreate wires them in order: API URLs, an HTTP client, the ORMLite database helper,
 * preference and SSID stores, the core component built from those, an event bus, the auth manager
 * and the Wi-Fi connector. Each getter returns null until onCreate has run.
 */
package com.welravel.cloudwifi;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.welravel.android.shared.accountmanager.library.CustomAccountManager;
import com.welravel.cloudwifi.app_core.CloudComponent;
import com.welravel.cloudwifi.app_core.CloudComponentBuilder;
import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.cache.SsidStore;
import com.welravel.cloudwifi.auth.AuthManager;
import com.welravel.cloudwifi.auth.AuthManagerImpl;
import com.welravel.cloudwifi.data.DatabaseHelper;
import com.welravel.cloudwifi.data.HotspotDataManager;
import com.welravel.cloudwifi.location.WifiConnector;
import com.welravel.cloudwifi.location.WifiConnectorImpl;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.client.OkClient;

public class CloudWifiApplication extends SkyCloudApplication {

    private static void log(String message) {
        Log.d(CloudWifiApplication.class.getSimpleName(), message);
    }
    /**
     * Passed to the core component as its config and not used anywhere else in this class.
     */
    private ApiUrls apiUrls;
    private CloudComponent appCoreComponent;
    private WifiConnectorImpl wifiConnector;
    private DatabaseHelper databaseHelper;
    private AppPreferences preferences;
    private SsidStore ssidStore;
    private HotspotDataManager dataStore;
    private com.squareup.otto.Bus bus;
    private AuthManager authManager;

    public final WifiConnector getWifiConnector() {
        return wifiConnector;
    }

    public final AppPreferences getPreferences() {
        return preferences;
    }

    public final SsidStore ssidStore() {
        return ssidStore;
    }

    public final HotspotDataManager getDataStore() {
        return dataStore;
    }

    public final com.squareup.otto.Bus getBus() {
        return bus;
    }

    public final CloudComponent getAppCoreComponent() {
        return appCoreComponent;
    }

    public final AuthManager getAuthManager() {
        return authManager;
    }

    @Override
    public void onCreate() {
        log("ENV: production");

            // Logged on every start; no StrictMode policy is set in this class.
            Log.i(CloudWifiApplication.class.getSimpleName(), "STRICTMODE off");

        // The parent onCreate runs before any of this class's objects are built.
        super.onCreate();
        log("onCreate");

        apiUrls = new ApiUrls(this);

        OkHttpClient httpClient = new OkHttpClient();
        // Both the read and connect timeouts are 7 seconds, so a stalled server fails a request
        // after at most 7 seconds per phase.
        httpClient.setReadTimeout(7, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(7, TimeUnit.SECONDS);

        // OpenHelperManager hands out a shared, reference-counted ORMLite helper rather than a new
        // database connection.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        dataStore = new HotspotDataManager(databaseHelper);
        preferences = new AppPreferences(this);
        ssidStore = new SsidStore(this);

        // Needs apiUrls, preferences, dataStore and the HTTP client, so it must be built after all
        // four; the version name and environment are fixed strings here.
        appCoreComponent = new CloudComponentBuilder()
            .setConfig(apiUrls)
            .setSettings(preferences)
            .setCache(dataStore)
            .setClient(new OkClient(httpClient))
            .setAppVersionName("2.4")
            .setOsVersion(Build.VERSION.SDK_INT)
            .setEnvironment("production")
            .build();

        bus = new com.squareup.otto.Bus();
        // Built after appCoreComponent because it takes that component's device repository, and it
        // is given Android's main-thread scheduler.
        authManager = new AuthManagerImpl(new CustomAccountManager(this),
            appCoreComponent.deviceRepository(), rx.android.schedulers.AndroidSchedulers.mainThread());

        wifiConnector = new WifiConnectorImpl(this);
    }
}
