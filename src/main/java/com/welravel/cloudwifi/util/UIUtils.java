/*
 * Collects static UI helpers shared by the app's activities: reformatting server timestamps as
 * day/month/year, showing errors and messages as dialogs or toasts, building map URLs and address
 * text for a hotspot, and deriving map and list sizes from screen height. setMenuItems wires the
 * four footer buttons and keeps one static MenuClickListener shared across activities. Its click
 * handlers go through the private startActivity, which launches the target screen and, when maps
 * are supported, finishes the current one unless both are the hotspots screen. The error helpers
 * treat a container as holding errors only when its error list is non-null and non-empty.
 * getScreenSize buckets feed getZoomLevel through the MapZoomLevel constants.
 */
package com.welravel.cloudwifi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.hotspots.Hotspot;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.ui.DevicesActivity;
import com.welravel.cloudwifi.ui.HelpActivity;
import com.welravel.cloudwifi.ui.HotspotsActivity;
import com.welravel.cloudwifi.ui.SettingsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class UIUtils {

    /**
     * Log tag passed to L.i and L.d throughout this class.
     */
    private static final String   TAG                   = "UIUtil";

    /**
     * Written by setMenuItems only when the activity implements MenuClickListener; a later call
     * with an activity that does not implement it leaves the earlier value in place.
     */
    private static MenuClickListener menuClickListener  = null;
    /**
     * 'T' and 'Z' are quoted literals, so the trailing Z is matched as text rather than read as a
     * zone, and the time is parsed in the device's default time zone, e.g.
     * "2012-01-31T10:20:30.123Z".
     */
    private static final String   SERVER_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Bucket codes returned by getScreenSize, ordered from smallest to largest screen height.
     */
    public static class ScreenSize {

        public static final int SIZE_SMALL        = 0;
        public static final int SIZE_NORMAL       = 1;
        public static final int SIZE_LARGE        = 2;

        public static final int SIZE_EXTRA_LARGE  = 3;

        private ScreenSize() {}
    }

    /**
     * Map zoom per ScreenSize bucket, read by getZoomLevel; small and normal screens share level
     * 4.
     */
    public static class MapZoomLevel {
        public static final int SIZE_SMALL_ZOOM_LEVEL = 4;
        public static final int SIZE_NORMAL_ZOOM_LEVEL = 4;
        public static final int SIZE_LARGE_ZOOM_LEVEL = 6;

        public static final int SIZE_EXTRA_LARGE_ZOOM_LEVEL  = 7;

        private MapZoomLevel() {}
    }

    /**
     * Converts the date provided by server
     *
     * @param serverFormatDate
     *            String
     * @return formatted date
     */
    public static String convertDateFormat(String serverFormatDate) {
        // Stays null for null input or text that does not match the pattern; e.g.
        // "2012-01-31T10:20:30.123Z" parses and formats back in the same zone, giving
        // "31/01/2012".
        String result = null;

        if (serverFormatDate != null) {
            try {
                // A new formatter per call means no SimpleDateFormat instance is shared between
                // threads.
                Date date = new SimpleDateFormat(SERVER_DATE_FORMAT_PATTERN).parse(serverFormatDate);
                result = getSimpleDate(date);
            } catch (ParseException e) {
                // There is no additional action required, just return null
            }
        }

        return result;
    }

    /**
     * Converts date to string.
     *
     * @param date
     *            Date to be converted
     * @return String with date formatted according to pattern provided e.g. 01/01/2012
     */
    public static String getSimpleDate(Date date) {
        // Falls back to the empty string when formatting throws, as a null date does.
        String strDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            strDate = sdf.format(date);
        } catch (Exception e) {
            // There is no additional action required, just return empty string
        }

        return strDate;
    }

    /**
     * Handle the possible menu items when selected
     *
     * @param activity
     *            Current menu activity
     * @param item
     *            The menu button clicked
     */
    public static boolean onOptionsItemSelected (Activity activity, MenuItem item) {
        Intent intent = new Intent();

        switch (item.getItemId()) {
        case (R.id.menu_hotspots): {
            intent.setClass(activity, HotspotsActivity.class);
            break;
        }
        case (R.id.menu_devices): {
            intent.setClass(activity, DevicesActivity.class);
            break;
        }
        case (R.id.menu_help): {
            intent.setClass(activity, HelpActivity.class);
            break;
        }
        case (R.id.menu_settings): {
            intent.setClass(activity, SettingsActivity.class);
            break;
        }
        }
        activity.startActivity(intent);

        // The current activity stays open only when it is the hotspots screen and the target is
        // also the hotspots screen; every other pair finishes it, so Back does not return to it.
        boolean keepForwardButtonSelected = activity instanceof HotspotsActivity
                && intent.getComponent().getClassName().equals(HotspotsActivity.class.getName());
        if (!keepForwardButtonSelected)
            activity.finish();
        // Always reports the item as handled, whichever id was selected.
        return true;
    }

    /**
     * This method is used for parsing all the errors in sequential manner.
     *
     * @param errorContainer
     * @param activity
     */
    public static boolean showErrors (final ErrorContainer errorContainer, final Activity activity) {
        // True only when a dialog was actually shown; false for a finishing activity, a null or
        // empty container, or messages that join to nothing.
        boolean result = false;

        // A finishing activity's window can no longer host a dialog, so nothing is shown or
        // tracked.
        if (!activity.isFinishing()) {

            if (errorContainer != null && errorContainer.getError() != null && errorContainer.getError().size() > 0) {

                {
                    String errorTitle = errorContainer.getErrorTitle();

                    // Messages are joined with no separator, e.g. ["Error one.", "Error two."]
                    // gives "Error one.Error two.".
                    StringBuffer buff = new StringBuffer();
                    for (String s : errorContainer.getError()) {
                        buff.append(s);
                    }

                    // A list holding only empty strings yields length 0, so no dialog is shown and
                    // the result stays false.
                    if (buff.length() > 0) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                        dialogBuilder.setTitle(errorTitle);
                        // Not cancelable, so the user must press OK and the OK handler always runs
                        // before the dialog closes.
                        dialogBuilder.setMessage(buff.toString()).setCancelable(false)
                                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick (DialogInterface dialog, int which) {
                                        // For a subcode containing NOT_ELIGIBLE, pressing OK
                                        // simulates a tap on the footer hotspots button, which
                                        // runs the handler installed by setMenuItems; this relies
                                        // on that button being in the activity's layout.
                                        if (errorContainer.getSubcode() != null && errorContainer.getSubcode().contains(CloudApi.ErrorCodes.NOT_ELIGIBLE)) {
                                            Button b = (Button) activity.findViewById(R.id.menu_hotspots_button);
                                            b.performClick();
                                        }
                                    }
                                });
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();

                        // Sending error details to omniture analytics.
                        String section = activity.toString().contains("SettingsActivity") ? OmnitureAnalytics.SECTION_SETTINGS : OmnitureAnalytics.SECTION_DEVICES;

                        // The label sent is always the network-unavailable title string, whatever
                        // the actual error text.
                        UIUtils.getOmnitureAnalytics(activity).trackError(section, activity.getResources().getString(R.string.error_network_unavailable_title));

                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same non-empty check as showErrors, without any UI.
     */
    public static boolean hasError (ErrorContainer errorContainer) {
        boolean result = false;
        if (errorContainer != null && errorContainer.getError() != null && errorContainer.getError().size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Substring match on the error title: a title "Network unavailable" with expectedError
     * "Network" gives true; a null title or empty error list gives false.
     */
    public static boolean isNetworkError (ErrorContainer errorContainer, String expectedError) {
        boolean result = false;
        if (errorContainer != null && errorContainer.getError() != null && errorContainer.getError().size() > 0) {
            String errorTitle = errorContainer.getErrorTitle();
            if (errorTitle != null && errorTitle.contains(expectedError))
                result = true;
        }
        return result;
    }

    public static boolean showErrors (String error, final Activity activity) {
        boolean result = false;
        // Wraps the single string and delegates, so the finishing check and dialog rules of the
        // container overload apply unchanged.
        ErrorContainer errorContainer = new ErrorContainer(error);
        result = showErrors(errorContainer, activity);
        return result;
    }

    /**
     * This method is used for showing message on toast.
     *
     * @param context
     * @param msg
     * @param params
     */
    public static void showMessage (Context context, String msg, Object... params) {
        // A null message shows and logs nothing.
        if (msg != null) {
            // The log receives the raw template and params; the toast gets the formatted text,
            // e.g. "%d hotspots" with 3 gives "3 hotspots".
            L.i(TAG, msg, params);
            msg = String.format(msg, params);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showMessagePopup (Activity activity, String title, String msg, Object... params) {
        // Dialog is skipped for a finishing activity; title and message are each optional.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null)
                builder.setTitle(title);
            if (msg != null)
                builder.setMessage(String.format(msg, params));
            // A null listener means OK just dismisses the dialog.
            builder.setPositiveButton(activity.getString(R.string.ok), null);
            builder.show();
        }
    }

    /**
     * This method is used for showing message on toast.
     *
     * @param context
     * @param errorContainer
     */
    public static void showMessage (Context context, ErrorContainer errorContainer) {
        // Toast counterpart of showErrors: same non-empty check and separator-less join, logged
        // before showing.
        if (errorContainer != null && errorContainer.getError() != null && errorContainer.getError().size() > 0) {
            StringBuffer errorMessage = new StringBuffer();
            for (String str : errorContainer.getError()) {
                errorMessage.append(str);
            }
            if (errorMessage.length() > 0) {
                L.i(TAG, "Error: %s", errorMessage.toString());
                Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * @param hotspot
     * @return
     */
    public static String buildGoogleMapsLink (Hotspot hotspot) {
        // Coordinates are held as integer millionths of a degree, so dividing by 1E06 gives
        // decimal degrees, e.g. latitudeE6 51500000 becomes 51.5; the hotspot name follows
        // unencoded in parentheses as the label.
        StringBuffer sbLink = new StringBuffer();
        sbLink.append("http://maps.google.com/?");
        sbLink.append("q=").append(hotspot.getLatitudeE6().intValue() / 1E06).append(",")
        .append(hotspot.getLongitudeE6().intValue() / 1E06);
        sbLink.append("(").append(hotspot.getName()).append(")");

        L.d(TAG, "GoogleMapsLink: %s", sbLink.toString());
        return sbLink.toString();
    }

    /**
     * @param hotspot
     * @return
     */
    public static String buildGoogleMapsIconLink (Hotspot hotspot) {
        StringBuffer sbLink = new StringBuffer();
        // Static map image at fixed zoom 15 and 90x90 pixels; in the markers parameter the "|"
        // separates the custom icon from the marker position.
        sbLink.append("http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=90x90");
        sbLink.append("&markers=icon:http://partners.wifi-provider.example/iphone-resources/pin.png|");
        sbLink.append(hotspot.getLatitudeE6().intValue() / 1E06).append(",")
        .append(hotspot.getLongitudeE6().intValue() / 1E06);
        sbLink.append("&sensor=true");

        L.d(TAG, "GoogleMapsIconLink: %s", sbLink.toString());

        return sbLink.toString();
    }

    /**
     * Build Formated adress text
     *
     * @param hotspot
     *            hotspot to describe
     * @return
     */
    public static String buildAddressString (Hotspot hotspot) {
        // Format the line of the address
        StringBuilder addressText = new StringBuilder(hotspot.getFullAddress());
        // StringUtils.isEmpty is true for null or "", so the country is added on its own line only
        // when present, e.g. "1 Main St" and "UK" give "1 Main St\nUK".
        if (!StringUtils.isEmpty(hotspot.getCountry())) {
            addressText.append('\n').append(hotspot.getCountry());
        }

        return addressText.toString();
    }

    /**
     * Set the click listener on all 4 footer (menu) buttons.
     */
    public static void setMenuItems (final Activity activity) {
        // The activity's layout must contain all four footer buttons.
        final Button hotspots = (Button) activity.findViewById(R.id.menu_hotspots_button);
        final Button devices = (Button) activity.findViewById(R.id.menu_devices_button);
        final Button help = (Button) activity.findViewById(R.id.menu_help_button);
        final Button settings = (Button) activity.findViewById(R.id.menu_settings_button);

        if (activity instanceof MenuClickListener)
        {
            menuClickListener = (MenuClickListener)activity;
        }

        // All four are cleared first, so after the instanceof chain at the end at most one remains
        // highlighted.
        hotspots.setSelected(false);
        devices.setSelected(false);
        help.setSelected(false);
        settings.setSelected(false);

        hotspots.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                // Without map support a popup is shown and no navigation happens.
                if (!ApplicationConstants.MAP_SUPPORTED_BY_DEVICE)
                {
                    UIUtils.showMessagePopup(activity, activity.getResources().getString(R.string.error_map_api_title), activity.getResources().getString(R.string.error_map_api_body));
                } else
                {
                    hotspots.setSelected(true);
                    // getClass().toString() gives "class " plus the full name; on the hotspots
                    // screen with a registered listener the tap is handed to that static listener
                    // instead of starting a new activity.
                    if (activity.getClass().toString().contains("HotspotsActivity") && menuClickListener != null) {
                        menuClickListener.menuItemClicked();
                    } else
                        startActivity(HotspotsActivity.class, activity);
                }
            }
        });

        devices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                // The button is highlighted before navigating; the help and settings handlers
                // below follow the same pattern.
                devices.setSelected(true);
                startActivity(DevicesActivity.class, activity);
            }
        });

        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                help.setSelected(true);
                startActivity(HelpActivity.class, activity);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                settings.setSelected(true);
                startActivity(SettingsActivity.class, activity);
            }
        });

        // The hotspots button is highlighted only when maps are supported; the other screens are
        // matched in order and at most one branch runs.
        if (ApplicationConstants.MAP_SUPPORTED_BY_DEVICE && activity instanceof HotspotsActivity) {
            hotspots.setSelected(true);
        } else
        if (activity instanceof DevicesActivity) {
            devices.setSelected(true);
        } else
        if (activity instanceof HelpActivity) {
            help.setSelected(true);
        } else
        if (activity instanceof SettingsActivity) {
            settings.setSelected(true);
        }
    }

    /**
     * The activity to start based on the requested class.
     *
     * @param clas
     *            The requested class of activity
     */
    private static void startActivity (Class<? extends Activity> clas, Activity activity) {
        // Unlike onOptionsItemSelected, nothing is finished when MAP_SUPPORTED_BY_DEVICE is false,
        // so the new screen opens on top of the current one.
        Intent intent = new Intent();
        intent.setClass(activity, clas);
        activity.startActivity(intent);
        // Both the current activity and the target being the hotspots screen keeps the current
        // activity alive.
        boolean keepForwardButtonSelected = activity instanceof HotspotsActivity
                && intent.getComponent().getClassName().equals(HotspotsActivity.class.getName());
        if (ApplicationConstants.MAP_SUPPORTED_BY_DEVICE && !keepForwardButtonSelected)
            activity.finish();
    }

    /**
     * Short, centred toast; unlike showMessage it neither formats nor logs.
     */
    public static void ShowToastMessage (Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Implemented by an activity that handles a hotspots-menu tap in place; registered by
     * setMenuItems.
     */
    public static interface MenuClickListener{
        public void menuItemClicked();
    }

    public static OmnitureAnalytics getOmnitureAnalytics (Activity callingActivity) {
        // The cast requires the application object to be SkyCloudApplication; any other type
        // throws ClassCastException.
        return ((SkyCloudApplication) callingActivity.getApplication()).getOmnitureAnalytics();
    }

    public static int getScreenSize (Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // heightPixels is the height in the current orientation, so the bucket can change on
        // rotation: up to 320 is small, 321 to 500 normal, 501 to 900 large, above that extra
        // large; e.g. 800 gives SIZE_LARGE.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // normalize screen Size for tablets
        if (metrics.heightPixels <= 320)
            return ScreenSize.SIZE_SMALL;
        else
        if (metrics.heightPixels > 320 && metrics.heightPixels <= 500)
            return ScreenSize.SIZE_NORMAL;
        else
        if (metrics.heightPixels > 500 && metrics.heightPixels <= 900)
            return ScreenSize.SIZE_LARGE;
        else
            return ScreenSize.SIZE_EXTRA_LARGE;
    }

    public static int getHotspotsLimitForFilteredSeach (Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Uses the same first two thresholds as getScreenSize; any height above 500 gets 50, e.g.
        // 480 gives 35.
        if (metrics.heightPixels <= 320)
            return 15;
        else
        if (metrics.heightPixels > 320 && metrics.heightPixels <= 500)
            return 35;
        else
            return 50;
    }

    public static int getHotspotsLimitForAutoZoomOut () {
        // Fixed at 5, independent of screen size.
        return 5;
    }

    public static int getZoomLevel (Activity activity) {
        // The starting value is kept only if the bucket matches no case; getScreenSize returns one
        // of the four handled values, e.g. height 1200 gives SIZE_EXTRA_LARGE and zoom 7.
        int zoomLevel = MapZoomLevel.SIZE_LARGE_ZOOM_LEVEL;
        switch (getScreenSize(activity)) {
        case ScreenSize.SIZE_SMALL:
            zoomLevel = MapZoomLevel.SIZE_SMALL_ZOOM_LEVEL;
            break;
        case ScreenSize.SIZE_NORMAL:
            zoomLevel = MapZoomLevel.SIZE_NORMAL_ZOOM_LEVEL;
            break;
        case ScreenSize.SIZE_LARGE:
            zoomLevel = MapZoomLevel.SIZE_LARGE_ZOOM_LEVEL;
            break;
        case ScreenSize.SIZE_EXTRA_LARGE:
            zoomLevel = MapZoomLevel.SIZE_EXTRA_LARGE_ZOOM_LEVEL;
            break;
        default:
            break;
        }
        return zoomLevel;
    }

    public static boolean isGoogleMapApiSupported () {
        boolean result = false;
        try {
            // Class.forName loads and initializes the class; a ClassNotFoundException means the
            // maps library is not available on the device.
            Class.forName("com.google.android.maps.MapView");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

}
