/*
 * Relays welcome-screen actions: signIn gives the auth manager the activity plus this presenter as
 * the AuthCallback, and the callback results become view calls. A received account shows success
 * and opens devices; onComplete reports either not-eligible or a plain failure. continueToMaps
 * opens the maps screen without signing in.
 */
package com.welravel.cloudwifi.activities.welcome_screen;

import android.app.Activity;

import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;
import com.welravel.cloudwifi.auth.AuthCallback;
import com.welravel.cloudwifi.auth.AuthManager;

public final class WelcomePresenter implements AuthCallback {
    private final WelcomeView view;
    private final AuthManager loginManager;
    private Activity activity;

    public WelcomePresenter(WelcomeView view, AuthManager loginManager, Activity activity) {
        this.view = view;
        this.loginManager = loginManager;
        this.activity = activity;
    }

    public void signIn() {
        loginManager.fetchAccount(activity,this);
    }

    @Override
    public void onAccountReceived(SkyAccount skyAccount) {
        // The toast is shown before openDevices, which finishes the activity.
        view.showSignInSuccess();
        view.openDevices();
    }

    @Override
    public void onComplete(boolean notEligible) {
        // true means the account was judged not eligible; false is treated as any other sign-in
        // failure.
        if(notEligible) {
            view.showNotEligible();
        }else {
            view.showSignInFailed();
        }
    }

    public void continueToMaps() {
        view.openMaps();
    }
}
