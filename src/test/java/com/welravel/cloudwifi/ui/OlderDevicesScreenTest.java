/*
 * Exercises DevicesActivity against a local CloudWifiServer that is started before each test and
 * stopped after it. The cloudwifi.server property points at that server, and AsyncTasks run inline
 * so that each click's network call has finished by the time idle returns. The ViewFlipper's
 * displayed child tells which page is showing: 0 for sign-in, 1 for the device list, 2 for device
 * info, 3 for registration and 4 when the server cannot be reached. Dialogs are read back as
 * "title|message", and list rows through views built from the adapter.
 */
package com.welravel.cloudwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.network.AuthorizationManager;
import com.welravel.cloudwifi.ui.signin.SignInWebViewActivity;
import com.welravel.standin.CloudWifiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class OlderDevicesScreenTest {
    private CloudWifiServer server;
    private DevicesActivity activity;

    @Before
    public void startServer() throws Exception {
        server = CloudWifiServer.start();
        System.setProperty("cloudwifi.server", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each sign-in builds a fresh activity, so any earlier activity is dropped.
     */
    private void signIn(String user, String password) {
        activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        type(R.id.login_username_edit, user);
        type(R.id.login_password_edit, password);
        click(R.id.signinbtn);
    }

    /**
     * Setting text starts no work, so no idling is needed here.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int page() {
        return ((ViewFlipper) activity.findViewById(R.id.devices_view_flipper)).getDisplayedChild();
    }

    private List<String> rows() {
        ListView list = (ListView) activity.findViewById(R.id.devices_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built from the adapter with no recycled view, so labels can be read
            // without a layout pass.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.devices_list_item_button)).getText().toString());
        }
        return rows;
    }

    private void clickRow(int index) {
        ListView list = (ListView) activity.findViewById(R.id.devices_list);
        list.getAdapter().getView(index, null, list).findViewById(R.id.devices_list_item_button).performClick();
        idle();
    }

    private String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void signInShowsTheServersRefusalsThenTheList() {
        signIn("alice", "wrong");
        // A refused sign-in shows the server's message in a dialog and keeps the form on page 0.
        assertEquals("Sign in failed|Incorrect username or password", dialog());
        assertEquals(0, page());
        type(R.id.login_username_edit, "carol");
        type(R.id.login_password_edit, "carol-wifi");
        click(R.id.signinbtn);
        assertEquals("Sign in failed|This account is not eligible for the Wi-Fi service", dialog());
        assertEquals(0, page());
        // The password link starts SignInWebViewActivity.
        click(R.id.signin_password_link);
        assertEquals(SignInWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        type(R.id.login_username_edit, "alice");
        type(R.id.login_password_edit, "alice-wifi");
        click(R.id.signinbtn);
        assertEquals(1, page());
    }

    @Test
    public void listShowsTheAccountsDevicesSpareSlotsAndTheOfflinePage() {
        signIn("alice", "alice-wifi");
        // Two registered devices plus four "Available" slots make six rows, matching the
        // six-device limit in the message.
        assertEquals(List.of("Alice's laptop", "Old tablet", "Available", "Available", "Available", "Available"), rows());
        ListView list = (ListView) activity.findViewById(R.id.devices_list);
        // A second adapter built over the same device list must render the same rows outside the
        // activity.
        DevicesListAdapter given = new DevicesListAdapter(activity, R.layout.devices_list_item, ((DevicesListAdapter) list.getAdapter()).getDevices());
        assertEquals("Old tablet", ((TextView) given.getView(1, null, list).findViewById(R.id.devices_list_item_button)).getText().toString());
        assertEquals("You can register up to 6 devices. Register this device now.",
                ((TextView) activity.findViewById(R.id.devices_user_message)).getText().toString());
        // The second device is suspended, so clicking it shows the suspended-device title and body
        // strings (device_info_syspended_device_*) instead of opening details.
        clickRow(1);
        assertEquals(activity.getString(R.string.device_info_syspended_device_title) + "|"
                + activity.getString(R.string.device_info_syspended_device_body), dialog());
        // With the server stopped, a new screen lands on page 4.
        server.stop();
        activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        idle();
        assertEquals(4, page());
    }

    @Test
    public void aRefreshCutShortByAPauseIsNoOfflinePageAndRunsAgainOnResume() {
        signIn("alice", "alice-wifi");
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued instead of run, so the refresh can be held back until after the pause.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<DevicesActivity> screen = Robolectric.buildActivity(DevicesActivity.class).setup();
        activity = screen.get();
        screen.pause();
        // Running the held refresh after the pause leaves the list page in place rather than the
        // offline page.
        tasks.remove(0).run();
        idle();
        assertEquals(1, page());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With inline execution restored, resuming runs the refresh again and fills the list.
        screen.resume();
        idle();
        assertEquals("Alice's laptop", rows().get(0));
    }

    @Test
    public void webSignInCookiesGiveTheirWholeValues() {
        AuthorizationManager auth = new AuthorizationManager(RuntimeEnvironment.getApplication());
        // The cookie string is split into name and value pairs, and the party id keeps its
        // trailing '=' intact.
        assertTrue(auth.authorize("hant=alice; partyid=cGExMDAwMXg="));
        assertEquals("cGExMDAwMXg=", auth.getEncryptedPartyId());
        // A cookie with no value and an empty party id both fail authorization.
        assertFalse(auth.authorize("hant; partyid="));
    }

    @Test
    public void registerAddsThisPhoneAndStartsItsSession() {
        // The phone's MAC is set before signing in so that registration can send it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:11:22:33:44:99");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        signIn("bob", "bob-wifi");
        click(R.id.devices_register_button);
        assertEquals(3, page());
        type(R.id.device_register_name, "My phone");
        click(R.id.register_continue_button);
        assertEquals(activity.getString(R.string.devices_register_success_popup_title) + "|"
                + activity.getString(R.string.devices_register_success_popup_body), dialog());
        confirm();
        // Once the success dialog is confirmed, the new device heads the list and the register row
        // is hidden.
        assertEquals("My phone", rows().get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.devices_list_register).getVisibility());
        // Session start is checked through the REST client's log, which records a 204 response.
        assertTrue(ShadowLog.getLogsForTag("CloudApiRestClient").stream().anyMatch(l -> l.msg.startsWith("startSession response: ErrorContainer [ 204")));
    }

    @Test
    public void renameChangesTheNameOnTheServer() {
        signIn("alice", "alice-wifi");
        clickRow(0);
        assertEquals(2, page());
        click(R.id.device_info_rename_button);
        TextView edit = (TextView) activity.findViewById(R.id.device_info_name_edit);
        edit.setText("Work laptop");
        // The rename is confirmed with the IME done action, which sends the new name.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Work laptop", ((TextView) activity.findViewById(R.id.device_info_name)).getText().toString());
        // Going back returns to the list, which shows the renamed device.
        activity.onBackPressed();
        idle();
        assertEquals("Work laptop", rows().get(0));
    }

    @Test
    public void removeTakesTheDeviceOffTheList() {
        signIn("alice", "alice-wifi");
        clickRow(0);
        click(R.id.device_info_remove_button);
        // The removal dialog has an empty title, so the string starts with "|".
        assertEquals("|Remove Alice's laptop from your devices?", dialog());
        confirm();
        // The removed device's place becomes a fifth "Available" slot, so six rows remain.
        assertEquals(List.of("Old tablet", "Available", "Available", "Available", "Available", "Available"), rows());
    }
}
