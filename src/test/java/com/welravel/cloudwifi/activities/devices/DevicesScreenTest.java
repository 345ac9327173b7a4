package com.welravel.cloudwifi.activities.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.activities.devices.list.DevicesFragment;
import com.welravel.cloudwifi.activities.devices.list.DevicesPresenter;
import com.welravel.cloudwifi.activities.welcome_screen.WelcomeScreenActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.StandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesScreenTest extends StandIn {
    private final CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();

    /** Opens the devices screen signed in as the user and waits for the list. */
    private DevicesActivity open(String user) throws Exception {
        StandIn.signIn(app, user, user + "-wifi", true);
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // The list is looked up afresh on each check, since it may not exist yet when setup
        // returns.
        StandIn.await(() -> list(activity) != null && list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(DevicesActivity activity) {
        return activity.findViewById(R.id.devices_list);
    }

    private static Button row(DevicesActivity activity, int position) {
        ListView list = list(activity);
        // Builds a new row view from the adapter instead of reading the one on screen, and returns
        // its button; clicking it runs whatever listener the adapter attached.
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.devices_list_item_button);
    }

    private static String text(DevicesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void a_listShowsDevicesSpareRowsAndRegisterPrompt() throws Exception {
        DevicesActivity activity = open("alice");
        // Six rows for alice, the first named for a device and the third a spare slot shown as
        // "Available".
        assertEquals(6, list(activity).getAdapter().getCount());
        assertEquals("Alice's laptop", row(activity, 0).getText().toString());
        assertEquals("Available", row(activity, 2).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_register_button).getVisibility());
    }

    @Test
    public void a_atTheLimitMaxReachedShows() throws Exception {
        // dave is at the device limit: two rows, the max-reached header as the user message and no
        // register button.
        DevicesActivity activity = open("dave");
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(app.getString(R.string.devices_register_max_reached_error_header), text(activity, R.id.devices_user_message));
        assertEquals(View.GONE, activity.findViewById(R.id.devices_register_button).getVisibility());
    }

    @Test
    public void b_registerRefusesAnEmptyNameThenRegistersThisPhone() throws Exception {
        DevicesActivity activity = open("bob");
        activity.findViewById(R.id.devices_register_button).performClick();
        // Idles the main looper so the register form is in place before its continue button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.register_continue_button).performClick();
        // An empty name gives the incorrect-length toast at once, with no waiting.
        assertEquals(app.getString(R.string.register_device_incorrect_length), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.device_register_name)).setText("My phone");
        activity.findViewById(R.id.register_continue_button).performClick();
        // Done once the list is back and its register prompt gone; the new device then heads the
        // list.
        StandIn.await(() -> list(activity) != null && list(activity).getAdapter() != null
                && activity.findViewById(R.id.devices_list_register).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.devices_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("My phone", row(activity, 0).getText().toString());
    }

    @Test
    public void c_renameShowsTheNewName() throws Exception {
        DevicesActivity activity = open("alice");
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice's laptop", text(activity, R.id.device_info_name));
        activity.findViewById(R.id.device_info_rename_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename form is the latest dialog, so its views are found through it rather than the
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.device_register_name)).setText("Work laptop");
        dialog.findViewById(R.id.register_continue_button).performClick();
        StandIn.await(() -> text(activity, R.id.device_info_name).equals("Work laptop"));
    }

    @Test
    public void d_removeAfterConfirmation() throws Exception {
        DevicesActivity activity = open("alice");
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.device_info_remove_button).performClick();
        // button1 is the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After removal the list reloads and another device heads it.
        StandIn.await(() -> list(activity) != null && list(activity).getAdapter() != null && row(activity, 0).getText().toString().equals("Old tablet"));
        assertEquals(app.getString(R.string.devices_removing_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e_refusedTokenSignsOutToWelcome() throws Exception {
        DevicesActivity activity = open("alice");
        DevicesFragment fragment = (DevicesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.devices_fragment_container);
        // A second presenter for the same fragment, built from the application's components like
        // the screen's own but given "refused" in that argument; its loadDevices answer must sign
        // the user out.
        new DevicesPresenter(app.getAppCoreComponent().deviceRepository(), app.getWifiConnector(), fragment,
                rx.android.schedulers.AndroidSchedulers.mainThread(), app.getBus(), "refused", app.getPreferences()).loadDevices();
        // Finishing the screen marks the sign-out; the activity it started next must be the
        // welcome screen, and the auth manager must report no one signed in.
        StandIn.await(activity::isFinishing);
        assertEquals(WelcomeScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!app.getAuthManager().isSignedIn());
    }

    @Test
    public void f_leavingWhileARequestRunsLeavesTheScreenAlone() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught exceptions on this thread, including those from main-looper tasks it runs, are
        // collected instead of failing at once, and counted at the end.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        StandIn.signIn(app, "dave", "dave-wifi", true);
        ActivityController<DevicesActivity> screen = Robolectric.buildActivity(DevicesActivity.class).setup();
        // one main-looper task at a time, so the list view exists but the answer is not handled yet
        for (int i = 0; i < 400 && list(screen.get()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Kept so that, after destroy, the test can check the abandoned screen never showed its
        // error view.
        View error = screen.get().findViewById(R.id.devices_error_view);
        // Destroyed while dave's list answer is still unhandled.
        screen.pause().stop().destroy();

        ActivityController<DevicesActivity> info = Robolectric.buildActivity(DevicesActivity.class).setup();
        StandIn.await(() -> list(info.get()) != null && list(info.get()).getAdapter() != null);
        row(info.get(), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        info.get().findViewById(R.id.device_info_remove_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // the removal is asked for once its progress shows; the answer is not handled yet
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        info.pause().stop().destroy();
        // About a second of real time and idling lets both abandoned answers arrive after their
        // screens are gone.
        for (int i = 0; i < 40; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        // The destroyed screen's error view stayed hidden and no task threw.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(0, crashes.size());
    }
}
