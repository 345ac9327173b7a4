/*
 * Gives each screen typed getters for app-wide objects, each read by casting getApplication() to
 * CloudWifiApplication. CloudWifiApplication must therefore be the manifest's application class,
 * or every getter throws ClassCastException.
 */
package com.welravel.cloudwifi.activities;

import android.support.v4.app.FragmentActivity;

import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.app_core.CloudComponent;
import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.repository.HotspotRepository;
import com.welravel.cloudwifi.auth.AuthManager;
import com.welravel.cloudwifi.location.WifiConnector;
import com.squareup.otto.Bus;

/**
 * Hands the screens the app-wide objects that CloudWifiApplication builds.
 */
public abstract class BaseActivity extends FragmentActivity {

    private CloudWifiApplication app() {
        return (CloudWifiApplication) getApplication();
    }

    public AuthManager getAuthManager() {
        return app().getAuthManager();
    }

    public HotspotCache getDataStore() {
        return app().getDataStore();
    }

    public Bus getBus() {
        return app().getBus();
    }

    public CloudComponent getAppCore() {
        return app().getAppCoreComponent();
    }

    public WifiConnector getWifiConnector() {
        return app().getWifiConnector();
    }

    public HotspotRepository getHotspotRepository() {
        // The repository is read through the app core component on each call rather than from a
        // getter of its own on the application.
        return app().getAppCoreComponent().hotspotRepository();
    }
}
