/*
 * Kinds of item in the hotspot changes feed, assigned by HotspotRepository's grouping.
 */
package com.welravel.cloudwifi.app_core.repository;

enum RecordKind {TIMESTAMP, DELETION_VENUE_ID, HOTSPOT}
