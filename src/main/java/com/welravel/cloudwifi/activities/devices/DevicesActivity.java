/*
 * Asks AuthManager for the account on creation; the account's token then opens DevicesFragment,
 * and onComplete sends the user to the welcome screen. While resumed, the screen listens on the
 * bus. Register and details events push a fragment carrying the same token onto the back stack,
 * and a finished event pops it. A suspended device shows a toast, and a refused token signs out
 * and returns to the welcome screen.
 */
package com.welravel.cloudwifi.activities.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;
import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;
import com.welravel.cloudwifi.activities.devices.info.DeviceInfoFragment;
import com.welravel.cloudwifi.activities.devices.list.DevicesFragment;
import com.welravel.cloudwifi.activities.devices.register.RegisterDeviceFragment;
import com.welravel.cloudwifi.activities.welcome_screen.WelcomeScreenActivity;
import com.welravel.cloudwifi.auth.AuthCallback;
import com.welravel.cloudwifi.events.DeviceDetailsEvent;
import com.welravel.cloudwifi.events.DeviceRegisteredEvent;
import com.welravel.cloudwifi.events.InvalidOauthTokenEvent;
import com.welravel.cloudwifi.events.RegisterFinishedEvent;
import com.welravel.cloudwifi.events.SuspendedDeviceEvent;

/**
 * The devices screen: gets the account's token, hosts the devices list and opens the screens its bus events ask for.
 */
public class DevicesActivity extends BaseActivity implements AuthCallback {

    /**
     * Null until the account arrives; every fragment opened here is given this value.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        getAuthManager().fetchAccount(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is registered only between onResume and onPause, so events posted while it is
        // paused are not delivered here.
        getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Override
    public void onAccountReceived(SkyAccount account) {
        token = account.getOAuthToken();
        // commitAllowingStateLoss lets this run even if the account arrives after state was saved;
        // the list is not added to the back stack, so it stays the base screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.devices_fragment_container, DevicesFragment.newInstance(token))
                .commitAllowingStateLoss();
    }

    @Override
    public void onComplete(boolean notEligible) {
        // notEligible is not read, so every completion opens the welcome screen.
        openWelcome();
    }

    /**
     * Adding to the back stack lets Back or a RegisterFinishedEvent return to the list.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.devices_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void openWelcome() {
        startActivity(new Intent(this, WelcomeScreenActivity.class));
        // Finishing this screen keeps Back on the welcome screen from returning here.
        finish();
    }

    @Subscribe
    public void onRegister(DeviceRegisteredEvent event) {
        show(RegisterDeviceFragment.newInstance(token));
    }

    @Subscribe
    public void onDeviceDetails(DeviceDetailsEvent event) throws JsonProcessingException {
        // The device reaches the fragment as a JSON string, and a serialization error is thrown
        // out of the handler.
        show(DeviceInfoFragment.newInstance(token, new ObjectMapper().writeValueAsString(event.getDevice())));
    }

    @Subscribe
    public void onSuspendedDevice(SuspendedDeviceEvent event) {
        Toast.makeText(this, R.string.device_info_syspended_device_body, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onRegisterFinished(RegisterFinishedEvent event) {
        getSupportFragmentManager().popBackStack();
    }

    @Subscribe
    public void onInvalidToken(InvalidOauthTokenEvent event) {
        getAuthManager().signOut(this);
        openWelcome();
    }
}
