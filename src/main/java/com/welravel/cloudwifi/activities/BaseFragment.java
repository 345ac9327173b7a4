/*
 * Gives fragments the app-wide objects through their activity's CloudWifiApplication, and
 * implements ProgressView with at most one indeterminate ProgressDialog open at a time.
 */
package com.welravel.cloudwifi.activities;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.app_core.CloudComponent;
import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.location.WifiConnector;
import com.squareup.otto.Bus;

/**
 * Hands the fragments the app-wide objects and shows their progress as a dialog.
 */
public abstract class BaseFragment extends Fragment implements ProgressView {

    /**
     * Null whenever no dialog is open.
     */
    private ProgressDialog progressDialog;

    private CloudWifiApplication app() {
        return (CloudWifiApplication) getActivity().getApplication();
    }

    public CloudComponent getAppCore() {
        return app().getAppCoreComponent();
    }

    public WifiConnector getWifiConnector() {
        return app().getWifiConnector();
    }

    public Bus getBus() {
        return app().getBus();
    }

    public AppPreferences getPreferences() {
        return app().getPreferences();
    }

    @Override
    public void showProgress(int messageRes) {
        // Any open dialog is closed first, so a second call replaces it instead of leaving one
        // behind.
        hideProgress();
        // The trailing true makes the dialog indeterminate, and the null title shows only the
        // message.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(messageRes), true);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even for a dialog that is no longer showing, so repeated calls are
        // harmless.
        progressDialog = null;
    }
}
