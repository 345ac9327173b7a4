/*
 * Fetches gzip-encoded hotspot JSON over HTTP and hands the stream to HotspotDatabaseHelper, which
 * stores the hotspots. A bundled raw dump and timestamp can be loaded instead. Every load gets the
 * helper instance and releases it in a finally block. So the release happens even when parsing or
 * a database write throws.
 */
package com.welravel.cloudwifi.hotspots;

import android.content.Context;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.util.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * The task of loading hotspots from a URL (or static resource) and storing in
 * the DB.
 */
public class HotspotLoader {

    private static String TAG = "HotspotLoader";

    private final Context context;
    private final HttpClient httpClient;

    public HotspotLoader(final Context context) {
    	 // The public constructor builds its own client with the app's user agent.
    	 this(context, AndroidHttpClient.newInstance(CloudApi.USER_AGENT));
    }

	/**
	 * Package-private so a different HttpClient can be supplied.
	 */
	HotspotLoader(final Context context, final HttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    @Override
    protected void finalize() throws Throwable {
        // Shuts down the client's connections when the loader is garbage-collected.
        httpClient.getConnectionManager().shutdown();
    }

    public int loadHotspotsFromUrl(final String url, HotspotUpdateListener updateListener) throws SQLException,
            IOException {
        final InputStream ungzippedContent = getUngzippedContentStream(url);
        try {
            final HotspotDatabaseHelper dbHelper = getDbHelper(context);
            int hotspotCount = dbHelper.loadHotspotsFromJsonStream(ungzippedContent, updateListener);
            return hotspotCount;
        } finally {
            // The helper is released before the stream is closed, and both run even if the
            // database load throws.
            releaseDbHelper();
            ungzippedContent.close();
        }
    }
    
    public int loadHotspotsFromDeltaUrl(final String url, HotspotUpdateListener updateListener) throws SQLException,
    IOException {
    	final InputStream ungzippedContent = getUngzippedContentStream(url);
    	try {
    		final HotspotDatabaseHelper dbHelper = getDbHelper(context);
    		// A URL containing "hotspots/delta/reset" goes to
    		// replaceHotspotsFromJsonDeltaResponse; any other delta URL goes to
    		// updateHotspotsFromJsonDeltaResponse.
    		if(isDeltaReset(url)){
    			return dbHelper.replaceHotspotsFromJsonDeltaResponse(ungzippedContent, updateListener);
    		}else{
    			return dbHelper.updateHotspotsFromJsonDeltaResponse(ungzippedContent, updateListener);
    		}
    	} finally {
    		releaseDbHelper();
    		if (ungzippedContent != null) {
    			ungzippedContent.close();
    		}
    	}
    }
    
	private boolean isDeltaReset(final String deltaUrl) {
		return deltaUrl !=null && deltaUrl.contains("hotspots/delta/reset");
	}

    public int loadHotspotsFromResource() throws SQLException, IOException {
        try {
            final HotspotDatabaseHelper dbHelper = getDbHelper(context);

            // The raw dump is gzip-compressed, so it is wrapped before parsing; the timestamp
            // resource is read afterwards as a separate stream.
            InputStream hotspotStream = context.getResources().openRawResource(R.raw.hotspots_dump);
            GZIPInputStream gzipHotspotStream = new GZIPInputStream(hotspotStream);
            int addedHotspotCount = dbHelper.loadHotspotsFromDumpStream(gzipHotspotStream);
            
            InputStream timestampStream = context.getResources().openRawResource(R.raw.timestamp);
            try {
                dbHelper.loadTimestampFromStream(timestampStream);
            } finally {
                timestampStream.close();
            }
            return addedHotspotCount;
        } finally {
            releaseDbHelper();
        }
    }

    private InputStream getUngzippedContentStream(final String url) throws IOException {
        final HttpGet request = new HttpGet(url);
        // Asks the server for gzip so the helper below can unwrap a compressed body into a plain
        // stream.
        request.addHeader("Accept-Encoding", "gzip");
        final HttpResponse response = httpClient.execute(request);
        return AndroidHttpClient.getUngzippedContent(response.getEntity());
    }

    protected HotspotDatabaseHelper getDbHelper(final Context context) {
        return HotspotDatabaseHelper.getInstance(context);
    }

    protected void releaseDbHelper() {
        HotspotDatabaseHelper.release();
    }
}
