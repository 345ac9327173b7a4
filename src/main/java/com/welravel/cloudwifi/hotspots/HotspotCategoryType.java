/*
 * Fixed set of venue categories, each tied to a "Category - Subcategory" key string and to string
 * and image resource ids for display. A key-to-constant map, filled once at class load, backs
 * findByKey, which rebuilds the key from the two parts it is given. findByName matches the Java
 * constant name instead. Both lookups fall back to OTHER_UNCLASSIFIED rather than returning null
 * or throwing.
 */
package com.welravel.cloudwifi.hotspots;

import com.welravel.cloudwifi.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum HotspotCategoryType {

	/**
	 * Image ids are shared between constants: hotel and residential use one image, the three Other
	 * types use one image, and military uses the enterprise image. An image id therefore does not
	 * identify a constant, while key strings must stay unique. The restaurant key contains an
	 * accented e, so an incoming subcategory must use that same character to match.
	 */
	ENTERPRISE_ENTERPRISE("Enterprise - Enterprise",
			R.string.venuetype_enterprise_enterprise,
			R.drawable.venuetype_enterprise_enterprise), EVENTS_ENTERTAINMENT(
			"Events - Entertainment", R.string.venuetype_events_entertainment,
			R.drawable.venuetype_events_entertainment), EVENTS_TEMPORARY_EVENT(
			"Events - Temporary Event",
			R.string.venuetype_events_temporary_event,
			R.drawable.venuetype_events_temporary_event), HOSPITALITY_CONFERENCE(
			"Hospitality - Conference",
			R.string.venuetype_hospitality_conference,
			R.drawable.venuetype_hospitality_conference), HOSPITALITY_HOTEL(
			"Hospitality - Hotel", R.string.venuetype_hospitality_hotel,
			R.drawable.venuetype_hospitality_hotel_or_residential), HOSPITALITY_HOTEL_123_STAR(
			"Hospitality - Hotel 1/2/3 Star",
			R.string.venuetype_hospitality_hotel_1_2_3_star,
			R.drawable.venuetype_hospitality_hotel_123_star), HOSPITALITY_HOTEL_45_STAR(
			"Hospitality - Hotel 4/5 Star",
			R.string.venuetype_hospitality_hotel_4_5_star,
			R.drawable.venuetype_hospitality_hotel_45_star), HOSPITALITY_RECREATION(
			"Hospitality - Recreation",
			R.string.venuetype_hospitality_recreation,
			R.drawable.venuetype_hospitality_recreation), HOSPITALITY_RESIDENTIAL(
			"Hospitality - Residential",
			R.string.venuetype_hospitality_residential,
			R.drawable.venuetype_hospitality_hotel_or_residential), OTHER_NON_PUBLIC_ACCESS(
			"Other - Non Public Access",
			R.string.venuetype_other_non_public_access,
			R.drawable.venuetype_other), OTHER_PUBLIC_ACCESS(
			"Other - Public Access", R.string.venuetype_other_public_access,
			R.drawable.venuetype_other), OTHER_UNCLASSIFIED(
			"Other - Unclassified", R.string.venuetype_other_unclassified,
			R.drawable.venuetype_other), OUTDOOR_OUTDOOR(
			"Outdoor - Outdoor", R.string.venuetype_outdoor_outdoor,
			R.drawable.venuetype_outdoor), PUBLIC_SERVICES_EDUCATION(
			"Public Services - Education",
			R.string.venuetype_public_services_education,
			R.drawable.venuetype_public_services_education), PUBLIC_SERVICES_HEALTH_AND_MEDICAL(
			"Public Services - Health and Medical",
			R.string.venuetype_public_services_health_and_medical,
			R.drawable.venuetype_public_services_health_medical), PUBLIC_SERVICES_MILITARY(
			"Public Services - Military",
			R.string.venuetype_public_services_military,
			R.drawable.venuetype_enterprise_enterprise), PUBLIC_SERVICES_PUBLIC_SERVICES(
			"Public Services - Public Services",
			R.string.venuetype_public_services_public_services,
			R.drawable.venuetype_public_services), RETAIL_AUTOMOTIVE(
			"Retail - Automotive", R.string.venuetype_retail_automotive,
			R.drawable.venuetype_retail_automotive), RETAIL_PUBS_AND_BARS(
			"Retail - Pubs & Bars", R.string.venuetype_retail_pubs_and_bars,
			R.drawable.venuetype_retail_pubs_bars), RETAIL_RESTAURANT_AND_CAFE(
			"Retail - Restaurant & Caf\u00e9", R.string.venuetype_retail_restaurant_and_cafe,
			R.drawable.venuetype_retail_restaurant_cafe), RETAIL_RETAIL(
			"Retail - Retail", R.string.venuetype_retail_retail,
			R.drawable.venuetype_retail_retail), TRANSPORT_AIRPORT(
			"Transport - Airport", R.string.venuetype_transport_airport,
			R.drawable.venuetype_transport_airport), TRANSPORT_RAIL_STATION(
			"Transport - Rail Station",
			R.string.venuetype_transport_rail_station,
			R.drawable.venuetype_transport_rail_station), TRANSPORT_ROAD_SERVICES(
			"Transport - Road Services",
			R.string.venuetype_transport_road_services,
			R.drawable.venuetype_transport_road_services), TRANSPORT_SEA_PORT(
			"Transport - Sea Port", R.string.venuetype_transport_sea_port,
			R.drawable.venuetype_transport_sea_port), ;

	/**
	 * Keyed by the exact key text, so matching is case-sensitive and depends on the single spaces
	 * around the hyphen.
	 */
	private static final Map<String, HotspotCategoryType> CATEGORIES_BY_KEY;

	static {
		CATEGORIES_BY_KEY = new HashMap<String, HotspotCategoryType>();
		for (HotspotCategoryType categoryType : EnumSet
				.allOf(HotspotCategoryType.class)) {
			// Enum constants are built before this static block runs, so every key is already set
			// here; a duplicate key would keep only the later constant.
			CATEGORIES_BY_KEY.put(categoryType.getCategoryKey(), categoryType);
		}
	}

	private final String categoryKey;
	private final int nameResourceId;
	private final int imageResourceId;

	private HotspotCategoryType(String categoryKey, int nameResourceId,
			int imageResourceId) {
		this.categoryKey = categoryKey;
		this.nameResourceId = nameResourceId;
		this.imageResourceId = imageResourceId;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public int getNameResourceId() {
		return nameResourceId;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public static HotspotCategoryType findByKey(String category,
			String subCategory) {
		// For ("Retail", "Pubs & Bars") the key is "Retail - Pubs & Bars", which gives
		// RETAIL_PUBS_AND_BARS. A null part is formatted as "null", so ("Retail", null) finds
		// nothing and falls back.
		String key = String.format("%s - %s", category, subCategory);
		HotspotCategoryType categoryType = CATEGORIES_BY_KEY.get(key);
		if (categoryType == null) {
			categoryType = HotspotCategoryType.OTHER_UNCLASSIFIED;
		}
		return categoryType;
	}

	public static HotspotCategoryType findByName(String name) {
		HotspotCategoryType categoryType;
		if (name == null) {
			categoryType = HotspotCategoryType.OTHER_UNCLASSIFIED;
		} else {
			try {
				// valueOf needs the exact constant name, for example "TRANSPORT_AIRPORT", not the
				// key "Transport - Airport"; any other text throws IllegalArgumentException, which
				// is caught below.
				categoryType = HotspotCategoryType.valueOf(name);
			} catch (IllegalArgumentException e) {
				categoryType = HotspotCategoryType.OTHER_UNCLASSIFIED;
			}
		}
		return categoryType;
	}

}
