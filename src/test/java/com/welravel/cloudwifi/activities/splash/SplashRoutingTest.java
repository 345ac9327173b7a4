/*
 * Checks where SkyCloudActivity sends the user: the welcome screen when signed out, the devices
 * screen when an account with a token exists, and nowhere when Play services are unavailable or
 * back is pressed. nextScreen waits out the splash delay by sleeping and draining the main looper,
 * then reads the started activity.
 */
package com.welravel.cloudwifi.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welravel.android.shared.accountmanager.library.CustomAccountManager;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.welcome_screen.WelcomeScreenActivity;
import com.welravel.cloudwifi.download.HotSpotIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    @After
    public void playServicesBack() {
        // reportedStatus is static, so without this reset it would carry into the tests that
        // follow.
        GooglePlayServicesUtil.reportedStatus = ConnectionResult.SUCCESS;
    }

    /** Lets the splash's five seconds pass; returns the screen it opened, or null if it stayed. */
    private static String nextScreen(SkyCloudActivity splash) throws InterruptedException {
        // At most 70 passes of 100 ms, about seven seconds, which exceeds the five-second delay;
        // the loop ends early once the splash is finishing.
        for (int i = 0; i < 70 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signedOutStartsTheDownloadAndOpensWelcome() throws Exception {
        SkyCloudActivity splash = Robolectric.buildActivity(SkyCloudActivity.class).setup().get();
        // The download service is started before the delayed switch to the next screen.
        assertEquals(HotSpotIntentService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(WelcomeScreenActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void signedInOpensDevices() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("alice", CustomAccountManager.ACCOUNT_TYPE);
        // An account of the library's type holding a token of its TOKEN_TYPE counts as signed in.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, CustomAccountManager.TOKEN_TYPE, "token");
        assertEquals(DevicesActivity.class.getName(), nextScreen(Robolectric.buildActivity(SkyCloudActivity.class).setup().get()));
    }

    @Test
    public void missingPlayServicesShowsTheErrorAndStays() throws Exception {
        // Any status other than SUCCESS; the splash then shows the error dialog and starts neither
        // the service nor the next screen.
        GooglePlayServicesUtil.reportedStatus = 1;
        SkyCloudActivity splash = Robolectric.buildActivity(SkyCloudActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedService());
        assertNull(nextScreen(splash));
    }

    @Test
    public void backBeforeTheFiveSecondsOpensNothing() throws Exception {
        ActivityController<SkyCloudActivity> splash = Robolectric.buildActivity(SkyCloudActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Sleeps past the five seconds, so a switch still scheduled after destroy would have fired
        // by the idle below.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
