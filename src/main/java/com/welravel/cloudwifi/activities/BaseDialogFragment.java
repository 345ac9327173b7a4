/*
 * Gives dialogs the application's shared event bus.
 */
package com.welravel.cloudwifi.activities;

import android.support.v4.app.DialogFragment;

import com.welravel.cloudwifi.CloudWifiApplication;
import com.squareup.otto.Bus;

/**
 * Hands the dialogs the app-wide event bus.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public Bus getBus() {
        // getActivity() is null while the dialog is detached, so call this only while it is
        // attached.
        return ((CloudWifiApplication) getActivity().getApplication()).getBus();
    }
}
