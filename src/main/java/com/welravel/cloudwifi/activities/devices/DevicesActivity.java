package com.welravel.cloudwifi.activities.devices;

import android.os.Bundle;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;

/**
 * The devices screen: hosts the devices list and the screens opened from it.
 */
public class DevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
    }
}
