package com.welravel.cloudwifi.json;

/**
 * Marker Interface to mark POJOs that are used by our Jackson Mapper
 */
public interface JsonMapperMarker {
}
