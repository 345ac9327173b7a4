/*
 * Walks the sign-in flow from the welcome screen through the account library's
 * AccountLoginActivity for an eligible account, a wrong password and an ineligible account,
 * checking toasts, the next screen and AuthManager's state. A last test checks Gson parsing of
 * account profiles that lack contact details.
 */
package com.welravel.cloudwifi.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welravel.android.shared.accountmanager.library.AccountLoginActivity;
import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.welcome_screen.WelcomeScreenActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandIn {
    private final CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by signIn, so tests can check whether the welcome screen finished and what it started.
     */
    private Activity welcome;

    /** Welcome "sign in" -> the login screen the authenticator answers with; signs in there with the given password. */
    private Activity signIn(String username, String password) {
        welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.sky_signup_button).performClick();
        // Robolectric records the login intent instead of launching it, so the test builds
        // AccountLoginActivity from that intent itself.
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(AccountLoginActivity.class, login).setup().get();
        ((TextView) activity.findViewById(R.id.login_username_edit)).setText(username);
        ((TextView) activity.findViewById(R.id.login_password_edit)).setText(password);
        activity.findViewById(R.id.signinbtn).performClick();
        return activity;
    }

    @Test
    public void eligibleAccountSignsInAndOpensDevices() throws Exception {
        signIn("alice", "alice-wifi");
        // The welcome screen, not the login one, finishes and starts the devices screen once
        // sign-in succeeds.
        StandIn.await(welcome::isFinishing);
        assertEquals(app.getString(R.string.sign_in_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(DevicesActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getAuthManager().isSignedIn());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        Activity login = signIn("alice", "wrong");
        // Waits until a toast has been shown, since the login result arrives later.
        StandIn.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login screen open for another try.
        assertFalse(login.isFinishing());
        assertFalse(app.getAuthManager().isSignedIn());
    }

    @Test
    public void ineligibleAccountIsToldAndLeftSignedOut() throws Exception {
        signIn("carol", "carol-wifi");
        StandIn.await(() -> ShadowToast.shownToastCount() > 0);
        // An ineligible account gets its own message, distinct from the wrong-password one, and is
        // not kept signed in.
        assertEquals(app.getString(R.string.sign_in_not_eligible), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getAuthManager().isSignedIn());
    }

    @Test
    public void profileWithoutContactDetailsHasNoEmail() {
        // the account library reads the profile with Retrofit's default converter, Gson
        assertNull(new Gson().fromJson("{\"id\":{\"partyid\":\"10001\"}}", SkyAccount.class).getEmail());
        // The email is null both when the details object is absent and when it is present but
        // empty.
        assertNull(new Gson().fromJson("{\"details\":{}}", SkyAccount.class).getEmail());
    }
}
