/*
 * Robolectric tests drive the app's older screens (splash, welcome, settings, cross promotion,
 * help and the sign-in web view) and its analytics, checking what each one does from the outside.
 * A test sets up sign-in state with signInWithDevice when it needs one, builds an activity, and
 * then clicks views or calls its handlers. It then reads what was started from the shadow
 * application's queues, what is shown through the text helper, and what was logged under the
 * AppMeasurement tag. The @Before hook makes AsyncTask work run inline, and tests idle the main
 * looper by hand wherever posted work must land before an assertion. The started-activity and
 * started-service queues are consumed in order, so each read takes the next entry.
 */
package com.welravel.cloudwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.hotspots.HotspotDatabaseHelper;
import com.welravel.cloudwifi.hotspots.HotspotDownloadService;
import com.welravel.cloudwifi.hotspots.HotspotLoader;
import com.welravel.cloudwifi.ssid.SsidUpdateService;
import com.welravel.cloudwifi.ui.signin.SignInWebViewActivity;
import com.welravel.cloudwifi.util.SharedPrefUtils;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends StandIn {
    /**
     * The Robolectric application, cast so that tests can reach its authorization, analytics and
     * dynamic-content layout. The helpers and every test share it.
     */
    private final SkyCloudApplication app = (SkyCloudApplication) RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // With Runnable::run as the executor, each AsyncTask's background work runs on the calling
        // thread at once, not on a pool. Results still post to the main looper, which is why tests
        // idle it afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Polls for the next started activity. Each pass sleeps 150 ms of wall time and then runs 500
     * ms of main-looper time. Up to 40 passes therefore allow about 6 s of wall time and 20 s of
     * looper time before the test fails.
     */
    private Intent nextActivity() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("no activity started");
        return null;
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        // Compares class-name strings from the intent's component. An intent without an explicit
        // component has a null component here, and the test fails with NullPointerException.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * Authorizes the user natively and sets the MAC address that WifiManager reports for the
     * current connection. The tests pair each user with a distinct MAC.
     */
    private void signInWithDevice(String skyId, String partyId, String mac) {
        app.getAuthorizationManager().authorizeNative(skyId, partyId);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void splashSeedsOlderDatabaseStartsSsidServiceAndRoutesSignedOutUserToWelcome() throws Exception {
        Robolectric.buildActivity(SkyCloudActivity.class).setup();
        // With nobody signed in, the splash routes to the welcome screen. nextActivity is used
        // because the route may only appear after looper time has passed.
        assertStarted(WelcomeScreenActivity.class, nextActivity());
        assertStarted(SsidUpdateService.class, shadowOf(app).getNextStartedService());
        // A second started service would be the hotspot download; a freshly seeded database must
        // not trigger it.
        assertNull("fresh seed is not stale", shadowOf(app).getNextStartedService());
        HotspotDatabaseHelper db = HotspotDatabaseHelper.getInstance(app);
        assertEquals(12, db.getHotspotCount());
        assertEquals("2015-01-01T00:00:00.000Z", db.getCurrentDeltaTimeStamp());
        // Releases the helper obtained from getInstance above before the test ends.
        HotspotDatabaseHelper.release();
        // Index 0 is the first AppMeasurement line logged in this test, here the splash landing
        // page view.
        assertTrue(ShadowLog.getLogsForTag("AppMeasurement").get(0).msg.contains("pageName=hotspotapp/splash/landing page"));
    }

    @Test
    public void splashOfSignedInUserUpdatesStaleHotspotsAndShowsServedDynamicContent() throws Exception {
        new HotspotLoader(app).loadHotspotsFromResource();
        // Back-dates the database file by 11 days (11 × 24 × 3600 × 1000 = 950,400,000 ms), so the
        // splash treats the hotspots as stale and starts a download.
        app.getDatabasePath("skyhotspots.db").setLastModified(System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        signInWithDevice("bob", "pa10002x", "00:11:22:33:44:99");

        Robolectric.buildActivity(SkyCloudActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first started service is discarded; the first test shows that SsidUpdateService is
        // started first.
        shadowOf(app).getNextStartedService();
        assertStarted(HotspotDownloadService.class, shadowOf(app).getNextStartedService());
        WebView page = (WebView) app.getDynamicContentLayout().findViewById(R.id.sky_message_webview);
        // The dynamic-content WebView lives in the application's shared layout, not in an
        // activity, and must have loaded the news page from the test server.
        assertEquals(server.baseUrl() + "/DynamicContent/news.html", shadowOf(page).getLastLoadedUrl());
        assertStarted(DynamicContentActivity.class, nextActivity());

        Activity content = Robolectric.buildActivity(DynamicContentActivity.class).setup().get();
        // Creating DynamicContentActivity counts one viewing of the content.
        assertEquals(1, SharedPrefUtils.getViewedDynamicContentCount(app));
        content.findViewById(R.id.dynamic_page_close_button).performClick();
        assertStarted(DevicesActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void welcomeCloseRoutesRegisteredUserToHotspotsAndSignUpOpensDevices() {
        signInWithDevice("alice", "pa10001x", "00:11:22:33:44:01");
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_close).performClick();
        assertStarted(HotspotsActivity.class, shadowOf(app).getNextStartedActivity());
        // Closing the welcome screen also finishes it, so it is not left on the back stack.
        assertTrue(welcome.isFinishing());

        // A fresh instance is needed because the first one is finishing after the close.
        welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.sky_signup_button).performClick();
        assertStarted(DevicesActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsShowsAccountAndRegistrationAndSignsOut() {
        signInWithDevice("alice", "pa10001x", "00:11:22:33:44:01");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets posted work fill the account fields before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", text(settings, R.id.settings_skyid));
        assertEquals(app.getString(R.string.settings_registered), text(settings, R.id.settings_status));
        assertEquals("v1.0", text(settings, R.id.settings_app_version));

        // The same button signs out and then signs in. After idling, its label changes and the
        // account field shows the signed-out text.
        settings.findViewById(R.id.settings_sign_out_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.settings_signedout), text(settings, R.id.settings_skyid));
        assertEquals(app.getString(R.string.settings_signin), text(settings, R.id.settings_sign_out_button));

        // A second click now acts as sign-in and opens the devices screen.
        settings.findViewById(R.id.settings_sign_out_button).performClick();
        assertStarted(DevicesActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsManualUpdateDownloadsIntoOlderDatabaseAndShowsLastUpdate() throws Exception {
        new HotspotLoader(app).loadHotspotsFromResource();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The handlers take a View that they do not need here, so null is passed.
        settings.onHotspotUpdate(null);
        Intent download = shadowOf(app).getNextStartedService();
        assertStarted(HotspotDownloadService.class, download);
        // Runs the download intent synchronously through create, handleIntent and destroy. Idling
        // then delivers the service's broadcast to the activity, which updates the last-update
        // label.
        Robolectric.buildIntentService(HotspotDownloadService.class, download).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(text(settings, R.id.settings_hotspot_update_time).startsWith("Hotspots last updated"));
        // a run that ends without a status still lets the user update again
        settings.onHotspotUpdate(null);
        // Discards this start, so that the check below sees only the start from the final
        // onHotspotUpdate.
        shadowOf(app).getNextStartedService();
        // A bare BROADCAST_ACTION intent carries no status extras.
        settings.sendBroadcast(new Intent(HotspotDownloadService.BROADCAST_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        settings.onHotspotUpdate(null);
        assertStarted(HotspotDownloadService.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsPagesAndMoreFromOpenCrossPromotionThatAsksForMarketSearch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onEulaClick(null);
        WebView eula = (WebView) settings.findViewById(R.id.settings_eula_webview);
        assertEquals("file:///android_asset/web/eula.html", shadowOf(eula).getLastLoadedUrl());
        settings.onBackPressed();
        // Back from the EULA page flips the settings view back to its first child, index 0.
        assertEquals(0, ((android.widget.ViewFlipper) settings.findViewById(R.id.settings_view_flipper)).getDisplayedChild());
        settings.onMoreFromSkyClick(null);
        assertStarted(SkyCrossPromotionActivity.class, shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(SkyCrossPromotionActivity.class).setup();
        // Idling lets the cross-promotion screen show its dialog before
        // ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start a market search for the publisher.
        assertEquals("market://search?q=pub:WelraVel", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpAndSignInWebViewLoadTheirPages() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/web/help.html",
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        // the page's dimensions bridge is exposed to its script
        Object bridge = shadowOf((WebView) help.findViewById(R.id.help_webview)).getJavascriptInterface("dimensions");
        // getMethod finds only public methods. From API 17 on, WebView exposes to script only the
        // methods annotated with @JavascriptInterface.
        assertTrue(bridge.getClass().getMethod("getWidth").isAnnotationPresent(JavascriptInterface.class));
        // The help tab's menu button is marked selected on the help screen.
        assertTrue(help.findViewById(R.id.menu_help_button).isSelected());

        Intent intent = new Intent(app, SignInWebViewActivity.class).putExtra(SignInWebViewActivity.URL, server.baseUrl() + "/signup");
        Activity signIn = Robolectric.buildActivity(SignInWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) signIn.findViewById(R.id.signin_webview);
        assertEquals(server.baseUrl() + "/signup", shadowOf(web).getLastLoadedUrl());
        // Calls the web view client directly with the completion URL; the activity must finish in
        // response.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skycloud://done");
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void analyticsTracksPagesAndErrors() {
        // Clearing the log makes index 0 the welcome screen's page view, index 1 the error and
        // index 2 the search.
        ShadowLog.clear();
        Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
        app.getOmnitureAnalytics().trackError("splash", "Failed");
        String welcome = ShadowLog.getLogsForTag("AppMeasurement").get(0).msg;
        assertTrue(welcome, welcome.contains("pageName=hotspotapp/splash/welcome screen") && welcome.contains("events=event1"));
        String error = ShadowLog.getLogsForTag("AppMeasurement").get(1).msg;
        assertTrue(error, error.contains("event3") && error.contains("Failed"));
        app.getOmnitureAnalytics().trackSearchQuery("Newport");
        String search = ShadowLog.getLogsForTag("AppMeasurement").get(2).msg;
        // The trailing & pins event15 as the last value of the events field.
        assertTrue(search, search.contains("events=event1,event15&"));
    }

    private static String text(Activity activity, int id) {
        // Buttons are TextViews as well, so this also reads button labels such as the sign-out
        // button's.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
