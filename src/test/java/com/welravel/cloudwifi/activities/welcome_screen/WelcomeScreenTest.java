/*
 * Checks the two ways out of WelcomeScreenActivity: closing it opens the map, and signing in with
 * an eligible account opens the devices screen.
 */
package com.welravel.cloudwifi.activities.welcome_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.map.MapsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest extends StandIn {
    @Test
    public void closeOpensTheMap() {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_close).performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes itself rather than staying behind the map.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signInWithAnEligibleAccountOpensDevices() throws Exception {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        // With StandIn.signIn called first, the sign-in button leads straight to success instead
        // of to the login screen that SignInTest goes through.
        StandIn.signIn(welcome, "alice", "alice-wifi", false);

        welcome.findViewById(R.id.sky_signup_button).performClick();
        // Sign-in completes later; the screen finishing marks its end, after which the toast and
        // the next intent are in place.
        StandIn.await(welcome::isFinishing);
        assertEquals(welcome.getString(R.string.sign_in_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(DevicesActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
