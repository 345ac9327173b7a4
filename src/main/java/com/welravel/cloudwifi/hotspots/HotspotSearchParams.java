/*
 * Translates a content query's selection arguments and sort order into the columns, WHERE clause,
 * bound arguments and sort order of an SQLite query, with one enum constant per kind of search.
 * Text searches build LIKE patterns. Geographic searches convert decimal degrees into the integer
 * microdegree columns by rounding degrees times 1e6. The radius search turns metres into a
 * bounding box and delegates to BOUNDING_BOX_SEARCH, and the minimum-count search in turn
 * delegates to the radius search. A caller first calls parseContentQueryParams, then may call
 * followUpQueryParams with the results and a follow-up count, repeating until it returns null;
 * only CENTRE_MIN_COUNT_SEARCH overrides it to return a follow-up.
 */
package com.welravel.cloudwifi.hotspots;

import android.database.Cursor;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

public enum HotspotSearchParams {

    FIND_BY_ID {

        // Binds the caller's selectionArgs array as it is, with the ID expected in its first
        // element; the sort order is passed through unchanged, possibly null.
        @Override public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs, String sortOrder) {
            Validate.notNull(selectionArgs[0], "must have an ID for find by ID");
            return params(HotspotProvider.HOTSPOT_SEARCH_COLUMNS,
                    "_id = ?",
                    selectionArgs,
                    sortOrder);
        }
    },
    TEXT_SEARCH {

        // Without a sort order, results are ordered by the name column.
        @Override public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs, String sortOrder) {
            Validate.notNull(selectionArgs[0], "must have a selectionArg for text search");

            if (sortOrder == null) {
                sortOrder = HotspotSearchResult.NAME_FIELD;
            }

            String searchClause = "searchField LIKE ?";
            // Upper-casing with Locale.US keeps the mapping the same whatever the device locale;
            // "cafe" becomes "CAFE" and then "%CAFE%", matching it anywhere in searchField.
            final String searchArg = selectionArgs[0].toUpperCase(Locale.US);
            String[] searchArgs = new String[] {"%" + searchArg + "%"};

            // postcode-like queries match on the start of the postal code instead
            if (POSTCODE_PATTERN.matcher(searchArg).matches()) {

                // Example: "sw1a 1" upper-cases to "SW1A 1", which matches the whole pattern, so
                // the argument becomes "SW1A 1%", anchored at the start of the postal code;
                // "LONDON" fails the pattern and keeps the searchField match.
                searchClause = "postalCode LIKE ?";
                searchArgs = new String[] {searchArg + "%"};
            }

            return params(HotspotProvider.HOTSPOT_SEARCH_COLUMNS, searchClause, searchArgs, sortOrder);
        }
    },
    SUGGESTIONS_TEXT_SEARCH {

        public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs, String sortOrder) {
            // Runs the full text search logic, including postcode detection and the default name
            // ordering, then keeps only its clause, arguments and sort order and swaps in the
            // suggestion column list.
            final SQLiteQueryParams textSearchParams = TEXT_SEARCH.parseContentQueryParams(selectionArgs, sortOrder);
            return params(HotspotProvider.HOTSPOT_SUGGESTION_COLUMNS,
                    textSearchParams.whereClause,
                    textSearchParams.whereClauseArgs,
                    textSearchParams.sortOrder);
        }
    },
    BOUNDING_BOX_SEARCH {

        // Input order is north, west, south, east, but the bound array is reordered to north,
        // south, east, west to line up with the placeholders of BOUNDING_BOX_WHERE_CLAUSE. Each
        // degree value becomes microdegrees, e.g. 51.5 gives "51500000" and -0.1278 gives
        // "-127800".
        @Override public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs, String sortOrder) {
            // Any count other than four is rejected with an IllegalArgumentException before
            // parsing starts.
            Validate.isTrue(selectionArgs.length == 4, "bounding box search requires 4 parameters but got ", selectionArgs.length);
            final String northLatitudeParam = selectionArgs[0];
            final String westLongitudeParam = selectionArgs[1];
            final String southLatitudeParam = selectionArgs[2];
            final String eastLongitudeParam = selectionArgs[3];

            try {
                final double northLatitude = Double.parseDouble(northLatitudeParam);
                final double westLongitude = Double.parseDouble(westLongitudeParam);
                final double southLatitude = Double.parseDouble(southLatitudeParam);
                final double eastLongitude = Double.parseDouble(eastLongitudeParam);
                return params(HotspotProvider.HOTSPOT_SEARCH_COLUMNS,
                        BOUNDING_BOX_WHERE_CLAUSE,
                        new String[] {
                            Long.toString(Math.round(northLatitude * 1e6)),
                            Long.toString(Math.round(southLatitude * 1e6)),
                            Long.toString(Math.round(eastLongitude * 1e6)),
                            Long.toString(Math.round(westLongitude * 1e6)) },
                        sortOrder);
            } catch (NumberFormatException nfe) {
                // Rewraps an unparseable coordinate with all four raw inputs in the message; a
                // null coordinate isn't caught here, because Double.parseDouble throws
                // NullPointerException for null.
                throw new IllegalArgumentException(String.format(
                        "all lat/long coords must be provided for a bounding box search,"
                                + " but got: (%s, %s), (%s, %s)",
                                northLatitudeParam,
                                westLongitudeParam,
                                southLatitudeParam,
                                eastLongitudeParam),
                                nfe);
            }
        }
    },
    TEXT_AND_BOUNDING_BOX_SEARCH {

        @Override
        public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs,
                String sortOrder) {
            // Expects text, an including flag, then north, west, south, east; the coordinates are
            // converted and reordered exactly as in BOUNDING_BOX_SEARCH.
            Validate.isTrue(selectionArgs.length == 6, "text and bounding box search requires 6 parameters but got ", selectionArgs.length);
            final String textSearch = selectionArgs[0];
            final String includingParam = selectionArgs[1];
            final String northLatitudeParam = selectionArgs[2];
            final String westLongitudeParam = selectionArgs[3];
            final String southLatitudeParam = selectionArgs[4];
            final String eastLongitudeParam = selectionArgs[5];

            try {
                // Boolean.parseBoolean never throws: only "true", in any letter case, selects the
                // LIKE branch, and anything else, including null, selects NOT LIKE.
                final boolean including = Boolean.parseBoolean(includingParam);
                final double northLatitude = Double.parseDouble(northLatitudeParam);
                final double westLongitude = Double.parseDouble(westLongitudeParam);
                final double southLatitude = Double.parseDouble(southLatitudeParam);
                final double eastLongitude = Double.parseDouble(eastLongitudeParam);
                if (including) {
                    // Wraps the text in % so names containing it anywhere match; unlike
                    // TEXT_SEARCH, the text is neither upper-cased nor checked against the
                    // postcode pattern.
                    return params(HotspotProvider.HOTSPOT_SEARCH_COLUMNS,
                            TEXT_AND_BOUNDING_BOX_POSITIVE_WHERE_CLAUSE,
                            new String[] {
                                "%" + textSearch + "%",
                                Long.toString(Math.round(northLatitude * 1e6)),
                                Long.toString(Math.round(southLatitude * 1e6)),
                                Long.toString(Math.round(eastLongitude * 1e6)),
                                Long.toString(Math.round(westLongitude * 1e6)) },
                            sortOrder);
                } else {
                    // Passes the text without wildcards, so NOT LIKE keeps every hotspot in the
                    // box whose name doesn't match the text as a whole pattern.
                    return params(HotspotProvider.HOTSPOT_SEARCH_COLUMNS,
                            TEXT_AND_BOUNDING_BOX_NEGATIVE_WHERE_CLAUSE,
                            new String[] {
                                textSearch,
                                Long.toString(Math.round(northLatitude * 1e6)),
                                Long.toString(Math.round(southLatitude * 1e6)),
                                Long.toString(Math.round(eastLongitude * 1e6)),
                                Long.toString(Math.round(westLongitude * 1e6)) },
                            sortOrder);
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(String.format(
                        "all lat/long coords must be provided for a bounding box search,"
                                + " but got: (%s, %s), (%s, %s)",
                                northLatitudeParam,
                                westLongitudeParam,
                                southLatitudeParam,
                                eastLongitudeParam),
                                nfe);
            }
        }
    },
    CENTRE_RADIUS_SEARCH {

        @Override public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs, String sortOrder) {
            Validate.isTrue(selectionArgs.length == 3, "centre/radius search requires 3 parameters but got ", selectionArgs.length);
            final String centreLatitudeParam = selectionArgs[0];
            final String centreLongitudeParam = selectionArgs[1];
            final String radiusMetresParam = selectionArgs[2];
            try {
                final double centreLatitude = Double.parseDouble(centreLatitudeParam);
                final double centreLongitude = Double.parseDouble(centreLongitudeParam);
                final double radiusMetres = Double.parseDouble(radiusMetresParam);
                // Latitude degrees have a fixed length, so 500 m gives 500 / 111111.11 ≈ 0.0045
                // degrees.
                final double latitudeOffset = radiusMetres / HotspotSearchResult.METRES_IN_ONE_DEGREE_LAT;
                // Longitude degrees shrink with cos(latitude), so the same 500 m at latitude 60
                // (cos 0.5) gives ≈ 0.009 degrees; near a pole the cosine nears zero and the
                // offset becomes very large.
                final double longitudeOffset = radiusMetres / (HotspotSearchResult.METRES_IN_ONE_DEGREE_LAT * Math.cos(Math.toRadians(centreLatitude)));
                // The box has half-sides equal to the radius, so it encloses the circle and its
                // corners reach up to radius × √2 from the centre; it is passed on as north, west,
                // south, east strings.
                return BOUNDING_BOX_SEARCH.parseContentQueryParams(
                        new String[] {
                            Double.toString(centreLatitude + latitudeOffset),
                            Double.toString(centreLongitude - longitudeOffset),
                            Double.toString(centreLatitude - latitudeOffset),
                            Double.toString(centreLongitude + longitudeOffset),
                        },
                        sortOrder);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(
                        String.format("must provide lat/long coord and radius for a centre/radius search,"
                                + " but got: (%s, %s), %s",
                                centreLatitudeParam,
                                centreLongitudeParam,
                                radiusMetresParam),
                                nfe);
            }
        }
    },
    CENTRE_MIN_COUNT_SEARCH {

        @Override
        public SQLiteQueryParams parseContentQueryParams(String[] selectionArgs,
                String sortOrder) {
            Validate.isTrue(selectionArgs.length == 3, "centre/minCount search requires 3 parameters but got ", selectionArgs.length);
            final String centreLatitudeParam = selectionArgs[0];
            final String centreLongitudeParam = selectionArgs[1];
            final String minCountParam = selectionArgs[2];
            try {
                // Parsed only to validate; the original strings go forward, and minCount doesn't
                // shape this first query, which always uses the initial 500 m radius.
                Double.parseDouble(centreLatitudeParam);
                Double.parseDouble(centreLongitudeParam);
                Integer.parseInt(minCountParam);
                return CENTRE_RADIUS_SEARCH.parseContentQueryParams(
                        new String[] {
                            centreLatitudeParam,
                            centreLongitudeParam,
                            Double.toString(INITIAL_RADIUS_METRES_FOR_MIN_COUNT),
                        },
                        sortOrder);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(
                        String.format("must provide lat/long coord and minCount for a centre/minCount search,"
                                + " but got: (%s, %s), %s",
                                centreLatitudeParam,
                                centreLongitudeParam,
                                minCountParam),
                                nfe);
            }
        }

        @Override
        public SQLiteQueryParams followUpQueryParams(Cursor results, int followUpCount,
                String[] selectionArgs, String sortOrder) {
            // minCount is read again from the caller's original arguments, so the array given to
            // parseContentQueryParams must be passed here too.
            final String minCountParam = selectionArgs[2];
            try {
                final int minCount = Integer.parseInt(minCountParam);
                // A null cursor counts as too few results.
                if (results == null || results.getCount() < minCount) {
                    // double the search radius on each follow-up until the maximum is exceeded
                    final double nextRadius = Math.pow(2, followUpCount) * INITIAL_RADIUS_METRES_FOR_MIN_COUNT;
                    // Trace: followUpCount 1 gives 1000 m, 2 gives 2000 m and 9 gives 256000 m,
                    // the last radius within 256001; 10 gives 512000 m and ends the search with
                    // null.
                    if (nextRadius > MAX_RADIUS_METRES_FOR_MIN_COUNT) {
                        return null;
                    } else {

                        // Each follow-up is a fresh centre/radius query built from the original
                        // centre strings, not an extension of the previous box.
                        return CENTRE_RADIUS_SEARCH.parseContentQueryParams(
                                new String[] {
                                    selectionArgs[0],
                                    selectionArgs[1],
                                    Double.toString(nextRadius),
                                },
                                sortOrder);
                    }
                } else {
                    // Enough rows came back, so null tells the caller no further query is needed.
                    return null;
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(
                        String.format("must provide lat/long coord and minCount for a centre/minCount search,"
                                + " but got: (%s, %s), %s",
                                selectionArgs[0],
                                selectionArgs[1],
                                minCountParam),
                                nfe);
            }
        }
    };

    /**
     * Each constant reads selectionArgs by position in its own layout; sortOrder may be null and
     * is passed through, except where TEXT_SEARCH supplies a default.
     */
    public abstract SQLiteQueryParams parseContentQueryParams(
            String[] selectionArgs,
            String sortOrder);

    /**
     * Default for every search without a follow-up: null tells the caller to stop after the first
     * query.
     */
    public SQLiteQueryParams followUpQueryParams(
            Cursor results,
            int followUpCount,
            String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    private static SQLiteQueryParams params(
            String[] columns,
            String whereClause,
            String[] whereClauseArgs,
            String sortOrder) {
        return new SQLiteQueryParams(columns, whereClause, whereClauseArgs, sortOrder);
    }

    /**
     * Comparisons are strict, so a hotspot lying exactly on an edge of the box is excluded;
     * placeholders bind in the order north, south, east, west.
     */
    static final String BOUNDING_BOX_WHERE_CLAUSE =
            HotspotSearchResult.LATITUDE_FIELD + " < ? AND " + HotspotSearchResult.LATITUDE_FIELD + " > ? AND " + HotspotSearchResult.LONGITUDE_FIELD + " <  ? AND " + HotspotSearchResult.LONGITUDE_FIELD + " > ?";

    /**
     * Same box as BOUNDING_BOX_WHERE_CLAUSE preceded by a LIKE on the name, so the text argument
     * binds first.
     */
    static final String TEXT_AND_BOUNDING_BOX_POSITIVE_WHERE_CLAUSE =
            HotspotSearchResult.NAME_FIELD
            + " LIKE ? AND "
            + HotspotSearchResult.LATITUDE_FIELD
            + " < ? AND "
            + HotspotSearchResult.LATITUDE_FIELD
            + " > ? AND "
            + HotspotSearchResult.LONGITUDE_FIELD
            + " <  ? AND "
            + HotspotSearchResult.LONGITUDE_FIELD
            + " > ?";

    static final String TEXT_AND_BOUNDING_BOX_NEGATIVE_WHERE_CLAUSE =
            HotspotSearchResult.NAME_FIELD
            + " NOT LIKE ? AND "
            + HotspotSearchResult.LATITUDE_FIELD
            + " < ? AND "
            + HotspotSearchResult.LATITUDE_FIELD
            + " > ? AND "
            + HotspotSearchResult.LONGITUDE_FIELD
            + " <  ? AND "
            + HotspotSearchResult.LONGITUDE_FIELD
            + " > ?";

    static final int CLOSEST_MIN_COUNT = 15;
    /**
     * Radius of the first centre/minCount query; each follow-up scales it by 2 to the power of the
     * follow-up count.
     */
    static final double INITIAL_RADIUS_METRES_FOR_MIN_COUNT = 500;
    /**
     * Upper bound on follow-up radii: 500 × 2^9 = 256000 m is the last radius allowed.
     */
    static final double MAX_RADIUS_METRES_FOR_MIN_COUNT = 256001;

    /**
     * Immutable holder of one query's parts; the arrays are kept by reference, as passed in.
     */
    public static class SQLiteQueryParams {

        public SQLiteQueryParams(String[] columns, String whereClause, String[] whereClauseArgs, String sortOrder) {
            this.columns = columns;
            this.whereClause = whereClause;
            this.whereClauseArgs = whereClauseArgs;
            this.sortOrder = sortOrder;
        }
        public final String[] columns;
        public final String whereClause;
        public final String[] whereClauseArgs;
        public final String sortOrder;
    }

    /**
     * Must match the whole upper-cased query: one or two letters, a digit, an optional letter or
     * digit, then optionally spaces followed by a digit and up to two letters, e.g. "M1", "SW1A"
     * or "EC1A 1B".
     */
    private static final Pattern POSTCODE_PATTERN = Pattern.compile(
            "[a-zA-Z]{1,2}[0-9][0-9a-zA-Z]?( +| +[0-9]| +[0-9][a-zA-Z]{0,2})?", Pattern.CASE_INSENSITIVE);

}
