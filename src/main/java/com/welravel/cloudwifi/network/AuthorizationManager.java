/*
 * Keeps the user's sign-in state in a private SharedPreferences file: a party id and a second id,
 * plus a stored MAC address and a Facebook token with its expiry. The two ids come either parsed
 * from a login response or passed in directly. Whether the user counts as signed in depends only
 * on a non-empty stored party id. Signing out wipes the whole file and all WebView cookies.
 */
package com.welravel.cloudwifi.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.welravel.cloudwifi.util.SystemUtils;

public class AuthorizationManager {
    private static final String PREFERENCES_FILE = "cloud.preferences";
    /**
     * Obtained once in the constructor and shared by every method, so all reads and writes go to
     * the same file.
     */
    private SharedPreferences preferences;

    private final static String TAG = "AuthorizationManager";

    /**
     * Keys under which values are saved; renaming one makes values stored under the old key
     * unreachable.
     */
    private interface Props {
        String ENCRYPTED_PARTY_ID = "partyid";
        String SKY_ID = "hant";
        String MAC_ADDRESS = "mac_address";
        String TWITTER_TOKEN = "twitter_token";
        String TWITTER_TOKEN_SECRET = "twitter_token_secret";
        String FACEBOOK_ACCESS_TOKEN = "access_token";
        String FACEBOOK_ACCESS_EXPIRES = "access_expires";
    }

    public AuthorizationManager(Context context) {

        this.preferences = getSharedPreferences(context);
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Both values are extracted from the response by the SystemUtils helper, each committed in its
     * own synchronous edit, and the result then comes from isAuthorised. If the helper yields
     * null, putString with null removes that key.
     */
    public boolean authorize(String loginResponse) {

        String encryptedPartyId = SystemUtils.parseStringForCookieValue(loginResponse, Props.ENCRYPTED_PARTY_ID);
        String skyId = SystemUtils.parseStringForCookieValue(loginResponse, Props.SKY_ID);

         preferences.edit()
                .putString(Props.ENCRYPTED_PARTY_ID, encryptedPartyId)
                .commit();
        preferences.edit()
                .putString(Props.SKY_ID, skyId)
                .commit();

        return isAuthorised();
    }

    /**
     * Same storage as authorize but without parsing; note the argument order is skyId first, the
     * reverse of the write order.
     */
    public boolean authorizeNative(String skyId, String encryptedPartyId) {

        preferences.edit()
                .putString(Props.ENCRYPTED_PARTY_ID, encryptedPartyId)
                .commit();
        preferences.edit()
                .putString(Props.SKY_ID, skyId).commit();

        return isAuthorised();
    }

    /**
     * Null or an empty string both count as not signed in; the second id is not checked.
     */
    public boolean isAuthorised() {
        String partyid = getEncryptedPartyId();
        boolean authorized = partyid != null && partyid.length() > 0;
        return authorized;
    }

    /**
     * clear removes every key in the file, including the MAC address and the Facebook values, not
     * only the sign-in ids.
     */
    public void signout() {
        preferences.edit().clear().commit();
        CookieManager.getInstance().removeAllCookie();
    }

    public String getEncryptedPartyId() {
        String partyId = preferences.getString(Props.ENCRYPTED_PARTY_ID, null);
        return partyId;
    }

    public String getSkyId() {
        return preferences.getString(Props.SKY_ID, null);
    }

    public void storeMacAddress(String mac) {
        preferences.edit().putString(Props.MAC_ADDRESS, mac).commit();
    }

    public String getMacAddress() {
        String mac = preferences.getString(Props.MAC_ADDRESS, null);
        return mac;
    }

    public String getFacebookAccessToken() {
        return preferences.getString(Props.FACEBOOK_ACCESS_TOKEN, null);
    }

    /**
     * Returns 0 when no expiry has been stored.
     */
    public long getFacebookAccessExpires() {
        return preferences.getLong(Props.FACEBOOK_ACCESS_EXPIRES, 0);
    }

    public void storeFacebookAccessToken(String token) {
        preferences.edit().putString(Props.FACEBOOK_ACCESS_TOKEN, token).commit();
    }

    public void storeFacebookAccessExpires(long expires) {
        preferences.edit().putLong(Props.FACEBOOK_ACCESS_EXPIRES, expires).commit();
    }

}
