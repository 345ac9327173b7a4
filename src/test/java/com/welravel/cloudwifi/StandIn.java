package com.welravel.cloudwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.android.shared.accountmanager.library.CustomAccountManager;
import com.welravel.standin.CloudWifiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that talk to the stand-in server: starts it before the test class (and so before each test's
 * Application builds its base URLs) and points the app at it; signs a stand-in user in as the login screen leaves
 * it, and waits on the main looper.
 */
public class StandIn {
    /**
     * One server per test class, shared by all its tests.
     */
    protected static CloudWifiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudWifiServer.start();
        System.setProperty("cloudwifi.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static void signIn(Context context, String user, String password, boolean validated) throws Exception {
        // Posts username and password as a form to /oauth/token. They are not URL-encoded, so they
        // must not hold '&' or '='.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudwifi.server") + "/oauth/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        AccountManager accounts = AccountManager.get(context);
        Account account = new Account(user, CustomAccountManager.ACCOUNT_TYPE);
        // The account is added directly, without the authenticator, and the token from the answer
        // is stored for it.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, CustomAccountManager.TOKEN_TYPE,
                new ObjectMapper().readTree(c.getInputStream()).get("access_token").asText());
        // Only a validated sign-in sets hasValidated; otherwise it stays unset.
        if (validated) accounts.setUserData(account, "hasValidated", "true");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 × 25 ms, about 10 s, idling the main looper each time. The assertion then
        // fails the test on a timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
