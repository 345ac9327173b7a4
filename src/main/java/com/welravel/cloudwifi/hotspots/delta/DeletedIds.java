/*
 * Holds one deleted hotspot id as a long, exposed through a plain getter and setter.
 */
package com.welravel.cloudwifi.hotspots.delta;

public class DeletedIds {

    private long deletedHotspotId;

    public long getDeletedHotspotId() {
        return deletedHotspotId;
    }

    public void setDeletedHotspotId(long deletedHotspotId) {
        this.deletedHotspotId = deletedHotspotId;
    }
}
