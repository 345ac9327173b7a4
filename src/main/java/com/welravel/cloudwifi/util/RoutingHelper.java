/*
 * Decides which screen follows the splash, welcome and dynamic content screens, each constant
 * carrying the activity class it opens. Routing reads the authorisation state, a dynamic content
 * flag and the device record from the cloud REST client. DEVICES is the fallback whenever no rule
 * picks another screen.
 */
package com.welravel.cloudwifi.util;

import android.app.Activity;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.ui.DevicesActivity;
import com.welravel.cloudwifi.ui.DynamicContentActivity;
import com.welravel.cloudwifi.ui.HotspotsActivity;
import com.welravel.cloudwifi.ui.SkyCloudActivity;
import com.welravel.cloudwifi.ui.WelcomeScreenActivity;

public enum RoutingHelper {

    SPLASH(SkyCloudActivity.class), WELCOME(WelcomeScreenActivity.class), DEVICES(
            DevicesActivity.class), HOTSPOTS(null), DYNAMIC_CONTENT(DynamicContentActivity.class);

    private Class<? extends Activity> clazz;

    private RoutingHelper(Class<? extends Activity> clazz) {
        // HOTSPOTS is declared with null, so its class is resolved here from the map support flag
        // when the enum loads. It stays null when maps are unsupported.
        if (clazz == null) {
            if (ApplicationConstants.MAP_SUPPORTED_BY_DEVICE) {
                this.clazz = HotspotsActivity.class;
            } else {
                this.clazz = null;
            }
        } else {
            this.clazz = clazz;
        }
    }

    public Class<? extends Activity> getActivityClass() {
        return clazz;
    }

    public RoutingHelper getNextScreen(SkyCloudApplication skyApp) {
        // Calling from DEVICES or HOTSPOTS matches no branch and returns DEVICES.
        RoutingHelper nextScreen = DEVICES;

        // Example: from SPLASH, an authorised user goes to DYNAMIC_CONTENT when the feature is
        // enabled and new content exists, and otherwise to the second-level screen. An
        // unauthorised user goes to WELCOME.
        if (SPLASH.equals(this)) {
            if (skyApp.getAuthorizationManager().isAuthorised()) {
                if (ApplicationConstants.DYNAMIC_CONTENT_ENABLED && skyApp.isNewDynamicContentavailableToDisplay()) {
                    nextScreen = RoutingHelper.DYNAMIC_CONTENT;
                } else {
                    nextScreen = getSecondLevelScreen(skyApp);
                }
            } else {
                nextScreen = RoutingHelper.WELCOME;
            }
        } else if (WELCOME.equals(this)) {
            // From WELCOME, an unauthorised user still moves on to DEVICES.
            if (!skyApp.getAuthorizationManager().isAuthorised()) {
                nextScreen = DEVICES;
            } else {
                nextScreen = getSecondLevelScreen(skyApp);
            }
        } else if (DYNAMIC_CONTENT.equals(this)) {
            nextScreen = getSecondLevelScreen(skyApp);
        }

        return nextScreen;
    }

    private RoutingHelper getSecondLevelScreen(SkyCloudApplication skyApp) {
        ErrorContainer responseObject = skyApp.getCloudApiRestClient().getDevice();
        // Only a non-empty Device together with map support leads to HOTSPOTS; an error response
        // or an empty device leads to DEVICES.
        if (responseObject instanceof Device && !((Device) responseObject).isEmpty()) {
            if (ApplicationConstants.MAP_SUPPORTED_BY_DEVICE) {
                return RoutingHelper.HOTSPOTS;
            } else {
                return RoutingHelper.DEVICES;
            }
        } else {
            return RoutingHelper.DEVICES;
        }
    }

}
