/*
 * Fetches an account asynchronously, reports sign-in state, and signs out.
 */
package com.welravel.cloudwifi.auth;

import android.app.Activity;

public interface AuthManager {

    void fetchAccount(Activity activity, AuthCallback callback);

    boolean isSignedIn();

    void signOut(Activity activity);
}
