package com.welravel.cloudwifi.hotspots;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.welravel.cloudwifi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only provider over the hotspots table for searches and global search suggestions. Single
 * lookup, insert, update and delete always throw.
 */
public class HotspotProvider extends ContentProvider {

    /**
     * Both values are cached on first use. Later calls ignore the context they are given.
     */
    public static String authority;
    public static Uri contentUri;
    private static final String TAG = "HotspotProvider";
    public final static String HOTSPOT_MIME_TYPE = "vnd.android.cursor.item/vnd.net.thecloud.hotspots";
    public final static String HOTSPOT_SEARCH_MIME_TYPE = "vnd.android.cursor.dir/vnd.net.thecloud.hotspotsearch";

    private static UriMatcher uriMatcher;
    private static final int SEARCH_HOTSPOTS = 0;
    private static final int GET_HOTSPOT = 1;
    private static final int SEARCH_SUGGEST = 2;

    /**
     * Used as the query builder's projection map, so only these keys are accepted as requested
     * columns. The suggestion columns map to expressions such as "name AS suggest_text_1".
     */
    static final Map<String, String> COLUMN_ALIASES = buildColumnAliases();

    // Global Search Suggestions Provider suggestion columns
    static final String[] HOTSPOT_SUGGESTION_COLUMNS = { BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, };

    // Columns to be added for those entries in Global Search Provider which don't corresponds
    // to a Hotspot from database. Map Search Options are an example.
    // Search Suggestion order is : top map search option & then actual hotspots matches
    static final String[] HOTSPOT_MAP_SEARCH_SUGGESTION_COLUMNS = { BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };

    // Columns used when the selection is passed through as a raw where clause
    static final String[] HOTSPOT_SEARCH_COLUMNS = { "_id", "name", "shortAddress", "venueCategoryType",
            "latitudeE6", "longitudeE6" };

    /**
     * The suggest path matches both with and without a trailing query segment. "#" matches only a
     * numeric id.
     */
    private UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(getAuthority(getContext()), "hotspots", SEARCH_HOTSPOTS);
        matcher.addURI(getAuthority(getContext()), "hotspots/#", GET_HOTSPOT);

        matcher.addURI(getAuthority(getContext()), SearchManager.SUGGEST_URI_PATH_QUERY,
                SEARCH_SUGGEST);
        matcher.addURI(getAuthority(getContext()), SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                SEARCH_SUGGEST);

        return matcher;
    }

    private static Map<String, String> buildColumnAliases() {

        Map<String, String> columnAliases = new HashMap<String, String>();

        columnAliases.put("_id", "_id");
        columnAliases.put("name", "name");
        columnAliases.put("shortAddress", "shortAddress");
        columnAliases.put("latitudeE6", "latitudeE6");
        columnAliases.put("longitudeE6", "longitudeE6");
        columnAliases.put("venueCategoryType", "venueCategoryType");

        // The suggestion columns have to be provided as aliases of the table columns.
        columnAliases.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "name" + " AS "
                + SearchManager.SUGGEST_COLUMN_TEXT_1);
        columnAliases.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "shortAddress" + " AS "
                + SearchManager.SUGGEST_COLUMN_TEXT_2);
        columnAliases.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "_id" + " AS "
                + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

        return columnAliases;
    }

    public static String getAuthority(Context context) {

        if (authority == null) {
            authority = context.getString(R.string.hotspot_provider_authority);
        }
        return authority;
    }

    public static Uri getContentUri(Context context) {

        if (contentUri == null) {
            contentUri = Uri.parse("content://" + getAuthority(context) + "/hotspots");
        }
        return contentUri;
    }

    @Override
    public boolean onCreate() {

        // The matcher needs the context for the authority, so it is built here rather than
        // statically.
        uriMatcher = buildUriMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {

            case GET_HOTSPOT:
                cursor = getHotspot(uri);
                break;

            case SEARCH_HOTSPOTS:
                cursor = getSearchResults(selection, selectionArgs, sortOrder);
                break;

            case SEARCH_SUGGEST:
                cursor = getSearchSuggestions(selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        return cursor;
    }

    /*
    * Returns Global Search suggestions based on search query entered by user.
    *
    * URL structure is : content://<auth>/search_suggest_query/
    *
    * Suggestion results are those of the suggestions text search.
    * And if data network is enabled add map search option as the first suggestion.
    * If data network not available, result list has only Hotspot matches, if any.
    *
    * @param selectionArgs array containing user input string of search query
    * @return Cursor containing search results
    */
    Cursor getSearchSuggestions(String[] selectionArgs) {

        ConnectivityManager connectivityManager = getConnectivityManager();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkAvailable = networkInfo != null && networkInfo.isConnected();
        
        // Passing the enum name as the selection chooses the suggestion search type. Results are
        // ordered by name.
        Cursor textSearchResults = getSearchResults(HotspotSearchParams.SUGGESTIONS_TEXT_SEARCH.name(), selectionArgs,
                "name");
        
        Cursor cursor;
        // Without a connected network only hotspot matches are returned. Otherwise the map search
        // row comes first, followed by the matches.
        if (!networkAvailable) {
			cursor = textSearchResults;
        } else {
            Cursor mapSearchSuggestionResult = getMapSearchSuggestion(selectionArgs);
            cursor = new MergeCursor(new Cursor[] { mapSearchSuggestionResult,
                    textSearchResults });
            
        }
        
        return cursor;
    }

    /*
    * Cursor to map search option entry.
    *
    * Uses search query term as intent extra data for the intent that would be fired when this
    * entry is picked by the user.
    *
    * @return Cursor with single entry for map search suggestion
    */
    AbstractCursor getMapSearchSuggestion(String[] selectionArgs) {

        // selectionArgs must hold at least one element: a null or empty array throws here. The row
        // id reuses SEARCH_HOTSPOTS, i.e. 0.
        MatrixCursor mapSearchSuggestionCursor = createMapSearchSuggestionCursor();

        // Add map search suggestion
        Object[] mapSearchRow = new Object[] {
                SEARCH_HOTSPOTS,                                                                      //ID
                context().getString(R.string.map_search_result_option_title_template, selectionArgs[0]),    //Text_1
                "",                                                                                   //Text_2
                Intent.ACTION_SEARCH,                                                                 //Intent Action
                selectionArgs[0]                                                                      //Intent Extra Data
        };

        mapSearchSuggestionCursor.addRow(mapSearchRow);

        return mapSearchSuggestionCursor;
    }

    // Looking up a single hotspot is not supported.
    private Cursor getHotspot(Uri uri) {

        throw new UnsupportedOperationException();
    }

    /*
    * Returns search result cursor for selection and selectionArgs representing user selection.
    *
    * A null selection means a text search; a selection naming a HotspotSearchParams value
    * selects that search type, with follow-up queries run while it asks for them.
    * Any other selection is used directly as the where clause.
    *
    * @param selection
    * @param selectionArgs
    * @param sortOrder
    * @return Cursor pointing to set of matching hotspots
    */
    Cursor getSearchResults(String selection, String[] selectionArgs, String sortOrder) {

        HotspotSearchParams searchParams;
        
        // Null selects TEXT_SEARCH. A selection that is not an exact, case-sensitive
        // HotspotSearchParams name is used as a raw where clause over HOTSPOT_SEARCH_COLUMNS.
        if(selection == null) {
        	searchParams = HotspotSearchParams.TEXT_SEARCH;
        } else {
        	try {
        		searchParams = HotspotSearchParams.valueOf(selection);
        	} catch(IllegalArgumentException e) {
        		return searchHotspots(HOTSPOT_SEARCH_COLUMNS, selection, selectionArgs, sortOrder);
        	}
        }
        

        // Follow-up calls are numbered from 1. Each call sees the previous cursor before it is
        // closed, and the loop ends when no further params are returned. The last cursor is
        // returned open for the caller to close.
        int call = 1;
        HotspotSearchParams.SQLiteQueryParams queryParams = searchParams.parseContentQueryParams(selectionArgs, sortOrder);
		Cursor cursor = searchHotspots(queryParams.columns, queryParams.whereClause, queryParams.whereClauseArgs, queryParams.sortOrder);
		queryParams = searchParams.followUpQueryParams(cursor, call++, selectionArgs, sortOrder);
		while(queryParams != null) {
			if(cursor != null) {
				cursor.close();
			}
			cursor = searchHotspots(queryParams.columns, queryParams.whereClause, queryParams.whereClauseArgs, queryParams.sortOrder);
			 queryParams = searchParams.followUpQueryParams(cursor, call++, selectionArgs, sortOrder);
		}
		
		return cursor;
    }

    private Cursor searchHotspots(String[] columns, String whereClause, String[] whereClauseArgs, String sortOrder) {
    	Cursor cursor;
    	try {

            HotspotDatabaseHelper dbHelper = getDbHelper();
            SQLiteQueryBuilder queryBuilder = createQueryBuilder();

            queryBuilder.setTables("hotspots");
            queryBuilder.setProjectionMap(COLUMN_ALIASES);

            cursor = queryBuilder.query(
                dbHelper.getReadableDatabase(),
                columns,
                whereClause,
                whereClauseArgs,
                null, null, sortOrder
            );

        } catch (Throwable e) {
            // Release the helper on any failure, then rethrow.
            releaseDbHelper();
            throw e;
        }
    	
        // A null cursor still releases the helper, and callers must allow for null.
        if (cursor == null) {
            releaseDbHelper();
            return null;
        } else {
            cursor.getCount(); // fills the cursor before the release closes the database
            releaseDbHelper();
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        String mimeType;

        switch (uriMatcher.match(uri)) {

            case SEARCH_HOTSPOTS:
                mimeType = HOTSPOT_SEARCH_MIME_TYPE;
                break;
            case GET_HOTSPOT:
                mimeType = HOTSPOT_MIME_TYPE;
                break;
            case SEARCH_SUGGEST:
                mimeType = SearchManager.SUGGEST_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        throw new UnsupportedOperationException();
    }

    HotspotDatabaseHelper getDbHelper() {
        return HotspotDatabaseHelper.getInstance(getContext());
    }

    void releaseDbHelper() {
        HotspotDatabaseHelper.release();
    }

    protected SQLiteQueryBuilder createQueryBuilder() {
        return new SQLiteQueryBuilder();
    }

    protected Context context() {
        return getContext();
    }

    protected MatrixCursor createMapSearchSuggestionCursor() {
        return new MatrixCursor(HOTSPOT_MAP_SEARCH_SUGGESTION_COLUMNS);
    }

    protected ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
