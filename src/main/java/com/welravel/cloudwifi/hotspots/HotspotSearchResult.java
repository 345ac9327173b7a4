/*
 * Holds one hotspot venue both as an ORMLite-mapped row and as a serializable value: ID, name,
 * short address, category and a location stored as integer microdegrees, where null coordinates
 * mean no location. setLocation validates decimal degrees and converts them, while getGeoPoint and
 * getLocation lazily build and cache map and Android location objects from those integers.
 * setDistanceFromLocation fills a transient distance that the list sorts and displays; it is reset
 * to infinity on deserialization, so an unknown distance reads as infinity.
 */
package com.welravel.cloudwifi.hotspots;

import android.location.Location;
import android.location.LocationManager;

import com.welravel.cloudwifi.json.JsonMapperMarker;
import com.google.android.maps.GeoPoint;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class HotspotSearchResult implements Serializable, JsonMapperMarker {

	private static final long serialVersionUID = 1034687447975657999L;

	/**
	 * Column names shared by the ORMLite mapping, the cursor reader and the search WHERE clauses,
	 * so renaming one changes all of them.
	 */
	public static final String NAME_FIELD = "name";
	public static final String SHORT_ADDRESS_FIELD = "shortAddress";
	public static final String CATEGORY_TYPE_FIELD = "venueCategoryType";
	public static final String LATITUDE_FIELD = "latitudeE6";
	public static final String LONGITUDE_FIELD = "longitudeE6";

	public static final double METRES_IN_ONE_DEGREE_LAT = 111111.11111111111;

	@DatabaseField(columnName = "_id", id = true)
	private long venueId;

	@DatabaseField(columnName = NAME_FIELD)
	private String name;

	@DatabaseField(columnName = SHORT_ADDRESS_FIELD)
	private String shortAddress;

	@DatabaseField(columnName = CATEGORY_TYPE_FIELD)
	private HotspotCategoryType venueCategoryType;

	/**
	 * Microdegrees, e.g. 51.5 degrees is 51500000; indexed because bounding-box queries filter on
	 * it. Null together with longitudeE6 means no location.
	 */
	@DatabaseField(columnName = LATITUDE_FIELD, index=true)
	private Integer latitudeE6;

	@DatabaseField(columnName = LONGITUDE_FIELD, index=true)
	private Integer longitudeE6;

	/**
	 * Not persisted; positive infinity means the distance is unknown, which sorts such results
	 * last and hides the distance in the list row.
	 */
	private transient float distanceFromCentreInMetres = Float.POSITIVE_INFINITY;

	/**
	 * Caches derived from latitudeE6 and longitudeE6, cleared on every setLocation call.
	 */
	private transient GeoPoint geoPoint;
	private transient Location location;

	public HotspotSearchResult() {}

	public HotspotSearchResult(
			long venueId,
			String name,
			String shortAddress,
			HotspotCategoryType venueCategory,
			Double latitude, Double longitude) {
		this.venueId = venueId;
		this.name = name;
		this.shortAddress = shortAddress;
		this.venueCategoryType = venueCategory;
		// Going through setLocation gives the constructor the same validation and rounding as
		// later updates.
		setLocation(latitude, longitude);
	}

	public long getVenueId() {
		return venueId;
	}

	protected void setVenueId(long venueId) {
		this.venueId = venueId;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getShortAddress() {
		return shortAddress;
	}

	protected void setShortAddress(String shortAddress) {
		this.shortAddress = shortAddress;
	}

	public HotspotCategoryType getVenueCategoryType() {
		return venueCategoryType;
	}

	protected void setVenueCategoryType(HotspotCategoryType venueCategoryType) {
		this.venueCategoryType = venueCategoryType;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("HotspotSearchResult: ");
		builder.append("name: ").append(name);
		builder.append(", shortAddress: ").append(shortAddress);
		builder.append(", category: ").append(venueCategoryType);
		builder.append(", location: ").append(latitudeE6).append(',').append(longitudeE6);

		return builder.toString();
	}

	public Integer getLatitudeE6() {
		return latitudeE6;
	}

	protected void setLatitudeE6(Integer latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public Integer getLongitudeE6() {
		return longitudeE6;
	}

	protected void setLongitudeE6(Integer longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	/**
	 * Also resets the cached GeoPoint and Location, so they are rebuilt from the new coordinates.
	 */
	public void setLocation(Double latitude, Double longitude) {
		// (0,0), (1,1) and out-of-range coordinates are treated as missing
		if (latitude == null || longitude == null
				|| (latitude == 0 && longitude == 0)
				|| (latitude == 1 && longitude == 1)
				|| !(latitude <= 90)
				|| !(latitude >= -90)
				|| !(longitude <= 180)
				|| !(longitude >= -180)) {
			// Also reached for NaN: every comparison with NaN is false, so the negated range
			// checks reject it.
			this.latitudeE6 = null;
			this.longitudeE6 = null;
			geoPoint = null;
			location = null;
		} else {
			// Rounded to the nearest microdegree, e.g. 51.5000009 becomes 51500001.
			latitudeE6 = (int) Math.round(latitude * 1e6);
			longitudeE6 = (int) Math.round(longitude * 1e6);
			geoPoint = null;
			location = null;
		}
	}

	public boolean hasLocation() {
		return latitudeE6 != null && longitudeE6 != null;
	}

	public GeoPoint getGeoPoint() {
		if (hasLocation() && geoPoint == null) geoPoint = new GeoPoint(latitudeE6, longitudeE6);
		return geoPoint;
	}

	public Location getLocation() {
		if (hasLocation() && location == null) {
			// Built once from the stored microdegrees, e.g. 51500000 / 1e6 = 51.5; the provider
			// name only labels the object.
			final Location newLocation = new Location(LocationManager.GPS_PROVIDER);
			newLocation.setLatitude(latitudeE6 / 1e6);
			newLocation.setLongitude(longitudeE6 / 1e6);
			location = newLocation;
		}
		return location;
	}

	public void setDistanceFromLocation(Location location) {
		if (hasLocation()) {
			// Distance in metres from this hotspot's cached Location to the given one.
			distanceFromCentreInMetres = getLocation().distanceTo(location);
		} else {
			distanceFromCentreInMetres = Float.POSITIVE_INFINITY;
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient floats deserialize as 0, which would read as a known zero distance, so the
		// unknown marker is restored.
		distanceFromCentreInMetres = Float.POSITIVE_INFINITY;
	}

	/**
	 * @return the distanceFromCentreInMetres
	 */
	public float getDistanceFromCentreInMetres() {
		return distanceFromCentreInMetres;
	}
}
