/*
 * Callbacks WelcomePresenter uses for sign-in feedback and navigation.
 */
package com.welravel.cloudwifi.activities.welcome_screen;

public interface   WelcomeView {
    void showSignInSuccess();
    void openMaps();

    void openDevices();

    void showSignInFailed();

    void showNotEligible();
}
