/*
 * Chooses where the app goes after the splash. With a failed Play services status it only asks the
 * view for the error dialog; otherwise it starts the hotspot service and schedules a timer that
 * stops the animation and opens either the devices screen or the welcome screen, depending on
 * sign-in state. cancel() stops that timer.
 */
package com.welravel.cloudwifi.activities.splash;

import android.util.Log;

import com.welravel.cloudwifi.auth.AuthManager;
import com.google.android.gms.common.ConnectionResult;

import java.util.Timer;
import java.util.TimerTask;

public class SplashPresenter {
    final SplashView view;
    AuthManager loginManager;
    /**
     * Wait before routing, in milliseconds; 5000 keeps the splash up for five seconds.
     */
    private int delayMillis = 5000;
    /**
     * Stays null when the status check fails, which cancel() allows for.
     */
    private Timer timer;
    public SplashPresenter(SplashView view, AuthManager loginManager){
        this.view = view;
        this.loginManager = loginManager;
    }

    public void initialise(int status) {

        Log.d(SplashPresenter.class.getSimpleName(), "initialise()");
        // Any status other than SUCCESS shows the dialog and starts neither the service nor the
        // timer, so no routing happens from here.
        if (status != ConnectionResult.SUCCESS) {
            view.showMissingDialog(status);
        } else {
            view.startHotspotService();
            timer = new Timer();
            // TimerTask.run executes on the Timer's own thread, so every view method below is
            // called off the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(SplashPresenter.class.getSimpleName(), "calling closeSplash on view");
                    view.stopAnimation();
                    // The sign-in state is read when the timer fires, not when initialise is
                    // called.
                    if(loginManager.isSignedIn()){
                        view.openDevices();
                    } else {
                        view.openWelcomeScreen();
                    }
                }
            }, delayMillis);
        }

    }

    /**
     * Cancels the pending routing, so a splash that was left opens no screen.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
