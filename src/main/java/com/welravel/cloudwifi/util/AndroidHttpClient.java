/*
 * Builds a DefaultHttpClient with the given User-Agent, and opens response bodies, unwrapping them
 * when the Content-Encoding header names gzip.
 */
package com.welravel.cloudwifi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * The app's Apache HTTP client with its user agent, and gzip-aware reading of response bodies.
 */
public final class AndroidHttpClient {

    public static HttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // This is a substring test, so a value such as "x-gzip" matches too; with no body or no
        // header, the stream comes back untouched.
        if (content != null && encoding != null && encoding.getValue().contains("gzip")) {
            // GZIPInputStream reads the gzip header here and throws IOException if the body is not
            // gzip.
            return new GZIPInputStream(content);
        }
        return content;
    }
}
