/*
 * Exercises SettingsActivity signed out and signed in, on top of the StandIn base class. Signed
 * out, it checks the default labels, the three bundled legal pages shown in a ViewFlipper, the
 * market link and the update progress dialog. Signed in, it waits for the account details that
 * arrive after startup and then signs out.
 */
package com.welravel.cloudwifi.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.StandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends StandIn {
    /**
     * StandIn.await waits first for text that arrives later; the assertEquals after it repeats the
     * check so a failure reports the text actually shown.
     */
    private static void waitFor(SettingsActivity activity, int id, String text) throws Exception {
        TextView view = activity.findViewById(id);
        StandIn.await(() -> view.getText().toString().equals(text));
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void signedOutShowsPagesUpdatesAndMoreApps() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(activity.getString(R.string.settings_signedout), ((TextView) activity.findViewById(R.id.settings_skyid)).getText().toString());
        assertEquals(activity.getString(R.string.settings_status_unknown), ((TextView) activity.findViewById(R.id.settings_status)).getText().toString());
        assertEquals(activity.getString(R.string.skywifi_version_number), ((TextView) activity.findViewById(R.id.settings_version_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_how_to_button).getVisibility());

        ViewFlipper flipper = activity.findViewById(R.id.settings_view_flipper);
        int[] buttons = {R.id.settings_terms_button, R.id.settings_eula_button, R.id.settings_privacy_button};
        String[] pages = {"terms", "eula", "privacy"};
        // Each page button shows the WebView child and loads its asset page; onBackPressed then
        // returns to the first child instead of leaving the activity, so the next button can be
        // tried.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(1, flipper.getDisplayedChild());
            assertEquals("file:///android_asset/web/" + pages[i] + ".html", shadowOf((WebView) activity.findViewById(R.id.settings_webview)).getLastLoadedUrl());
            activity.onBackPressed();
            assertEquals(0, flipper.getDisplayedChild());
        }

        activity.findViewById(R.id.settings_more_apps_button).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The more-apps button opens a market search by publisher.
        assertEquals("market://search?q=pub:WelraVel", market.getDataString());

        activity.findViewById(R.id.settings_update_button).performClick();
        // The update button shows a progress dialog at once, which closes without further input,
        // so the test waits for it to hide.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StandIn.await(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void signedInShowsEmailAndRegistrationThenSignsOut() throws Exception {
        // The Wi-Fi connection info gets a MAC address before setupActivity, so it is in place
        // from the activity's first lifecycle call; the registered status is expected with it.
        StandIn.signIn(RuntimeEnvironment.getApplication(), "alice", "alice-wifi", true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:11:22:33:44:01");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        waitFor(activity, R.id.settings_skyid, "alice@example.com");
        waitFor(activity, R.id.settings_status, activity.getString(R.string.settings_registered));
        // The menu's settings entry is marked selected while this screen is open.
        assertTrue(activity.findViewById(R.id.menu_settings_button).isSelected());

        activity.findViewById(R.id.settings_sign_out_button).performClick();
        // Idling the main looper lets the queued sign-out work run before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.settings_signedout), ((TextView) activity.findViewById(R.id.settings_skyid)).getText().toString());
        assertEquals(activity.getString(R.string.settings_signin), ((TextView) activity.findViewById(R.id.settings_sign_out_button)).getText().toString());
        // Signing out also removes every account of the app's type from AccountManager.
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.welravel.cloudwifi").length);
    }
}
