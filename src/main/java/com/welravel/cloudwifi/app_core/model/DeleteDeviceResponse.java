/*
 * Empty type with no fields or methods, so it carries no response data.
 */
package com.welravel.cloudwifi.app_core.model;

public class DeleteDeviceResponse {
}
