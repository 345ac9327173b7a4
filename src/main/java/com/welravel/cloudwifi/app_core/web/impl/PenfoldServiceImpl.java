/*
 * Implements the device operations against a versioned REST API through a Retrofit proxy built
 * once in the constructor. A request interceptor adds the same three headers to every outgoing
 * request, and every method sends the access token as a Bearer Authorization header. Calls that
 * return a bare Response have their bodies ignored and are mapped to fixed results. Registration,
 * renaming and listing rely on JacksonConverter, built on the shared ObjectMapper, to produce
 * model objects. Eligibility failures become a false result instead of an error.
 */
package com.welravel.cloudwifi.app_core.web.impl;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.operators.OperatorOnErrorReturn;

import com.welravel.cloudwifi.app_core.model.CreateSessionRequest;
import com.welravel.cloudwifi.app_core.model.DeleteDeviceResponse;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Devices;
import com.welravel.cloudwifi.app_core.model.EligibilityCheck;
import com.welravel.cloudwifi.app_core.model.RegisterDevice;
import com.welravel.cloudwifi.app_core.model.RenameDeviceRequest;
import com.welravel.cloudwifi.app_core.model.RenameDeviceResponse;
import com.welravel.cloudwifi.app_core.web.DeviceService;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public final class PenfoldServiceImpl implements DeviceService {

	/**
	 * Retrofit endpoint description; the macAddress path segment is filled from the argument on
	 * each device call, and Body objects are serialized by the configured Jackson converter.
	 */
	private interface PenfoldApi {

		@POST("/v2/devices/{macAddress}/session")
		Observable<Response> createSession(@Header("Authorization") String authHeader, @Path("macAddress") String macAddress, @Body CreateSessionRequest req);

		@GET("/v2/user/entitlement")
		Observable<Response> checkEligibility(@Header("Authorization") String authHeader);

		@PUT("/v2/devices/{macAddress}")
		Observable<Device> registerDevice(@Header("Authorization") String authHeader, @Path("macAddress") String macAddress, @Body RegisterDevice req);

		@DELETE("/v2/devices/{macAddress}")
		Observable<Response> deleteDevice(@Header("Authorization") String authHeader, @Path("macAddress") String macAddress);

		@POST("/v2/devices/{macAddress}")
		Observable<Device> renameDevice(@Header("Authorization") String accessToken, @Path("macAddress") String macAddress, @Body RenameDeviceRequest renameDeviceRequest);
		
		@GET("/v2/devices")
		Observable<Devices> getDevices(@Header("Authorization") String authHeader);
	}
	
	private final Client client;
    private PenfoldApi api;
    private final RestAdapter.LogLevel logLevel;
    /**
     * One mapper serves the converter for both request bodies and response bodies.
     */
    private final ObjectMapper mapper;

    public PenfoldServiceImpl(final String endpoint, final RestAdapter.LogLevel logLevel, Client client, String appVersionName, int OSVersion) {

        this.client = client;
        this.logLevel = logLevel;
        this.mapper = new ObjectMapper();
        // For example appVersionName 2.1 and OSVersion 19 give a string ending in /2.1 Android/19;
        // the int is boxed to fill the second %s.
        this.userAgent = String.format("ExampleNet/%s Android/%s", appVersionName, Integer.valueOf(OSVersion));

        // The interceptor runs on each request and reads the userAgent field at that moment, so a
        // later change to the field affects later requests.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new JacksonConverter(mapper))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        requestFacade.addHeader("User-Agent", userAgent);
                        requestFacade.addHeader("X-ExampleNet-ClientType", "ANDROID_MOBILE");
                        requestFacade.addHeader("X-ExampleNet-ClientID", "YOUR_CLIENT_ID");
                    }
                })
                .setLogLevel(this.logLevel);
        // With a null client, setClient is skipped and Retrofit picks its own default HTTP client.
        if ( this.client != null) {
            builder.setClient(this.client);
        }
        api = builder.build().create(PenfoldApi.class);
	}

    /**
     * Package-visible and not final; assigned in the constructor before any request can be made.
     */
    String userAgent;

	@Override
	public Observable<EligibilityCheck> checkEligibility(String accessToken) {
        // The token is sent after the word Bearer and a space, the same form every method here
        // uses.
        Observable<Response> call = api.checkEligibility("Bearer " + accessToken);

        // Any error from the entitlement call means the user is not eligible
        return call.map(new Func1<Response, EligibilityCheck>() {
            @Override
            public EligibilityCheck call(Response response) {
                // The response itself is never inspected; any successful reply counts as eligible.
                return new EligibilityCheck(true);
            }
        }).lift(new OperatorOnErrorReturn(new Func1<Throwable, EligibilityCheck>() {
            @Override
            public EligibilityCheck call(Throwable throwable) {
                // OperatorOnErrorReturn replaces the error with this single item and then
                // completes, so subscribers of this method never receive onError.
                return new EligibilityCheck(false);
            }
        }));
	}

    @Override
    public Observable<Device> registerDevice(String accessToken, RegisterDevice device) {
        // The MAC address in the path is read from the RegisterDevice itself, so URL and body name
        // the same device; device must not be null or this line throws.
        return api.registerDevice("Bearer " + accessToken, device.getMacAddress(), device);
    }

    @Override
    public Observable<DeleteDeviceResponse> deleteDevice(String accessToken, String macAddress) {
        Observable<Response> call = api.deleteDevice("Bearer " + accessToken, macAddress);

        return call.map(new Func1<Response, DeleteDeviceResponse>() {
            @Override
            public DeleteDeviceResponse call(Response response) {
                // The reply is ignored and each response becomes a new, empty
                // DeleteDeviceResponse, while HTTP failures still pass through as errors.
                return new DeleteDeviceResponse();
            }
        });
    }

    @Override
    public Observable<RenameDeviceResponse> renameDevice(String accessToken, String macAddress, String friendlyName) {

        // Renaming is a POST to the device resource carrying only the new name; the reported name
        // comes from the server's returned Device, not from friendlyName.
        return api.renameDevice("Bearer " + accessToken, macAddress, new RenameDeviceRequest(friendlyName))
                        .map(new Func1<Device, RenameDeviceResponse>() {
                            @Override
                            public RenameDeviceResponse call(Device device) {
                                return new RenameDeviceResponse(device.getFriendlyName());
                            }
                        });
    }
    
    @Override
    public Observable<Devices> getDevices(String accessToken) {
        // Passed straight through; the converter maps the JSON reply to Devices.
        return api.getDevices("Bearer " + accessToken);
    }

}
