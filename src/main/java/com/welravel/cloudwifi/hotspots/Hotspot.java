/*
 * Persistent, JSON-mapped record of one hotspot venue, extending HotspotSearchResult with owner,
 * phone, SSID and address fields. Jackson builds instances through createHotspot, which sets the
 * inherited fields via setters, flattens the nested address into columns with
 * populateHotspotAddress, and then derives searchField from the name and full address. searchField
 * is not updated automatically, so it has to be regenerated after the name or the address changes;
 * setPostalAddress does this for the address. ORMLite stores searchField and postalCode in indexed
 * columns.
 */
package com.welravel.cloudwifi.hotspots;

import com.welravel.cloudwifi.json.JsonMapperMarker;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable(tableName = Hotspot.TABLE_NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hotspot extends HotspotSearchResult implements Serializable, JsonMapperMarker {

    // change on schema
    static final int DATABASE_VERSION = 5;
    
	private static final long serialVersionUID = -7996846675684516950L;
	// table name and various field names
	static final String TABLE_NAME = "hotspots";
	/**
	 * Column name constants are public so that queries can refer to the indexed columns by the
	 * same names the annotations use.
	 */
	public static final String SEARCH_FIELD = "searchField";

	public static final String POSTAL_CODE_FIELD = "postalCode";
	// venue related
    @DatabaseField
    protected long ownerId;

	// venue related
	@DatabaseField
	private String phoneNumber;
	// WLAN related
	@DatabaseField
	private String ssid;

	// address parts
	@DatabaseField
	private String fullAddress;

	@DatabaseField
	private String addressLine1;

	@DatabaseField
	private String addressLine2;

	@DatabaseField
	private String addressLine3;

	@DatabaseField
	private String city;

	@DatabaseField
	private String county;

	@DatabaseField(columnName = POSTAL_CODE_FIELD, index = true)
	private String postalCode;

	@DatabaseField
	private String country;

	@DatabaseField(columnName = SEARCH_FIELD, index = true)
	private String searchField;

	@JsonCreator
	public static Hotspot createHotspot(@JsonProperty("venueId") long venueId,
			@JsonProperty("ownerId") long ownerId,
			@JsonProperty("name") String name,
			@JsonProperty("phoneNumber") String phoneNumber,
			@JsonProperty("ssid") String ssid,
			@JsonProperty("venueCategory") String venueCategory,
			@JsonProperty("venueSubCategory") String venueSubCategory,
			@JsonProperty("latitude") Double latitude,
			@JsonProperty("longitude") Double longitude,
			@JsonProperty("address") PostalAddress postalAddress) {

		Hotspot hotspot = new Hotspot();
		hotspot.setVenueId(venueId);
		hotspot.ownerId = ownerId;
		hotspot.setName(name);
		hotspot.phoneNumber = phoneNumber;
		hotspot.ssid = ssid;

		// findByKey falls back to OTHER_UNCLASSIFIED for an unknown or null category pair, so the
		// venue type set here is never null.
		hotspot.setVenueCategoryType(HotspotCategoryType.findByKey(
				venueCategory, venueSubCategory));
		hotspot.setLocation(latitude, longitude);

		populateHotspotAddress(hotspot, postalAddress);
		// Must run last, because it reads both the name set above and fullAddress set by
		// populateHotspotAddress.
		hotspot.generateSearchField();
		return hotspot;
	}

	/**
	 * A null address sets the line, city, county, postal code and country columns to null, but
	 * short and full address to empty strings, so the address line of searchField is then empty
	 * rather than "NULL".
	 */
	protected static void populateHotspotAddress(Hotspot hotspot,
			PostalAddress postalAddress) {
		hotspot.addressLine1 = (postalAddress != null) ? postalAddress.getAddressLine1()
				: null;
		hotspot.addressLine2 = (postalAddress != null) ? postalAddress.getAddressLine2()
				: null;
		hotspot.addressLine3 = (postalAddress != null) ? postalAddress.getAddressLine3()
				: null;
		hotspot.city = (postalAddress != null) ? postalAddress.getCity() : null;
		hotspot.county = (postalAddress != null) ? postalAddress.getCounty()
				: null;
		hotspot.postalCode = (postalAddress != null) ? postalAddress.getPostalCode()
				: null;
		hotspot.country = (postalAddress != null) ? postalAddress.getCountry()
				: null;
		hotspot.setShortAddress(postalAddress != null ? postalAddress.getShortAddress()
				: "");
		hotspot.fullAddress = (postalAddress != null) ? postalAddress.getFullAddress()
				: "";
	}

	void generateSearchField() {
		// %S upper-cases each argument and %n inserts the platform line separator. For example,
		// name "Cafe" and address "1 High St" give "CAFE", a line break, then "1 HIGH ST"; a null
		// name is written as "NULL".
		searchField = String.format(Locale.US, "%S%n%S", getName(), fullAddress);
	}

	public String getSearchField() {
		return searchField;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getSsid() {
		return ssid;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Bound to the JSON "address" property so that setting the address through this setter keeps
	 * the address columns and searchField in step.
	 */
	@JsonProperty("address")
	public void setPostalAddress(PostalAddress postalAddress) {
		populateHotspotAddress(this, postalAddress);
		generateSearchField();
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Hotspot: ");
		sb.append("name: ").append(getName());
		sb.append(", shortAddress: ").append(getShortAddress());
		sb.append(", category: ").append(getVenueCategoryType());
		sb.append(", location: ").append(getLatitudeE6()).append(',')
				.append(getLongitudeE6());
		sb.append(", fullAddress: ").append(fullAddress);
		sb.append(", ownerId: ").append(ownerId);
		sb.append(", phoneNumber: ").append(phoneNumber);
		sb.append(", ssid: ").append(ssid);

		return sb.toString();
	}

}
