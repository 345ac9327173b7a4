/*
 * Carries one hotspot delta read from JSON: a last-updated timestamp string, lists of added and
 * updated hotspots, and deleted hotspot ids. Jackson fills it through the hyphenated property
 * names on the fields and getters.
 */
package com.welravel.cloudwifi.hotspots.delta;

import com.welravel.cloudwifi.hotspots.Hotspot;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Properties not named here are ignored on deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HotspotDeltaResponse {

    @JsonProperty("last-updated")
    private String lastUpdatedTimeStamp;

    @JsonProperty("added-hotspots")
    private List<Hotspot> addedHotspots;

    @JsonProperty("updated-hotspots")
    private List<Hotspot> updatedHotspots;

    /**
     * Deleted hotspots come only as bare int ids, not as full Hotspot objects.
     */
    @JsonProperty("deleted-ids")
    private int[] deletedIds;

    @JsonProperty("added-hotspots")
    public List<Hotspot> getAddedHotspots() {
        return addedHotspots;
    }

    public void setAddedHotspots(List<Hotspot> addedHotspots) {
        this.addedHotspots = addedHotspots;
    }

    @JsonProperty("deleted-ids")
    public int[] getDeletedIds() {
        return deletedIds;
    }

    public void setDeletedIds(int[] deletedIds) {
        this.deletedIds = deletedIds;
    }

    /**
     * The getter name differs from the field name lastUpdatedTimeStamp, and this annotation ties
     * both to the same JSON property.
     */
    @JsonProperty("last-updated")
    public String getLastUpdated() {
        return lastUpdatedTimeStamp;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdatedTimeStamp = lastUpdated;
    }

    @JsonProperty("updated-hotspots")
    public List<Hotspot> getUpdatedHotspots() {
        return updatedHotspots;
    }

    public void setUpdatedHotspots(List<Hotspot> updatedHotspots) {
        this.updatedHotspots = updatedHotspots;
    }
}
