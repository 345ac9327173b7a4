/*
 * Implements the hotspot lookups over HTTP by building a Retrofit proxy of a private endpoint
 * interface in the constructor and adapting its Observables. SSIDs arrive as one list and are
 * flattened into single items, and nearby hotspots pass through unchanged with a fixed radius. The
 * change feed is fetched as a raw Response, read through a gzip stream when its first bytes say
 * so, and walked token by token with Jackson's streaming parser. That walk emits a mix of Strings,
 * Hotspot objects and Long ids in the order they appear in the JSON. The ObjectMapper and
 * JsonFactory fields are shared by every change-feed subscription.
 */
package com.welravel.cloudwifi.app_core.web.impl;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.functions.Func1;
import rx.Subscriber;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.app_core.model.SSID;
import com.welravel.cloudwifi.app_core.web.HotspotService;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public final class HotspotServiceImpl implements HotspotService {

	/**
	 * Binds one Hotspot at a time from the streaming parser's current position while the change
	 * feed is read.
	 */
	final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Creates a fresh streaming parser for each change-feed response body.
	 */
	final JsonFactory jsonFactory = new JsonFactory();

	/**
	 * Retrofit endpoint description; the proxy made in the constructor turns each annotated method
	 * into an HTTP request whose JSON body JacksonConverter maps to the declared return type.
	 */
	private interface TheCloudApi {

        @GET("/cloudapi/ssids")
        Observable<List<SSID>> getSSIDs();

		@GET("/cloudapi/hotspots/geosearch/radius")
        Observable<List<Hotspot>> getStreamOfHotspotsNearMe(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("radiusInKm") double radiusInKm);

        /**
         * Asks for gzip and returns the raw Response so the body can be streamed and parsed by
         * hand instead of converted; country and excludeOwnerId are fixed in the path, and only
         * the timestamp segment varies.
         */
        @Headers({"Accept-Encoding: gzip"})
        @GET("/cloudapi/hotspots/delta/{timestamp}?country=GB&excludeOwnerId=1001452")
        Observable<Response> getStream(@Path("timestamp") String timestamp);

	}

    private Client client;
    private TheCloudApi api;
    private final RestAdapter.LogLevel logLevel;

    public HotspotServiceImpl(final String endpoint, final RestAdapter.LogLevel logLevel, Client client) {
        this.client = client;
        this.logLevel = logLevel;

        // The proxy is built once here and reused by every call; the given client carries the HTTP
        // traffic and logLevel sets Retrofit's request logging.
        api = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(this.client)
                .setLogLevel(this.logLevel)
                .setConverter(new JacksonConverter())
                .build().create(TheCloudApi.class);
	}

    @Override
    public Observable<SSID> getSsids() {
        // The endpoint answers with one list, which flatMap re-emits as one SSID per element, so
        // an empty list yields completion with no items.
        return api.getSSIDs().flatMap(new Func1<List<SSID>,Observable<SSID>>() {
            @Override
            public Observable<SSID> call(List<SSID> s) {
                return Observable.from(s);
            }
        });
    }

    @Override
    public Observable<List<Hotspot>> getHotspotsNearMe(double latitude, double longitude) {

        // The radius is always 2.0 sent as radiusInKm; the float literal widens to double.
        return api.getStreamOfHotspotsNearMe(latitude, longitude, 2.0f);
	}
	
	@Override
    public Observable<Object> getHotspotChanges(String timestamp) {
        // Only a UTC timestamp can be used for a delta; otherwise request the full list
        if (timestamp == null || !timestamp.endsWith("Z")) {
            // The literal reset is sent in place of the timestamp path segment, so a value ending
            // in an offset such as +01:00 is replaced, while one ending in Z is sent as given.
            timestamp = "reset";
        }

         return api.getStream(timestamp).flatMap(new Func1<Response, Observable<Object>>(){
                    @Override
                    public Observable<Object> call(final Response response) {
                        // Parsing runs synchronously inside subscribe of this inner Observable and
                        // pushes each item straight to that subscriber.
                        return Observable.create(new OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
				                InputStream stream;
				                try {
                                    // A pushback buffer of two lets both peeked bytes be put back,
                                    // so this stream still begins at its first byte after the
                                    // check.
                                    final PushbackInputStream pb = new PushbackInputStream(response.getBody().in(), 2);
                                    byte [] header = new byte[2];
                                    pb.read(header);
                                    pb.unread(header);

                                    // gzip magic bytes
                                    if (header[0] == (byte)0x1f && header[1] == (byte)0x8b) {
                                        stream = new GZIPInputStream(response.getBody().in());
                                    } else {
                                        stream = response.getBody().in();
                            }
							JsonParser parser = jsonFactory.createParser(stream);
							// Each token is tested against the four field names; getCurrentName
							// gives the field name both on a value token and on the START_ARRAY
							// opening that field's array, so one pass finds all of them.
							while (parser.nextToken() != null ) {
								// The last-updated string is emitted unchanged, so it can be
								// passed back as the next timestamp.
								if ("last-updated".equals(parser.getCurrentName()) && parser.getCurrentToken() == JsonToken.VALUE_STRING) {
									subscriber.onNext(parser.getValueAsString());
								}
								
								// readValue consumes one whole hotspot object and leaves the
								// parser on its END_OBJECT, so the next nextToken lands on the
								// following element; the loop stops at END_ARRAY or at any element
								// that is not an object.
								if ("added-hotspots".equals(parser.getCurrentName()) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
									while (parser.nextToken() == JsonToken.START_OBJECT) {
										subscriber.onNext(mapper.readValue(parser, Hotspot.class));
									}
								}
	
					                if ("deleted-ids".equals(parser.getCurrentName()) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
									// Every element up to END_ARRAY is read as text and parsed to
									// a Long, so ids given as JSON numbers or as numeric strings
									// both become Long items.
									while (parser.nextToken() != JsonToken.END_ARRAY) {
										subscriber.onNext(Long.parseLong(parser.getValueAsString()));
									}
					                }
				
					                // Updated hotspots are emitted as Hotspot objects just like
					                // added ones, so a subscriber cannot tell the two apart by
					                // item type alone.
					                if ("updated-hotspots".equals(parser.getCurrentName()) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
									while (parser.nextToken() == JsonToken.START_OBJECT) {
										subscriber.onNext(mapper.readValue(parser, Hotspot.class));
									}
					               }	
								
					            }
							parser.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				                // An IOException is printed and ends the parse, yet onCompleted
				                // still follows, so subscribers see a normal end after whatever
				                // items were emitted before it.
				                subscriber.onCompleted();
                            }
                        });
			}
		});
	}
}
