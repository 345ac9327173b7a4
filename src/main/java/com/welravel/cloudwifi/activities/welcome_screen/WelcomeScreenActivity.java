/*
 * Welcome screen with a sign-up button that starts sign-in through WelcomePresenter and a close
 * button that goes on to the maps screen. As the WelcomeView it shows toasts for sign-in results
 * and navigates; both navigation methods finish this activity so it is not left on the back stack.
 */
package com.welravel.cloudwifi.activities.welcome_screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;
import com.welravel.cloudwifi.activities.devices.DevicesActivity;
import com.welravel.cloudwifi.activities.map.MapsActivity;

public class WelcomeScreenActivity extends BaseActivity implements WelcomeView{
    WelcomePresenter presenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);
        // The activity is passed twice: once as the view receiving results and once as the
        // Activity the auth manager needs to fetch an account.
        presenter = new WelcomePresenter(this, getAuthManager(), this);
        findViewById(R.id.sky_signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.signIn();
            }
        });
        findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.continueToMaps();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showSignInSuccess() {
        Toast.makeText(this, getString(R.string.sign_in_successful), Toast.LENGTH_LONG).show();
    }

    @Override
    public void openMaps() {
        startActivity(new Intent(WelcomeScreenActivity.this, MapsActivity.class));
        // finish() drops the welcome screen so back from the maps screen does not show it again.
        finish();
    }

    @Override
    public void openDevices() {
        startActivity(new Intent(WelcomeScreenActivity.this,DevicesActivity.class));
        // Also finishes, so a signed-in user does not return to the welcome screen with back.
        finish();
    }

    @Override
    public void showSignInFailed() {
        Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNotEligible() {
        Toast.makeText(this, R.string.sign_in_not_eligible, Toast.LENGTH_LONG).show();
    }


}
