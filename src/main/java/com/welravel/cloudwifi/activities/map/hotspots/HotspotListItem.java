/*
 * Holds one list row: the text shown on screen, plus the raw distance used for sorting and the
 * venue id used to open details.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

public final class HotspotListItem {
    private int iconRes;
    private String venueName;
    private String address;
    private String distanceText;
    private double distance;
    private long venueId;

    /**
     * Leaves all strings null; equals and hashCode would then throw NullPointerException.
     */
    public HotspotListItem() {
    }

    public HotspotListItem(int iconRes, String venueName, String address, String distanceText, double distance, long venueId) {
        this.iconRes = iconRes;
        this.venueName = venueName;
        this.address = address;
        this.distanceText = distanceText;
        this.distance = distance;
        this.venueId = venueId;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getVenueName() {
        return venueName;
    }

    public final String getAddress() {
        return address;
    }

    public final String getDistanceText() {
        return distanceText;
    }

    public final double getDistance() {
        return distance;
    }

    /**
     * Compares the icon, address, distance text and name only; the raw distance and the venue id
     * are ignored, so two venues that display the same are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotspotListItem that = (HotspotListItem) o;

        return iconRes == that.iconRes &&
                address.equals(that.address) &&
                distanceText.equals(that.distanceText) &&
                venueName.equals(that.venueName);

    }

    public final long getVenueId() {
        return venueId;
    }

    /**
     * Uses the same four fields as equals, so equal items get equal hashes.
     */
    @Override
    public final int hashCode() {
        int result = iconRes;
        result = 31 * result + venueName.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + distanceText.hashCode();
        return result;
    }
}
