/*
 * Lists the server endpoints; each constant builds its URL when asked, from either the hotspot
 * data base URL or the auth base URL. The placeholders {mac} and {delta_timestamp} are filled by
 * getUrlWithMac and getUrlWithDeltaTimeStamp. The auth base is static state shared by every
 * constant and is switched between production and stage by setApiVerToProduction. A
 * "cloudwifi.server" system property, when set, replaces both bases. LoginApi holds sign-in page
 * URLs and local asset pages.
 */
package com.welravel.cloudwifi.network;

import com.welravel.cloudwifi.util.L;

public enum CloudApi {
    HOTSPOTS_ALL {
        @Override
        public String getUrl() {
            return getCloudBaseUrl() + "/hotspots/all";
        }
    }, HOTSPOTS_GB_NO_McD {
        @Override
        public String getUrl() {
            return getCloudBaseUrl() + "/hotspots/all?country=GB&excludeOwnerId=1001452";
        }
    },

    HOTSPOTS_DELTA_GB {
        @Override
        public String getUrl() {
            // Holds the delta placeholder, for example getUrlWithDeltaTimeStamp("123") gives the
            // base plus "/hotspots/delta/123?country=GB".
            return getCloudBaseUrl() + "/hotspots/delta/" + DELTA_TIMESTAMP + "?country=GB";
        }
    },
    HOTSPOTS_DELTA_RESET_GB {
        @Override
        public String getUrl() {
            return getCloudBaseUrl() + "/hotspots/delta/reset?country=GB";
        }
    },

    USER_LOGIN {
        @Override
        public String getUrl() {
            return getSkyBaseUrl() + "/auth/login";
        }
    },

    DEVICES_BY_PARTY_ID {
        @Override
        public String getUrl() {
            // Ends with "/", so a value appended directly forms the next path segment.
            return getSkyBaseUrl() + "/devices/party-id/";
        }
    },

    DEVICE_BY_MAC {
        @Override
        public String getUrl() {
            // The "{mac}" text must equal MAC_FIELD for getUrlWithMac to substitute it.
            return getSkyBaseUrl() + "/device/" + "{mac}";
        }
    },

    DELETE_DEVICE_BY_MAC {
        @Override
        public String getUrl() {
            // Built on DEVICE_BY_MAC, so it carries the same placeholder: getUrlWithMac("AA")
            // gives the auth base plus "/device/AA/state/inactive".
            return DEVICE_BY_MAC.getUrl() + "/state" + "/inactive";
        }
    },
    START_SESSION_BY_MAC {
        @Override
        public String getUrl() {
            return DEVICE_BY_MAC.getUrl() + "/session";
        }
    },
    SSIDS {
        @Override
        public String getUrl() {
            return getCloudBaseUrl() + "/ssids";
        }
    };

    /**
     * String.replace substitutes every occurrence, returns the URL unchanged when it has no
     * placeholder, and throws NullPointerException for a null mac.
     */
    public String getUrlWithMac(String mac) {
        return getUrl().replace(MAC_FIELD, mac);
    }

    /**
     * Only HOTSPOTS_DELTA_GB contains this placeholder; other constants come back unchanged.
     */
    public String getUrlWithDeltaTimeStamp(String timestamp) {
        return getUrl().replace(DELTA_TIMESTAMP, timestamp);
    }

    public abstract String getUrl();

    private static final String CLOUDAPI_BASE_URL = "https://api.hotspotdata.example/hotspotapi";
    private static String SKYAPI_BASE_URL = "http://auth.hotspotservice.example";
    static String SKYAPI_BASE_URL_HTTPS = "https://auth.hotspotservice.example";
    private static String SKYAPI_BASE_URL_STAGE = "http://stage.auth.hotspotservice.example";
    private static String SKYAPI_BASE_URL_STAGE_HTTPS = "https://stage.auth.hotspotservice.example";

    private static final boolean ENABLE_HTTPS_SKYAPI_SIGNIN = true;

    /**
     * Starts as the plain-HTTP production value until setApiVerToProduction is called; any later
     * change affects every auth-based getUrl call.
     */
    private static String currentSkyApiBaseUrl = SKYAPI_BASE_URL;

    static final String getSkyBaseUrl() {
        // The system property takes precedence; getCloudBaseUrl reads the same key, so setting it
        // points both hotspot and auth endpoints at one server.
        return System.getProperty("cloudwifi.server", currentSkyApiBaseUrl);
    }

    /*
        sets the API to either stage or production.
     */
    public final static void setApiVerToProduction(boolean isProduction) {
        L.e("CloudAPI", "Setting API to %s", isProduction ? "PRODUCTION" : "STAGE");
        // With ENABLE_HTTPS_SKYAPI_SIGNIN true, this picks the HTTPS production or HTTPS stage
        // base.
        if (isProduction)
            currentSkyApiBaseUrl = ENABLE_HTTPS_SKYAPI_SIGNIN ? SKYAPI_BASE_URL_HTTPS : SKYAPI_BASE_URL;
        else
            currentSkyApiBaseUrl = ENABLE_HTTPS_SKYAPI_SIGNIN ? SKYAPI_BASE_URL_STAGE_HTTPS : SKYAPI_BASE_URL_STAGE;
    }

    private static final String getCloudBaseUrl() { return System.getProperty("cloudwifi.server", CLOUDAPI_BASE_URL); }

    public static final String USER_AGENT = "ANDROID_APP";

    private static final String MAC_FIELD = "{mac}";

    /**
     * For example, at 1000 milliseconds this returns "?timestamp=1000"; the leading "?" means it
     * starts a query string.
     */
    public static String getTimestamp() {
        return TIMESTAMP + System.currentTimeMillis();
    }

    private static final String TIMESTAMP = "?timestamp=";

    /*
        Fake delta endpoint; not in use.
    */
    private final static boolean USE_FAKE_DELTA_SERVER = false;
    private static final String HOTSPOT_DELTA_FAKE_API = "http://203.0.113.10/fakeapi/v2";
    private static final String DELTA_TIMESTAMP = "{delta_timestamp}";

    public interface ErrorCodes {
        public static final Integer NOT_ELIGIBLE = 3002;
    }

    public interface LoginApi {

        String RETURN_SCHEMA = "skycloud";

        // general 'new browser window'
        String[] NEW_BROWSER_CONTENT = new String[] {
                "https://id.accountportal.example/termsandconditions",
                "https://id.accountportal.example/privacynotice",
                "http://www.hotspotservice.example/terms"
        };


        String SKY_CLOUD_TERMS_N_CONDITION = "http://www.hotspotservice.example/terms";

        /**
         * The successUrl and cancelUrl inside this URL are the same strings as LOGIN_SUCCESS and
         * LOGIN_CANCEL, so changing one side means changing the other to keep them matched.
         */
        String LOGIN_PAGE = "https://id.accountportal.example/signin/portal?" +
                "successUrl=https://id.accountportal.example/signin/wifiloginsucceeded" +
                "&cancelUrl=https://id.accountportal.example/signin/portalCancel" +
                "&nonCustomerContinueUrl=https://id.accountportal.example/signin/" +
                "&channel=embedded";

        //When successfully signed-in, the server redirects to this url
        String LOGIN_SUCCESS = "https://id.accountportal.example/signin/wifiloginsucceeded";
        // URL to update the session in server if user has cancelled the sign-in
        String LOGIN_CANCEL = "https://id.accountportal.example/signin/portalCancel";
        // URL to update the session in server for non sky users.
        String LOGIN_NON_SKY_CUSTOMER = "https://id.accountportal.example/signin/wifiloginnoncustomer";

        String URL_FORGOT_USERNAME = "https://id.accountportal.example/forgotusername/portal?" +
                "channel=embedded&cancelUrl=" + RETURN_SCHEMA + "://" +
                "&successUrl=" + RETURN_SCHEMA + "://";

        String URL_FORGOT_PASSWORD = "https://id.accountportal.example/resetpassword/portal?" +
                "channel=embedded&cancelUrl=" + RETURN_SCHEMA + "://" +
                "&successUrl=" + RETURN_SCHEMA + "://";
        String URL_SIGNUP = "https://id.accountportal.example/signup/portal?" +
                "channel=mobile&cancelUrl=" + RETURN_SCHEMA + "://" +
                "&nonCustomerContinueUrl=" + RETURN_SCHEMA + "://" +
                "&successUrl=" + RETURN_SCHEMA + "://";

        String[] BLOCKED_CONTENT = new String[] {
                "https://id.accountportal.example/signin/portal", "http://www.hotspotservice.example"
        };
        String EULA_PAGE = "file:///android_asset/web/eula.html";
        String HELP_PAGE = "file:///android_asset/web/help.html";
        String TERMS_CONDITIONS_PAGE = "file:///android_asset/web/terms.html";
        String HOW_TO_PAGE = "file:///android_asset/web/how.html";
    }
}
