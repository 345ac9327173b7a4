/*
 * Value class for a map view's center and its latitude and longitude spans in microdegrees, the
 * units of GeoPoint's E6 values. TrackingMapView compares instances through equals to tell when
 * the map has moved. getBoundsForQuery turns the region into four decimal-degree edge strings. A
 * regex helper trims trailing non-numeric text from a coordinate string.
 */
package com.welravel.cloudwifi.ui.map;

import com.google.android.maps.GeoPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Immutable value class which represents the state of a view region on a map screen.
 * 
 */
public class MapViewRegion {
	
	/**
	 * Anchored at the start: an optional minus sign, one to three digits, then an optional
	 * fraction.
	 */
	private static final String COORDINATE_PATTERN_REGEX = "^-?\\d{1,3}(\\.\\d+)?";

	private final GeoPoint center;
	private final int latSpan;
	private final int lonSpan;
	
	private Matcher coordinateMatcher;
	private Pattern coordinatePattern;

	public MapViewRegion(GeoPoint center, int latSpan, int lonSpan) {
		this.center = center;
		this.latSpan = latSpan;
		this.lonSpan = lonSpan;
		// Compiled per instance; the matcher is made on first use and then reused with reset.
		this.coordinatePattern = Pattern.compile(COORDINATE_PATTERN_REGEX);
	}
	
	public GeoPoint getCenter() {
		return center;
	}
	
	public int getLatSpan() {
		return latSpan;
	}
	
	public int getLonSpan() {
		return lonSpan;
	}

	public String[] getBoundsForQuery() {
		// Works in 1e-7 degree units, so E6 values are scaled by 10. For example, a center
		// latitude of 51500000 becomes 515000000, and a span of 200000 gives a half span of
		// 1000000, so north is 51.6 and south is 51.4.
		int centerLatitude = getCenter().getLatitudeE6() * 10;
		long centerLongitude = getCenter().getLongitudeE6() * 10L;
		int halfSpanLatitude = (getLatSpan() * 10) / 2;
		long halfSpanLongitude = (getLonSpan() * 10L) / 2;
		// Longitudes are held in long: a span near 360 degrees passes the int range after the
		// times-10 scale.
		int northEdge = centerLatitude + halfSpanLatitude;
		int southEdge = centerLatitude - halfSpanLatitude;
		long eastEdge = centerLongitude + halfSpanLongitude;
		long westEdge = centerLongitude - halfSpanLongitude;
		// Order is north, west, south, east. Edges are not clamped, so a center longitude of 170
		// degrees with a 40-degree span gives east 190.0.
		return new String[] {
				Double.toString(northEdge / 1e7),
				Double.toString(westEdge  / 1e7),
				Double.toString(southEdge / 1e7),
				Double.toString(eastEdge  / 1e7)
		};
	}
	
	String stripCoordinateOfTrailingNonNumericCharacters(String coordinate) {
		if (coordinateMatcher != null) {
			coordinateMatcher.reset(coordinate); 
		} else {
			coordinateMatcher = coordinatePattern.matcher(coordinate);
		}
		
		// find returns the leading numeric part, so "51.5074abc" gives "51.5074", while "abc"
		// throws IllegalArgumentException.
		if (coordinateMatcher.find()) {
			return coordinateMatcher.group();
		} else {
			throw new IllegalArgumentException("Invalid coordinate value: " + coordinate);
		}
	}
	
	@Override
	public boolean equals(Object that) {
		boolean result;

		if (this == that) {
			result = true;
		} else if (!(that instanceof MapViewRegion)) {
			result = false;
		} else {
			MapViewRegion other = (MapViewRegion) that;
			// Compares only the center, using GeoPoint.equals, and the two spans; the pattern and
			// matcher play no part.
			result = new EqualsBuilder()
				.append(this.center, other.center)
				.append(this.latSpan, other.latSpan)
				.append(this.lonSpan, other.lonSpan)
				.isEquals();
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal regions hash equally.
		return new HashCodeBuilder()
			.append(center)
			.append(latSpan)
			.append(lonSpan).toHashCode();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append(center)
			.append(latSpan)
			.append(lonSpan).toString();
	}
	
}
