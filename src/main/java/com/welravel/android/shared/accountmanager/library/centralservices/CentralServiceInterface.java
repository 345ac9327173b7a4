package com.welravel.android.shared.accountmanager.library.centralservices;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * The Retrofit-lib Interface that contains the definitions and the methods for the central service profile request
 */
public interface CentralServiceInterface {

    /**
     * Asynchronous: the header value is sent as given, and the callback gets the profile parsed
     * into a SkyAccount, or the failure.
     */
    @GET("/central-service/profile/sky/skyplus_android")
    void getResponse(@Header("Authorization") String authentication,
                     Callback<SkyAccount> callback);
}
