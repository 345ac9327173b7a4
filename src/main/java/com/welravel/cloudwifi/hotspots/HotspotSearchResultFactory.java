/*
 * Builds a HotspotSearchResult from the current row of a cursor, which must already be positioned.
 * Only _id is required; every other column is read when the projection has it and its value isn't
 * null, otherwise the field keeps its default.
 */
package com.welravel.cloudwifi.hotspots;

import android.database.Cursor;

public class HotspotSearchResultFactory {

    public HotspotSearchResult fromCursor(Cursor cursor) {
        HotspotSearchResult result = new HotspotSearchResult();
        // getColumnIndexOrThrow fails with IllegalArgumentException when the projection lacks _id.
        result.setVenueId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        int columnIndex;
        columnIndex = cursor.getColumnIndex(HotspotSearchResult.NAME_FIELD);
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) result.setName(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(HotspotSearchResult.SHORT_ADDRESS_FIELD);
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) result.setShortAddress(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(HotspotSearchResult.CATEGORY_TYPE_FIELD);
        String categoryName = null;
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) categoryName = cursor.getString(columnIndex);
        // The category is always set, with null passed to findByName when the column is missing or
        // null.
        result.setVenueCategoryType(HotspotCategoryType.findByName(categoryName));

        columnIndex = cursor.getColumnIndex(HotspotSearchResult.LATITUDE_FIELD);
        // Microdegrees go straight into the E6 setters, skipping setLocation's range checks.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) result.setLatitudeE6(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(HotspotSearchResult.LONGITUDE_FIELD);
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) result.setLongitudeE6(cursor.getInt(columnIndex));

        return result;
    }

}
