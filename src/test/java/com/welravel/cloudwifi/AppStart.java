/*
 * Drives the app in 100 ms ticks: each tick sleeps that long in real time and advances the main
 * looper by the same, then handle drains the activities and services the app started, feeds
 * location fixes, closes finishing activities and calls print, which writes the screen only when
 * its texts change. The stack list is the back stack, topmost last; opening, finishing and back
 * all go through it, and once it is empty the tick loop and the remaining steps stop. All output
 * goes to standard output.
 */
package com.welravel.cloudwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welravel.standin.CloudWifiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README "Start the app"), not a test: boots the host with a plain activity (so that the app's
 * timers run in real time), starts the launcher activity as Android would, lets time pass, starts the activities and
 * services the app asks for, runs the steps of -Dstart.steps and prints each screen. Unless -Dcloudwifi.server names
 * a server, the stand-in server from stubs/ is started first and the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long TICK = 100;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Quiet period in ms (start.quiet seconds, 6 by default) that a quiet run must see pass
     * without news.
     */
    private final long quiet = Long.getLong("start.quiet", 6) * 1000;
    /**
     * Budget in ms for the whole run (start.max seconds, 120 by default); run spends it per tick
     * and nothing refills it, so once spent every later run returns at once.
     */
    private long left = Long.getLong("start.max", 120) * 1000;
    /**
     * Per provider, the listeners seen by the last locate, so a new registration can be told
     * apart.
     */
    private final Map<String, List<LocationListener>> located = new HashMap<>();
    private Location here;
    private String shown = "";
    private int toasts, startId;

    /**
     * Runs before the test, so the property is set before start() opens any activity; an explicit
     * -Dcloudwifi.server is left as it is.
     */
    @BeforeClass
    public static void server() throws Exception {
        if (System.getProperty("cloudwifi.server") == null)
            System.setProperty("cloudwifi.server", CloudWifiServer.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(Activity.class).setup().destroy();
        // start.location is latitude,longitude: "51.5,-0.12" gives latitude 51.5 and longitude
        // -0.12.
        String at = System.getProperty("start.location");
        if (at != null) {
            here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(at.split(",")[0]));
            here.setLongitude(Double.parseDouble(at.split(",")[1]));
            // This first call records each provider's current listeners and sends a fix to any
            // already registered.
            locate();
        }
        if (System.getProperty("start.playServices") != null)
            com.google.android.gms.common.GooglePlayServicesUtil.reportedStatus = Integer.getInteger("start.playServices");
        String account = System.getProperty("start.account");
        // Split at the first colon only, so "alice:a:b" signs alice in with password "a:b"; false
        // leaves the account not validated.
        if (account != null) StandIn.signIn(app, account.split(":", 2)[0], account.split(":", 2)[1], false);
        String name = System.getProperty("start.activity");
        open(name != null ? new Intent().setClassName(app, name)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(quiet, true);
        // Each step is name:argument[:text], cut into at most three parts so typed text may hold
        // colons; blank steps are skipped, as is every step once the stack is empty, and each step
        // is followed by a run until quiet.
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.isBlank() || stack.isEmpty()) continue;
            System.out.println("> " + step.trim());
            step(step.trim().split(":", 3));
            run(quiet, true);
        }
        System.out.println(stack.isEmpty() ? "(app closed)" : "(end)");
    }

    private void step(String[] s) throws Exception {
        // Steps act on the top activity, or on the latest dialog only while it is still showing.
        Activity a = stack.get(stack.size() - 1).get();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && !d.isShowing()) d = null;
        switch (s[0]) {
            case "click": find(a, d, s[1]).performClick(); break;
            case "enter": enter(find(a, d, s[1])); break;
            case "tap": tap((d != null ? d.getWindow() : a.getWindow()).getDecorView(), s[1]); break;
            case "open": open(new Intent().setClassName(app, s[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
            // Any argument other than "on" switches Wi-Fi off.
            case "wifi": wifi(s[1].equals("on")); break;
            case "type": ((TextView) find(a, d, s[1])).setText(s[2]); break;
            case "wait": run(Long.parseLong(s[1]) * 1000, false); break;
            case "back": if (d != null) d.onBackPressed(); else a.onBackPressed(); break;
            case "dialog": if (d == null) throw new IllegalStateException("no dialog shown");
                // positive and negative press button1 and button2; any other word presses button3.
                d.findViewById(s[1].equals("positive") ? android.R.id.button1
                    : s[1].equals("negative") ? android.R.id.button2 : android.R.id.button3).performClick(); break;
            default: throw new IllegalArgumentException("unknown step " + s[0]);
        }
    }

    private View find(Activity a, Dialog d, String name) {
        // Looks the view up by its id resource name, in the shown dialog first and then in the
        // activity; an unknown name yields id 0 and is reported like a missing view.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) v = a.findViewById(id);
        if (id == 0 || v == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return v;
    }

    /** Enter pressed in the view as a keyboard does: the key's down and up, the down bringing the editor action. */
    private static void enter(View v) {
        v.requestFocus();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Clicks the topmost shown view whose text or description holds the text, as a touch would: the first clickable
     * view from it up, or the item click of the list whose row holds it.
     */
    private void tap(View root, String text) {
        View v = null;
        for (View w : shown(root, new ArrayList<>())) {
            CharSequence label = w instanceof TextView ? ((TextView) w).getText() : null;
            if (label != null && label.toString().contains(text)
                    || w.getContentDescription() != null && w.getContentDescription().toString().contains(text)) v = w;
        }
        if (v == null) throw new IllegalArgumentException("nothing shows " + text + " on this screen");
        // Walks up while v is not clickable; on meeting a list, v is that list's direct child, the
        // row whose position the item click uses. With neither a clickable view nor a list on the
        // way, v ends at the root, which is clicked.
        for (ViewParent p = v.getParent(); !v.isClickable() && p instanceof View; v = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** Adds the view and its descendants that are shown, in drawing order (the topmost last). */
    private static List<View> shown(View v, List<View> views) {
        // A view that is not VISIBLE hides its whole subtree, which is not visited.
        if (v.getVisibility() != View.VISIBLE) return views;
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) shown(((ViewGroup) v).getChildAt(k), views);
        }
        return views;
    }

    /** The device's Wi-Fi switched on or off, and its state broadcast. */
    private void wifi(boolean on) {
        app.getSystemService(WifiManager.class).setWifiEnabled(on);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** Reports -Dstart.location as a device does: a fresh fix on both providers whenever a listener has registered. */
    private boolean locate() {
        // Returns true only when a fix was sent while a provider had listeners, which counts as
        // news for run.
        if (here == null) return false;
        boolean news = false;
        ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            List<LocationListener> now = new ArrayList<>(device.getLocationUpdateListeners(provider));
            List<LocationListener> before = located.put(provider, now);
            // No fix unless a new listener appeared: lists [] then [L] send one, since [] lacks L;
            // the next tick, [L] then [L], sends none, and neither does a listener that only left.
            if (before != null && before.containsAll(now)) continue;
            Location fix = new Location(here);
            fix.setProvider(provider);
            fix.setTime(System.currentTimeMillis());
            device.simulateLocation(fix);
            news |= !now.isEmpty();
        }
        return news;
    }

    /** Lets real and main-looper time pass in ticks; with untilQuiet, stops after ms without anything new. */
    private void run(long ms, boolean untilQuiet) throws Exception {
        // With untilQuiet, news sets t back to 0, so with quiet 6000 ms the run ends only after 60
        // ticks in a row without news; without it, news does not lengthen the wait. An empty stack
        // ends it early.
        for (long t = 0; t < ms && left > 0 && !stack.isEmpty(); t += TICK, left -= TICK) {
            Thread.sleep(TICK);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
            if (handle() && untilQuiet) t = 0;
        }
    }

    private boolean handle() throws Exception {
        boolean news = false;
        ShadowApplication sa = shadowOf(app);
        // Drains the shadow's queues of started services and activities; each item is news.
        for (Intent i; (i = sa.getNextStartedService()) != null; news = true) startService(i);
        for (Intent i; (i = sa.getNextStartedActivity()) != null; news = true) open(i);
        news |= locate();
        // Walks the stack from the top so removing index k leaves lower indices valid. Only the
        // top is paused and stopped before destroy, the others having been stopped when covered;
        // the one uncovered is restarted and resumed, and if it is finishing too it is closed the
        // same way at the next index.
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            if (!c.get().isFinishing()) continue;
            boolean top = k == stack.size() - 1;
            if (top) c.pause().stop();
            c.destroy();
            stack.remove(k);
            news = true;
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        // The non-short-circuit | makes print run even when news is already true.
        return print() | news;
    }

    private void open(Intent intent) throws Exception {
        // Without a component the intent is resolved through the package manager; an activity
        // outside this app, or none, is only printed.
        ComponentName c = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("asks for " + intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Device order: the old top pauses, setup creates, starts and resumes the new one, then
        // the old top stops.
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup());
        if (below != null) below.stop();
        print();
    }

    private void startService(Intent i) throws Exception {
        if (i.getComponent() == null) {
            System.out.println("asks for service " + i);
            return;
        }
        String name = i.getComponent().getClassName();
        System.out.println("service " + name);
        // One controller per class name, created on first start and reused, so each later start
        // reaches the same instance's onStartCommand with the next startId.
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
            services.put(name, c);
        }
        c.withIntent(i).startCommand(0, ++startId);
    }

    /** Prints toasts, and the screen (activity and any dialog shown) when its texts change. */
    private boolean print() {
        boolean news = false;
        // Only the latest toast's text is printed, even if several were shown since the last
        // check.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            news = true;
        }
        StringBuilder sb = new StringBuilder();
        if (!stack.isEmpty()) {
            Activity a = stack.get(stack.size() - 1).get();
            sb.append("== screen ").append(a.getClass().getName()).append('\n');
            texts(a.getWindow().getDecorView(), sb);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("  -- dialog\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        // Returns true when the screen text changed or a toast was new.
        if (sb.toString().equals(shown)) return news;
        System.out.print(shown = sb.toString());
        return true;
    }

    private void texts(View root, StringBuilder sb) {
        for (View v : shown(root, new ArrayList<>())) {
            // A WebView gives its URL and other views their content description, while a TextView
            // gives its text, else its hint in parentheses, else nothing; views left with no text
            // are not listed.
            CharSequence s = v instanceof WebView ? ((WebView) v).getUrl() : v.getContentDescription();
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                s = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "(" + t.getHint() + ")" : null;
            }
            if (s != null && s.length() > 0) {
                String id = "";
                // Only ids of the app's own resource package, whose top byte is 0x7f, are named:
                // 0x7f0a0012 >>> 24 is 0x7f, while framework ids such as android.R.id.button1 are
                // not.
                if (v.getId() > 0 && v.getId() >>> 24 == 0x7f) id = " #" + app.getResources().getResourceEntryName(v.getId());
                sb.append("  ").append(v.getClass().getSimpleName()).append(id).append(": ").append(s).append('\n');
            }
        }
    }
}
