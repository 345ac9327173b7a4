package com.welravel.cloudwifi.app_core.web;

/**
 * Two string accessors describing the calling client.
 */
public interface ClientIdentity {

    String getClientType();

    String getClientId();

}
