/*
 * Collects the values needed for a CloudComponent through setters that each return this builder,
 * so calls can be chained in any order. Each build() creates a new component from the current
 * values, so the builder can be reused and later setter calls only affect later builds.
 */
package com.welravel.cloudwifi.app_core;

import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.web.ClientIdentity;

import retrofit.client.Client;

/**
 * Collects the CloudComponent settings. Nothing is validated: unset fields stay null, and osVersion
 * stays 0.
 */
public final class CloudComponentBuilder {
    private com.welravel.cloudwifi.app_core.cache.AppPreferences settings;
    private HotspotCache cache;
    private ClientIdentity config;
    private String appVersionName;
    private Client client;
    private int osVersion;
    private String environment;

    public CloudComponentBuilder() {
    }

    /**
     * Build the component.
     */
    public CloudComponent build() {
        // Arguments must follow the CloudComponent constructor's order; appVersionName and
        // environment are both Strings, so swapping them would still compile.
        return new CloudComponent(config, settings, cache, client, appVersionName, osVersion,environment);
    }

    /**
     * Passed on to the device service along with the app version name.
     */
    public CloudComponentBuilder setOsVersion(int osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public CloudComponentBuilder setSettings(com.welravel.cloudwifi.app_core.cache.AppPreferences settings) {
        this.settings = settings;
        return this;
    }

    public CloudComponentBuilder setCache(HotspotCache cache) {
        this.cache = cache;
        return this;
    }

    public CloudComponentBuilder setConfig(ClientIdentity config) {
        this.config = config;
        return this;
    }

    public CloudComponentBuilder setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        return this;
    }

    public CloudComponentBuilder setClient(Client client) {
        this.client = client;
        return this;
    }

    /**
     * Only the exact value "production" changes behaviour, by turning request logging off.
     */
    public CloudComponentBuilder setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }
}
