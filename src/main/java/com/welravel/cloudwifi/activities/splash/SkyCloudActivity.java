/*
 * Shows the splash screen: it plays a frame animation, builds a SplashPresenter with the auth
 * manager, checks whether Google Play services are available and hands that status code to the
 * presenter. The presenter then drives the screen through the SplashView methods, some of them
 * from a Timer background thread, which is why stopAnimation and showMissingDialog post their work
 * with runOnUiThread. onDestroy cancels the presenter's timer so a closed splash does not route
 * anywhere.
 */
package com.welravel.cloudwifi.activities.splash;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.welcome_screen.WelcomeScreenActivity;
import com.welravel.cloudwifi.download.HotSpotIntentService;

public class SkyCloudActivity extends BaseActivity implements SplashView {

    /**
     * Set in onCreate and stopped later by stopAnimation, so onCreate must have run before the
     * presenter's timer fires.
     */
    AnimationDrawable animation;
    private SplashPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        ImageView ivAnimation = (ImageView)findViewById(R.id.splash_animation_image);
        ivAnimation.setBackgroundResource(R.drawable.animated_splash_anim);
        // The AnimationDrawable is only available from the view's background after
        // setBackgroundResource has inflated it.
        animation = (AnimationDrawable)ivAnimation.getBackground();
        animation.start();

        presenter = new SplashPresenter(this, getAuthManager());

        com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int status = com.google.android.gms.common.GoogleApiAvailability.isGooglePlayServicesAvailable(this);
        // The presenter decides from this status whether to show the error dialog or start the
        // hotspot service and the routing timer.
        presenter.initialise(status);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SkyCloudActivity", "onPause()");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so the presenter does not open the welcome or devices screen after
        // this activity is gone.
        presenter.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SkyCloudActivity", "onResume()");
    }

    @Override
    public void showMissingDialog(final int errorCode) {
        Log.d("SkyCloudActivity", "displayMissingDialogAndCloseApp()");
        // Posted to the UI thread because the dialog must be built and shown on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(errorCode, SkyCloudActivity.this, 32);
                dialog.show();
            }
        });
    }

    @Override
    public void startHotspotService() {
        startService(new Intent(SkyCloudActivity.this, HotSpotIntentService.class));
    }

    @Override
    public void stopAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the animation stops, a fixed frame image is set on the same view so the
                // splash ends on a still picture.
                animation.stop();
                ((ImageView)findViewById(R.id.splash_animation_image))
                        .setImageResource(R.drawable.splash_anim04);
            }
        });
    }

    @Override
    public void openWelcomeScreen() {
        startActivity(new Intent(SkyCloudActivity.this,WelcomeScreenActivity.class));
        // finish() removes the splash from the back stack, so pressing back from the next screen
        // does not return here.
        finish();
    }


    @Override
    public void openDevices() {
        startActivity(new Intent(SkyCloudActivity.this,DevicesActivity.class));
        finish();
    }
}
