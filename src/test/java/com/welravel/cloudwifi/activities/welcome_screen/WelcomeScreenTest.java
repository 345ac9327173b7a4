package com.welravel.cloudwifi.activities.welcome_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.android.shared.accountmanager.library.CustomAccountManager;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.map.MapsActivity;
import com.welravel.standin.CloudWifiServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    private static CloudWifiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudWifiServer.start();
        System.setProperty("cloudwifi.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void closeOpensTheMap() {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_close).performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signInWithAnEligibleAccountOpensDevices() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.baseUrl() + "/oauth/token").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("username=alice&password=alice-wifi".getBytes("UTF-8"));
        String token = new ObjectMapper().readTree(login.getInputStream()).get("access_token").asText();
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        AccountManager accounts = AccountManager.get(welcome);
        Account account = new Account("alice", CustomAccountManager.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, CustomAccountManager.TOKEN_TYPE, token);

        welcome.findViewById(R.id.sky_signup_button).performClick();
        for (int i = 0; i < 100 && !welcome.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(welcome.getString(R.string.sign_in_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(DevicesActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
