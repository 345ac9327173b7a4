package com.welravel.cloudwifi.activities.splash;

/**
 * Callbacks SplashPresenter uses to drive the splash screen's UI and navigation.
 */
public interface SplashView {
    void showMissingDialog(int status);
    void startHotspotService();
    void stopAnimation();
    void openWelcomeScreen();
    void openDevices();
}
