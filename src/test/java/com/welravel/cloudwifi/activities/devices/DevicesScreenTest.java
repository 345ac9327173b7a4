package com.welravel.cloudwifi.activities.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welravel.cloudwifi.R;
import com.welravel.standin.CloudWifiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesScreenTest {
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

    /** Signs in as the given stand-in user the way the login screen leaves it: account, token, validated. */
    private static void signIn(String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/oauth/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + user + "-wifi").getBytes());
        }
        String token = new String(c.getInputStream().readAllBytes()).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(user, "com.welravel.cloudwifi");
        am.addAccountExplicitly(account, null, null);
        am.setAuthToken(account, "skyWifiAccount", token);
        am.setUserData(account, "hasValidated", "true");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listShowsDevicesSpareRowsAndRegisterPrompt() throws Exception {
        signIn("alice");
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.devices_list) != null
                && ((ListView) activity.findViewById(R.id.devices_list)).getAdapter() != null);
        ListView list = activity.findViewById(R.id.devices_list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_register_button).getVisibility());
    }
}
